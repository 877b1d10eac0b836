/*
 * Holds the sponsor rows of the current event in an event-specific table and serves them in two
 * steps. getCategoryList gives one entry per category heading, and getLogoList gives the logos for
 * one heading, matched by its SORT_ORDER. Both run raw SQL through ExecuteRawQuery and map rows
 * with cursorToSpeaker, which fills either the heading fields or the logo fields.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.EventSponsors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventSponsorDB extends MainDB{

	public EventSponsorDB(Context context)
	{
		super(context);
	}

	@Override
	public void inisializeMainDB() 
	{
		// *** Set the exception fields in the XML ***//
		ExceptionFields = Arrays.asList("TO_DELETE","ROOT","ERROR_MESSAGE" , "ERROR_CODE");
		// *** Set Table name ***//
		tblTable = "EventSponsor_"+GetEventCode().replaceAll("-","").replaceAll(" ","");
		// *** Set Primary keys ***//
		PrimaryKey.clear();
		PrimaryKey.add("EXB_ID");
		ObjEndTag = "ITEM";
	}

	@Override
	public String UpdateGetCountQuery() {
		// *** Get the query to find the  number returned ex select count(user_id) from table
		// *** if not required then return null value
		return null;
	}

	public List<EventSponsors> getCategoryList() {
		List<EventSponsors> categoryList = new ArrayList<>();
		// DISTINCT covers all four columns, so a category stored with two text colours yields two
		// entries. The CAST sorts SORT_ORDER numerically, which puts 10 after 9. Rows with an
		// empty CATEGORY are skipped.
		Cursor c = ExecuteRawQuery("select DISTINCT SORT_ORDER, CATEGORY, CATEGORY_TEXT_COLOR, CATEGORY_TEXT_SIZE from "+tblTable+" WHERE CATEGORY != '' ORDER BY CAST(SORT_ORDER AS INT) ASC");
		if(c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				categoryList.add(cursorToSpeaker(c, true));
			} while(c.moveToNext());
		}
		cursorDeactivate(c);
		// Returns an empty list, not null, when no category row exists.
		return categoryList;
	}

	public List<EventSponsors> getLogoList(int sortOrder) {
		List<EventSponsors> logoList = new ArrayList<>();
		// Only rows with a non-empty LOGO are returned, ordered by COMPANY name.
		Cursor c = ExecuteRawQuery("select * from "+tblTable+" where SORT_ORDER="+sortOrder+" AND LOGO != '' ORDER BY COMPANY ASC");
		if(c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				logoList.add(cursorToSpeaker(c, false));
			} while(c.moveToNext());
		}
		cursorDeactivate(c);
		return logoList;
	}

	public EventSponsors cursorToSpeaker(Cursor c, boolean isCategoryList) {
		EventSponsors sponsor = null;
		try {
			sponsor = new EventSponsors();
			// The category branch fills only the heading fields, and the else branch fills only
			// the logo fields, so every other field of the object stays unset.
			if (isCategoryList) {
				sponsor.CATEGORY = getString(c, "CATEGORY");
				sponsor.SORT_ORDER = getInt(c, "SORT_ORDER");
				sponsor.CATEGORY_TEXT_COLOR = getString(c, "CATEGORY_TEXT_COLOR");
				sponsor.CATEGORY_TEXT_SIZE = getInt(c, "CATEGORY_TEXT_SIZE");
			} else {
				sponsor.LOGO = getString(c, "LOGO");
				sponsor.LOGO_SIZE = getInt(c, "LOGO_SIZE");
				sponsor.WEBSITE = getString(c, "WEBSITE");
			}
		} catch (Exception e) {

		}
		return sponsor;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {

	}

	@Override
	public void SetRequiredFields() {

	}
}
