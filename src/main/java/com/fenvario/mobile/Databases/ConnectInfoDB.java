/*
 * Reads connect-user profile rows from tblConnectUsers, keyed by CONNECT_ID, and maps them to
 * ConnectInfo objects. inisializeMainDB sets the inherited table name, key list and XML tags that
 * the queries rely on. The single-value getters pass their cursor to cursorDeactivate and return
 * an empty string when nothing matches. GetDetails and FetchFromUserID instead return an open
 * cursor to the caller, and getUserFromID pairs FetchFromUserID with CursorToObj.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.ConnectInfo;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

public class ConnectInfoDB extends MainDB{
	
	public ConnectInfoDB(Context context)
	{
		super(context);
	}

	@Override
	public void inisializeMainDB() 
	{
		// *** Set the exception fields in the XML ***//
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_INSERT_UPDATE_GET_CONNECT_PROFILE_SPResult","ArrayOfDIS_APP_CONNECT_ALL_CONTACTS_DELTA_SPResult","ERROR_MESSAGE" , "ERROR_CODE");
		// A preset ObjEndTag is kept; only an unset tag falls back to the profile result tag.
		if (!CommonFunctions.HasValue(ObjEndTag))
			// *** Set End Tag ***//
			ObjEndTag = "DIS_APP_INSERT_UPDATE_GET_CONNECT_PROFILE_SPResult";
		// *** Set Table name ***//
		tblTable = "tblConnectUsers";
		// *** Set Primary keys ***//
		PrimaryKey.clear();
		// The list is cleared first, so repeated initialisation leaves CONNECT_ID as the only key.
		PrimaryKey.add("CONNECT_ID");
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
	
	public Cursor GetDetails(String IDS)
	{
		Cursor c = null;
		try
		{
			// IDS is inserted verbatim inside in(...), so callers pass a ready SQL list such as
			// 12,15. The cursor carries only the eight listed columns, sorted by CONNECT_NAME.
			String Query = "select " + tblTable + ". _id,CONNECT_ID,CONNECT_NAME,ID,STATUS,PICTURE,PROFILE_DESCRIPTION,STATE_PROVINCE from " + tblTable + " where ID in("+IDS+") ORDER BY CONNECT_NAME";
			c = ExecuteRawQuery(Query);
			// The cursor is returned on its first row, and the caller must release it.
			c.moveToFirst();
		}
		catch(Exception e)
		{
			cursorDeactivate(c);
		}
		return c;
	}
	
	public String GetConnect_ID(String UserID)
	{
		// Stays empty both when no row matches and when the query throws, so callers cannot tell
		// the two apart.
		String Value = "";
		Cursor c = null;
		try
		{
			// SQLite LIKE makes % and _ in UserID act as wildcards and ignores ASCII case, and
			// String.valueOf turns a null UserID into the text null. Only the first matching row
			// is read.
			c = DBtracker.query(tblTable, new String[]{"CONNECT_ID"}, "ID like ?", new String[]{String.valueOf(UserID)}, null, null, null);
			if(c != null && c.getCount() >0)
			{
				c.moveToFirst();
				Value = c.getString(0);
			}
			cursorDeactivate(c);
		}
		catch(Exception e)
		{
			cursorDeactivate(c);
		}
		return Value;
	}
	
	public String GetConnectName(String UserID)
	{
		String Value = "";
		Cursor c = null;
		try
		{
			c = DBtracker.query(tblTable, new String[]{"CONNECT_NAME"}, "ID like ?", new String[]{String.valueOf(UserID)}, null, null, null);
			if(c != null && c.getCount() >0)
			{
				c.moveToFirst();
				Value = c.getString(0);
			}
			cursorDeactivate(c);
		}
		catch(Exception e)
		{
			cursorDeactivate(c);
		}
		return Value;
	}
	
	public String GetID(String CONNECTID)
	{
		String Value = "";
		Cursor c = null;
		try
		{
			c = DBtracker.query(tblTable, new String[]{"ID"}, "CONNECT_ID like ?", new String[]{String.valueOf(CONNECTID)}, null, null, null);
			if(c != null && c.getCount() >0)
			{
				c.moveToFirst();
				Value = c.getString(0);
			}
			cursorDeactivate(c);
		}
		catch(Exception e)
		{
			cursorDeactivate(c);
		}
		return Value;
	}
	
	public String GetLastModifiedDate()
	{
		String Value = "";
		Cursor c = null;
		try
		{
			// Picks the newest row by SQLite's ordering of the stored DATE_MODIFIED values; an
			// empty table yields an empty string.
			String Query = "select DATE_MODIFIED from " + tblTable + " order by DATE_MODIFIED DESC LIMIT 1";
			c = ExecuteRawQuery(Query);
			if(c != null && c.getCount() >0)
			{
				c.moveToFirst();
				Value = c.getString(0);
			}
			cursorDeactivate(c);
		}
		catch(Exception e)
		{
			cursorDeactivate(c);
		}
		return Value;
	}
	
	public ConnectInfo getUserFromID(String ID)
	{
		ConnectInfo userInfo = null;
		// FetchFromUserID has already moved to the first row, but the count check below turns a
		// no-match cursor into a null result.
		Cursor c = FetchFromUserID(ID);
		if(c != null)
		{
			try
			{
				if(c.getCount() > 0)
				{
					c.moveToFirst();
					userInfo = CursorToObj(c);
				}
			}
			catch(Exception e)
			{
				
			}
		}
		cursorDeactivate(c);
		return userInfo;
	}
	
	/**
	 * Reads columns by name, so it needs a cursor holding every column used here, like the one
	 * FetchFromUserID returns. On an exception the partly filled object is still returned.
	 */
	public static ConnectInfo CursorToObj(Cursor c)
	{
		ConnectInfo userInfo = null;
		try
		{
			userInfo = new ConnectInfo();
			userInfo.ID = getString(c,"ID");
			userInfo.STATUS = getString(c,"STATUS");
			
			userInfo.FIRST_NAME = getString(c,"FIRST_NAME");
			userInfo.MIDDLE_NAME = getString(c,"MIDDLE_NAME");
			userInfo.LAST_NAME = getString(c,"LAST_NAME");
			userInfo.CONNECT_NAME = getString(c,"CONNECT_NAME");
			
			userInfo.EMAIL = getString(c,"EMAIL");
			userInfo.PHONE_NUM = getString(c,"PHONE_NUM");
			userInfo.LINKEDIN_ID = getString(c,"LINKEDIN_ID");
			
			userInfo.STATE_PROVINCE = getString(c,"STATE_PROVINCE");
			
			userInfo.UD_FIELD1 = getString(c,"UD_FIELD1");
			userInfo.PICTURE = getString(c,"PICTURE");
			userInfo.INTERESTS = getString(c,"INTERESTS");
			
			userInfo.LIST_IN_ATTENDEE = getBoolean(c,"LIST_IN_ATTENDEE");
			userInfo.SUPPRESS_PHONE = getBoolean(c,"SUPPRESS_PHONE");
			
			userInfo.ATTENDEE_CONNECT = getBoolean(c,"ATTENDEE_CONNECT");
			userInfo.EXHIBITORS_CONNECT = getBoolean(c,"EXHIBITORS_CONNECT");
			userInfo.LIST_IN_MBR_DIRECTORY = getBoolean(c,"LIST_IN_MBR_DIRECTORY");
			userInfo.ALLOW_MBRS_TO_CONNECT = getBoolean(c,"ALLOW_MBRS_TO_CONNECT");
			
			userInfo.PROFILE_DESCRIPTION = getString(c,"PROFILE_DESCRIPTION");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return userInfo;
	}
	
	public Cursor FetchFromUserID(String UserID)
	{
		Cursor c = null;
		try
		{
			// A null column list selects all columns, which CursorToObj needs.
			c =  DBtracker.query(tblTable, null, "ID like ?", new String[]{String.valueOf(UserID)}, null, null, null);
			c.moveToFirst();
		}
		catch(Exception e1)
		{
			cursorDeactivate(c);
		}
		return c;
	}
}
