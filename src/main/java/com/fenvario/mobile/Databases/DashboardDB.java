package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Arrays;

/**
 * Dashboard entries keyed by ITEM_TYPE together with ITEM_NUMBER.
 */
public class DashboardDB extends MainDB{

	public DashboardDB(Context context)
	{
		super(context);
	}

	@Override
	public void inisializeMainDB() 
	{
		// *** Set the exception fields in the XML ***//
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_HOME_HEADER_DETAIL_SPResult","ROOT","ERROR_MESSAGE" , "ERROR_CODE");
		// *** Set End Tag ***//
		ObjEndTag = "ITEM";
		// *** Set Table name ***//
		tblTable = "Dashboard";
		// *** Set Primary keys ***//
		PrimaryKey.clear();
		PrimaryKey.add("ITEM_TYPE");
		PrimaryKey.add("ITEM_NUMBER");
	}

	public void InsertDefaultValues(ContentValues objContent)
	{
		// *** Set the default values if applicable ***//
	}

	@Override
	public void SetRequiredFields() 
	{
		// *** Set all fields that are required for this table ***//
	}
	
	@Override
	public String UpdateGetCountQuery() {
		// *** Get the query to find the  number returned ex select count(user_id) from table
		// *** if not required then return null value
		return null;
	}
	
	public Cursor FetchItems(String ITEM_TYPE)
	{
		Cursor c = null;
		try
		{
			// ITEM_ENABLED may hold the text 'true' or the number 1, so both count as enabled.
			// ITEM_NUMBER is cast so that "10" sorts after "2".
			c =  DBtracker.query(tblTable, null, "ITEM_TYPE like ? AND (ITEM_ENABLED like 'true' OR ITEM_ENABLED = 1)", new String[]{String.valueOf(ITEM_TYPE)}, null, null, "CAST(ITEM_NUMBER as integer)");
			c.moveToFirst();
		}
		catch(Exception e)
		{

		}
		// The caller owns the cursor and must also handle null.
		return c;
	}
}
