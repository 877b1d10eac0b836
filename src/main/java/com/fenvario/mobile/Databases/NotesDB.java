/*
 * Stores one note per item for the current event in a table named from the saved event code,
 * creating the table and adding missing columns when the object is built. Writes go through
 * NotesInsert, which first removes the matching row and then inserts a fresh one, so a lookup by
 * ID, Type and user finds the latest note. Reads use the same user match: a row counts for a user
 * if its UserID equals that user or is blank or null. Almost every database call swallows
 * exceptions, so failures show up as empty results rather than errors.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.utility.CustomSQLiteDatabase;

public class NotesDB {
	public CustomSQLiteDatabase DBtracker;
	public String tblTable = "";
	public static final String DATABASE_NAME = "MEMBER_CONNECT";
	private String tblTable_CREATE = "";

	public NotesDB(Context context) {
		DBtracker = new CustomSQLiteDatabase(context);
		String event = AppSharedPref.getString("EventCode", "");
		// Hyphens and spaces are removed from the event code, so "AB-12 X" gives table
		// "Notes_AB12X"; GetTableName builds the same name from any meeting code.
		tblTable = "Notes_" + event.replaceAll("-", "").replaceAll(" ", "");
		tblTable_CREATE = "create table if not exists "+ tblTable + "("
				+ "Type text," + "ID text," + "Notes text," + "UserID text) ";
		// The table must exist before field_exists queries it, so create runs before the column
		// checks.
		create();
		// Columns added later are only added when missing, so opening an older table upgrades it
		// in place without losing rows.
		if (!field_exists("GMT_DATE")) {
			ExecuteQuery("alter table " + tblTable + " add column GMT_DATE text");
		}
		if(!field_exists("IS_ENCRYPTED"))
			ExecuteQuery("alter table " + tblTable + " add column IS_ENCRYPTED text NOT NULL default 0");
		if(!(field_exists("MyNotes")))
			ExecuteQuery("alter table " + tblTable + " add column MyNotes text default ''");
	}

	/**
	 * Checks column names case-insensitively against an empty result from the notes table.
	 */
	public boolean field_exists(String columnToCheck) {
		// The "1=2" filter matches no rows, so the cursor carries only the column names.
		Cursor mCursor = DBtracker.query(tblTable, null, "1=2", null, null,
				null, null);
		if (mCursor != null) {

			String[] columns = mCursor.getColumnNames();
			for (String column : columns) {
				if (column.equalsIgnoreCase(columnToCheck))
					return true;
			}
		}

		mCursor.close();
		return false;
	}

	public static String GetTableName(String MeetingCode) {
		return "Notes_" + MeetingCode.replaceAll("-", "").replaceAll(" ", "");
	}

	/**
	 * Returns 1 unless an exception is raised while building or inserting the row, and 0
	 * otherwise; the MyNotes column is not set here.
	 */
	public int NotesInsert(String ID, String Type, String UserID, String Notes, String GMT_DATE, boolean isEncrypted) {
		// Removing the old row first keeps at most one note for this ID, Type and user.
		Delete(ID, Type, UserID);
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("Notes", Notes);
			objContent.put("Type", Type);
			objContent.put("ID", ID);
			objContent.put("UserID", UserID);
			objContent.put("GMT_DATE", GMT_DATE);
			objContent.put("IS_ENCRYPTED", isEncrypted?"1":"0");
			DBtracker.insert(tblTable, null, objContent);
			objContent.clear();
			return 1;
		} catch (Exception e) {
			return 0;
		}
	}

	public void Delete(String ID, String Type, String UserID) {
		try {
			// A null UserID is sent as "", so it matches only rows whose UserID is blank or null.
			DBtracker.delete(tblTable,
					"ID=? and Type=? and (UserID=?  or UserID='' or UserID is null)",
					new String[] { ID, Type, UserID == null ? "" : UserID });
		} catch (Exception e) {
		}
	}

	public boolean isEncrypted(String ID, String Type, String UserID) {
		boolean isEncrypted = false;
		Cursor c = null;
		try {
			c = getNotesCursor(ID, Type, UserID);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				// Index 1 is IS_ENCRYPTED because getNotesCursor asks for Notes and then
				// IS_ENCRYPTED; only the text "1" counts as encrypted.
				isEncrypted = c.getString(1).equals("1");
			}
			cursorDeactivate(c);
		} catch (Exception e) {
			cursorDeactivate(c);
		}

		return isEncrypted;
	}

	public String GetNotes(String ID, String Type, String UserID) {
		String Notes = "";
		Cursor c = null;
		try {
			c = getNotesCursor(ID, Type, UserID);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				// Index 0 is the Notes column; if no row matches, the method returns "".
				Notes = c.getString(0);
			}
			cursorDeactivate(c);
		} catch (Exception e) {
			cursorDeactivate(c);
		}
		return Notes;
	}

	private Cursor getNotesCursor(String ID, String Type, String UserID) {
		Cursor c = null;
		try {
			c = DBtracker
					.query(
							tblTable,
							new String[] { "Notes", "IS_ENCRYPTED" },
							"ID=? and Type=? and (UserID=? or UserID='' or UserID is null)",
							new String[] { ID, Type, UserID == null ? ""
									: UserID }, null, null, null);
		} catch (Exception e) {
		}
		return c;
	}

	/**
	 * Returns an open cursor of every matching note for the given Type and user, which the caller
	 * must close, or null if the query throws.
	 */
	public Cursor GetNotes(String Type, String UserID) {
		Cursor c = null;
		try {
			c = DBtracker
					.query(
							tblTable,
							new String[] { "Notes" },
							"Type=? and (UserID=?  or UserID=''or UserID is null)",
							new String[] { Type, UserID == null ? "" : UserID },
							null, null, null);
		} catch (Exception e) {
		}
		return c;

	}

	/**
	 * Has no where clause, so MyNotes is cleared on every row of the table.
	 */
	public void emptyDecryptedNotes() {
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("MyNotes", "");
			DBtracker.update(tblTable, objContent, null, null);
		} catch (Exception e) {

		}
	}

	public void DeleteAll() {
		try {
			DBtracker.delete(tblTable, null, null);
		} catch (Exception e) {
		}
	}

	public void DeleteAllExhibitors() {
		try {
			// Type "E" rows are removed; all other types are kept.
			DBtracker.delete(tblTable, "Type=?", new String[] { "E" });
		} catch (Exception e) {
		}
	}

	public void create() {
		ExecuteQuery(tblTable_CREATE);
	}

	public void upgrade() {
		create();
	}

	/**
	 * Errors are swallowed, so a failed create or alter leaves no trace.
	 */
	public void ExecuteQuery(String sQuery) {
		try {
			DBtracker.execSQL(sQuery);
		} catch (Exception e) {
		}
	}

	/**
	 * The returned cursor is already moved to its first row; null means the query failed.
	 */
	public Cursor ExecuteRawQuery(String sQuery) {
		Cursor c = null;
		try {
			c = DBtracker.rawQuery(sQuery, null);
			c.moveToFirst();
			return c;
		} catch (Exception e) {
			return null;
		}
	}

	public void close() {
	}

	public void cursorDeactivate(Cursor c) {
		if (c != null) {
			c.deactivate();
			c.close();
		}
	}

	/**
	 * Opens its own database handle, so any table can be counted without an instance; any failure
	 * yields 0.
	 */
	public static int GetRecordsCount(String Table, Context context) {
		int count = 0;
		try {
			String Query = "select count(*) from " + Table;
			CustomSQLiteDatabase tracker = new CustomSQLiteDatabase(context);
			Cursor c = tracker.rawQuery(Query, null);
			c.moveToFirst();
			if (c != null) {
				count = c.getInt(0);
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
}
