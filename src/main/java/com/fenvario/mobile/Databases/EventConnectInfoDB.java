package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.UserEventOptions;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

/**
 * Per-user role options for each meeting. A row is identified by ID plus MEETING, and MEETING is
 * always taken from the current event code.
 */
public class EventConnectInfoDB extends MainDB{
	
	public EventConnectInfoDB(Context context)
	{
		super(context);
	}

	@Override
	public void inisializeMainDB() 
	{
		// *** Set the exception fields in the XML ***//
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_INSERT_UPDATE_GET_CONNECT_PROFILE_SPResult","ArrayOfDIS_APP_CONNECT_ALL_CONTACTS_DELTA_SPResult","ERROR_MESSAGE" , "ERROR_CODE");
		if (!CommonFunctions.HasValue(ObjEndTag))
			// *** Set End Tag ***//
			ObjEndTag = "DIS_APP_INSERT_UPDATE_GET_CONNECT_PROFILE_SPResult";
		// *** Set Table name ***//
		tblTable = "tblUserEventConnectOptions";
		// *** Set Primary keys ***//
		PrimaryKey.clear();
		PrimaryKey.add("ID");
		PrimaryKey.add("MEETING");
	}

	@Override
	public String UpdateGetCountQuery() {
		// *** Get the query to find the  number returned ex select count(user_id) from table
		// *** if not required then return null value
		return null;
	}
	
	/**
	 * Finds the options for ID in the current event only. Returns null when there is no row or the
	 * lookup fails.
	 */
	public UserEventOptions GetDetails(String ID)
	{
		UserEventOptions c = null;
		Cursor cur = null;
		try
		{
			cur = DBtracker.query(tblTable, null, "ID Like ? and MEETING like ?", new String[]{String.valueOf(ID), String.valueOf(GetEventCode())}, null, null, null);
			cur.moveToFirst();
			if(cur != null && cur.getCount() >0)
				c =  CursorToObj(cur);
		}
		catch(Exception e)
		{
		}
		finally
		{
			cursorDeactivate(cur);
		}
		return c;
	}
	
	
	@Override
	public void addLocalPrimaryKeyvalue()
	{
		// Index 1 is MEETING because it is the second key added in inisializeMainDB, so reordering
		// PrimaryKey breaks this. It is set before the base call so the base class sees the event
		// code.
		PrimaryKeyValues[1] = GetEventCode();
		super.addLocalPrimaryKeyvalue();
	}
	
	public void InsertDefaultValues(ContentValues objContent)
	{
		// Stamps every inserted row with the current event, which satisfies the MEETING field
		// required below.
		objContent.put("MEETING", GetEventCode());
	}
	
	
	
	@Override
	public void SetRequiredFields() 
	{
		// *** Set all fields that are required for this table ***//
		ReqFilds = new String[]{"MEETING"};
	}
	
	/**
	 * Reads only the four role flags. Any other columns in the row are ignored.
	 */
	public static UserEventOptions CursorToObj(Cursor c)
	{
		UserEventOptions userInfo = null;
		try
		{
			userInfo = new UserEventOptions();
			userInfo.ATTENDEE = getBoolean(c,"ATTENDEE");
			userInfo.SPEAKER = getBoolean(c,"SPEAKER");
			userInfo.EXHIBITOR = getBoolean(c,"EXHIBITOR");
			userInfo.STAFF = getBoolean(c,"STAFF");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return userInfo;
	}
}
