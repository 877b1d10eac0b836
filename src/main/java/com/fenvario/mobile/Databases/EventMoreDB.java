/*
 * Stores the general list entries of the current event in a table of their own and turns the
 * active rows into EventMoreDetail objects. inisializeMainDB derives the table name from
 * GetEventCode, so the event code must be set before initialisation. getEventMoreList then queries
 * that table and maps each row with cursorToObj.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.EventMoreDetail;

import java.util.ArrayList;
import java.util.Arrays;

public class EventMoreDB extends MainDB {
	private static final String TAG = EventMoreDB.class.getSimpleName();
	
	public EventMoreDB(Context context) {
		super(context);
	}

	@Override
	public void SetRequiredFields() {

	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_SESSION_LIST_GENERAL_DELTA_SPResult", "TO_DELETE", "ROOT","ERROR_MESSAGE","ERROR_CODE");
		ObjEndTag = "ITEM";
		// Hyphens and spaces are stripped from the event code, so code AB-12 X gives the table
		// EventMore_AB12X.
		tblTable = "EventMore_"+GetEventCode().replaceAll("-","").replaceAll(" ","");
		PrimaryKey.clear();
		PrimaryKey.add("ID");
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

	public ArrayList<EventMoreDetail> getEventMoreList() {
		ArrayList<EventMoreDetail> eventMoreList = null;
		Cursor c = null;
		try {
			// IsActive is compared with the text '1'.
			c =  DBtracker.query(tblTable, null, "IsActive='1'", null, null, null, null);
			if(c != null && c.getCount() > 0) {
				eventMoreList = new ArrayList<>();
				int i = 0;
				c.moveToFirst();
				do {
					EventMoreDetail moreDetail = cursorToObj(c);
					eventMoreList.add(moreDetail);
					i++;
				} while(c.moveToNext());
			}
			cursorDeactivate(c);
		} catch (Exception e) {
			cursorDeactivate(c);
		}
		// Returns null, not an empty list, when no row is active or the query fails.
		return eventMoreList;
	}
	
	public static EventMoreDetail cursorToObj(Cursor cursor) {
		EventMoreDetail moreDetail = new EventMoreDetail();
		moreDetail.Contents = getString(cursor, "Contents");
		moreDetail.EventID = getString(cursor, "EventID");
		moreDetail.Image = getString(cursor, "Image");
		moreDetail.ID = getString(cursor, "ID");
		moreDetail.Type = getString(cursor, "Type");
		moreDetail.Title = getString(cursor, "Title");
		moreDetail.URL = getString(cursor, "URL");
		moreDetail.Security = getInt(cursor, "Security");
		moreDetail.SortOrder = getInt(cursor, "SortOrder");
		// Any IsActive value other than 1, including 0, maps to false.
		moreDetail.IsActive = getInt(cursor, "IsActive") == 1;

		return moreDetail;
	}
}
