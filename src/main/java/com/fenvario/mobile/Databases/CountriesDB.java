package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

/**
 * Country list table keyed by COUNTRY.
 */
public class CountriesDB extends MainDB{
	
	public CountriesDB(Context context)
	{
		super(context);
	}

	@Override
	public void inisializeMainDB() 
	{
		// *** Set the exception fields in the XML ***//
		ExceptionFields = Arrays.asList("ArrayOfDIS_COUNTRY_LIST_VW","ROOT","ITEM","ERROR_MESSAGE" , "ERROR_CODE");
		if (!CommonFunctions.HasValue(ObjEndTag))
			// *** Set End Tag ***//
			ObjEndTag = "ITEM";
		// *** Set Table name ***//
		tblTable = "Countries";
		// *** Set Primary keys ***//
		PrimaryKey.clear();
		PrimaryKey.add("COUNTRY");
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
	
	/**
	 * Returns COUNTRY values in the order the query returns them. The result is null, not an empty
	 * array, when the table is empty or the query fails.
	 */
	public String[] GetCountries()
	{
		String[] list = null;
		Cursor c = null;
		try
		{
			c = DBtracker.query(tblTable, null,null, null, null, null,  null);
			if(c != null && c.getCount() > 0)
			{
				// The array is sized from the row count, so the do-while fills exactly one slot
				// per row.
				list = new String[c.getCount()];
				int i = 0;
				c.moveToFirst();
				do
				{
					list[i] = getString(c,"COUNTRY");
					i++;
				}while(c.moveToNext());
			}
			cursorDeactivate(c);
		}
		catch(Exception e1)
		{
			cursorDeactivate(c);
		}
		return list;
	}
	
	/**
	 * Counts by fetching every row. Returns 0 when the table is empty or the query fails.
	 */
	public int GetCountryCount()
	{
		int i = 0;
		Cursor c = null;
		try
		{
			c = DBtracker.query(tblTable, null,null, null, null, null,  null);
			if(c != null && c.getCount() > 0)
			{
				i = c.getCount();
			}
			cursorDeactivate(c);
		}
		catch(Exception e1)
		{
			cursorDeactivate(c);
		}
		return i;
	}
	
	public boolean IsCountryExist(String Country)
	{
		boolean isFound = false;
		Cursor c = null;
		try
		{
			// LIKE makes the match ignore ASCII case.
			c =  DBtracker.query(tblTable, null, "COUNTRY like ?", new String[]{String.valueOf(Country)}, null, null, null);
			if(c != null && c.getCount() > 0)
			{
				isFound=true;
			}
			cursorDeactivate(c);
		}
		catch(Exception e1)
		{
			cursorDeactivate(c);
		}
		return isFound;
	}
	
	/**
	 * Returns MAIL_GROUP from the first matching country row, or null when there is none.
	 */
	public String GetCountryCode(String Country)
	{
		String list = null;
		Cursor c = null;
		try
		{
			c =  DBtracker.query(tblTable, null, "COUNTRY like ?", new String[]{String.valueOf(Country)}, null, null, null);
			if(c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				list = getString(c,"MAIL_GROUP");
			}
			cursorDeactivate(c);
		}
		catch(Exception e1)
		{
			cursorDeactivate(c);
		}
		return list;
	}
}
