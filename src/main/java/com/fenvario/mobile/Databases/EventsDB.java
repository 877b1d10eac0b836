/*
 * Keeps a registry table of meeting codes, each with an IS_PAST flag, and removes an event's
 * stored data by dropping its per-event tables and shared-preference keys. The constructor opens
 * its own CustomSQLiteDatabase and runs create, which makes the table and adds IS_PAST to a table
 * that lacks it. removeAllEvents and removePastEvents pick codes from the registry and pass each
 * to removeEventData, which then calls Delete to remove the registry row. The SQL helpers swallow
 * exceptions, so failures show up as null cursors, zero counts or no change.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.parser.NewEventInfoParser;
import com.fenvario.mobile.utility.CustomSQLiteDatabase;

public class EventsDB
{

	public final String tblEvents = "tblEvents";

	private final String tblEvents_CREATE = "create table if not exists " + tblEvents + "(MEETING_CODE text, IS_PAST boolean)";
	private final String tblEvents_ALTER = "ALTER TABLE "+tblEvents+" ADD COLUMN IS_PAST boolean";
	/**
	 * Back-fills IS_PAST from EventType: '1' gives 1, anything else gives 0.
	 */
	private final String tblEvents_UPDATE = "UPDATE "+tblEvents+" SET IS_PAST = (case when EventType like '1' then 1 else 0 end)";

	Context context;

	public CustomSQLiteDatabase DBtracker = null;

	public EventsDB(Context context)
	{
		this.context = context;
		DBtracker = new CustomSQLiteDatabase(context);
		create();
	}

	public void create()
	{
		ExecuteQuery(tblEvents_CREATE);
		// A table made without IS_PAST gets the column added, and the back-fill runs only when
		// there are rows to update.
		if(!field_exists("IS_PAST")) {
			ExecuteQuery(tblEvents_ALTER);
			if (GetCount(true) > 0) {
				ExecuteQuery(tblEvents_UPDATE);
			}
		}
	}

	public boolean field_exists(String  columnToCheck)
	{
		// The 1=2 condition matches no row, but the cursor still reports the table's column names,
		// which are compared ignoring case.
		Cursor mCursor = DBtracker.query(tblEvents, null, "1=2", null, null, null, null);
		if(mCursor != null)
		{
			String[] columns=mCursor.getColumnNames();
			for(String string:columns)
			{
				if(string.equalsIgnoreCase(columnToCheck))
				{
					return true;
				}
			}
		}
		mCursor.close();
		return false;
	}

	public int GetCount(boolean isTotalCount)
	{
		Cursor c = null;
		int count = 0;
		try
		{
			String query = "select COUNT(*) from " + tblEvents;
			// With isTotalCount false, only the rows removePastEvents would clear are counted:
			// those flagged past, or whose code is missing from the NewEventInfoParser table; on
			// failure the count stays 0.
			if (!isTotalCount) {
				query += " where IS_PAST=1 OR MEETING_CODE NOT IN(select MEETING_CODE from " + NewEventInfoParser.getTableName() + ")";
			}
			c = ExecuteRawQuery(query);

			c.moveToFirst();
			if (c != null)
				count = c.getInt(0);
			cursorDeactivate(c);
		}
		catch (Exception ex)
		{
			cursorDeactivate(c);
		}

		return count;
	}

	public void removeAllEvents() {
		Cursor c = null;
		try {
			c = ExecuteRawQuery("select * from " + tblEvents);
			if(c != null && c.getCount()>0) {
				c.moveToFirst();
				do {
					String eventCode = MainDB.getString(c, "MEETING_CODE");
					removeEventData(eventCode);
				} while (c.moveToNext());
			}
		} catch (Exception ignored) {
		}
		cursorDeactivate(c);
	}

	public void removePastEvents() {
		Cursor c = null;
		try {
			c = ExecuteRawQuery("select * from " + tblEvents + " where IS_PAST=1 OR MEETING_CODE NOT IN(select MEETING_CODE from " + NewEventInfoParser.getTableName() + ")");
			if(c != null && c.getCount()>0) {
				c.moveToFirst();
				do {
					String eventCode = MainDB.getString(c, "MEETING_CODE");
					removeEventData(eventCode);
				} while (c.moveToNext());
			}
		} catch (Exception ignored) {
		}
		cursorDeactivate(c);
	}

	public void removeEventData(String MEETING_CODE) {

		Cursor cur = null;
		// A table matches when its name, after its prefix ("Session_" ...), is the code cleaned the
		// same way the per-event DB classes build their table names, or that code and "_" and a
		// user id; another event whose code holds this one keeps its tables.
		String code = MEETING_CODE.replaceAll("-", "").replaceAll(" ", "");
		try
		{
			// drops every table of this event except the notes tables
			cur = ExecuteRawQuery("SELECT * FROM sqlite_master WHERE type = 'table' and tbl_name like '%" + code.replace("'", "''") + "%'");

			if(cur!=null && cur.getCount()>0)
			{
				cur.moveToFirst();
				do {
					String strTable = MainDB.getString(cur,"tbl_name");
					// The part after the first underscore is compared. For MEETING_CODE "AB-1",
					// cleaned to AB1, the LIKE prefilter also returns Session_AB12, which is kept,
					// while Session_AB1 and Session_AB1_42 are dropped; a name without an
					// underscore is compared whole, since indexOf gives -1 and substring(0) is the
					// full name.
					String strCode = strTable.substring(strTable.indexOf('_') + 1);
					if(!strTable.contains("Notes_") && (strCode.equals(code) || strCode.startsWith(code + "_")))
					{
						try {
							ExecuteQuery("Drop table " + strTable);
						}
						catch (Exception e)
						{}
					}
				} while (cur.moveToNext());
			}
			cursorDeactivate(cur);

			// Once the matching tables are dropped, the registry row and each per-event preference
			// key, including the user-specific MS_ key, are removed; an exception before these
			// steps leaves them undone.
			Delete(MEETING_CODE);

			AppSharedPref.remove(MEETING_CODE + "_SESSION");
			AppSharedPref.remove(MEETING_CODE + "_EVENT_MORE");
			AppSharedPref.remove(MEETING_CODE + "_SESSIONSPEAKER");
			AppSharedPref.remove(MEETING_CODE + "_EXHIBITORS");
			AppSharedPref.remove(MEETING_CODE + "_EVENT_SPONSORS");
			AppSharedPref.remove(MEETING_CODE + "_SPEAKERS");
			AppSharedPref.remove(MEETING_CODE + "_SUBSESSION");
			AppSharedPref.remove(MEETING_CODE + "_SUBSESSIONSPEAKER");
			AppSharedPref.remove(MEETING_CODE + "_FLOORPLAN");
			AppSharedPref.remove(MEETING_CODE + "_TRACKS");
			AppSharedPref.remove(MEETING_CODE + "_HANDOUT");
			AppSharedPref.remove(MEETING_CODE + "_EVENT");
			AppSharedPref.remove("MS_" + MEETING_CODE + "_" + AppSharedPref.getUserID());
		}
		catch (Exception ex)
		{
			cursorDeactivate(cur);
		}
		return;
	}

	public int Insert(String MEETING_CODE, boolean isPast)
	{
		// Deleting first means re-inserting a code replaces its row instead of adding a second
		// one; the result is 1 once the insert call returns without throwing, else 0.
		Delete(MEETING_CODE);

		int value = 0;
		try
		{
			ContentValues objContent = new ContentValues();
			objContent.put("MEETING_CODE", MEETING_CODE);
			objContent.put("IS_PAST", isPast);

			DBtracker.insert(tblEvents, null, objContent);
			objContent.clear();
			value = 1;
		}
		catch (Exception ex)
		{}
		return value;
	}

	/**
	 * delete the event row with this meeting code
	 */
	public void Delete(String MEETING_CODE)
	{
		try
		{
			// LIKE matches ASCII letters ignoring case, and a % or _ inside the code acts as a
			// wildcard.
			DBtracker.delete(tblEvents, "MEETING_CODE like ?", new String[] { MEETING_CODE });
		}
		catch (Exception ex)
		{}
	}

	public void ExecuteQuery(String sQuery)
	{
		try
		{
			DBtracker.execSQL(sQuery);
		}
		catch (Exception ex)
		{}
	}

	/**
	 * Returns the cursor on its first row, or null on any error; callers own it and close it
	 * through cursorDeactivate.
	 */
	public Cursor ExecuteRawQuery(String sQuery)
	{
		try
		{
			Cursor c = DBtracker.rawQuery(sQuery, null);
			c.moveToFirst();
			return c;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public void close()
	{
	}

	public void cursorDeactivate(Cursor c)
	{
		if(c!=null)
		{
			c.deactivate();
			c.close();
		}
	}
}
