/*
 * Adds table maintenance to MainDB without defining a table of its own, since every MainDB hook is
 * left empty. deleteAllTables drops every table listed in sqlite_master except a fixed set of
 * shared tables, clearing data from earlier events. getEventCode recovers event codes from the
 * names of the per-event session or exhibitor tables by removing their prefix.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrganizationSettingsDB extends MainDB {

	public OrganizationSettingsDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {

	}

	@Override
	public void SetRequiredFields() {
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {

	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

	public void deleteAllTables() {

		try {
			// Tables in this list survive the drop; every other name found is dropped.
			List<String> ExceptionTables = Arrays.asList(new String[] {
					"tblOrganization", "MenuTable", "ResourceMessages",
					"Countries", "States", "Dashboard", "tblUsers" });
			String getTables = "select tbl_name from sqlite_master";

			Cursor mCursor = DBtracker.rawQuery(getTables, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				do {
					if (!ExceptionTables.contains(getString(mCursor, "tbl_name")))
						ExecuteQuery("Drop table "
								+ getString(mCursor, "tbl_name"));
				} while (mCursor.moveToNext());
			}
			cursorDeactivate(mCursor);
		} catch (Exception e) {
		}
	}

	/**
	 * Passing true reads session tables, false exhibitor tables.
	 */
	public List<String> getEventCode(boolean session) {
		List<String> eventCode = new ArrayList<String>();
		try {
			Cursor mCursor;
			if (session) {
				mCursor = DBtracker
						.rawQuery(
								"select tbl_name from sqlite_master WHERE type = 'table' and tbl_name like 'MySessions_%%'",
								null);
			} else {
				mCursor = DBtracker
						.rawQuery(
								"select tbl_name from sqlite_master WHERE type = 'table' and tbl_name like 'MyExhibitor_%%'",
								null);
			}
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				do {
					String tblName = getString(mCursor, "tbl_name");
					// 11 is the length of "MySessions_" and 12 of "MyExhibitor_", so
					// "MySessions_ABC" yields "ABC".
					if (CommonFunctions.HasValue(tblName)
							&& tblName.length() >= (session ? 11 : 12)) {
						eventCode.add(tblName.substring(session ? 11 : 12));
					}

				} while (mCursor.moveToNext());
			}
			cursorDeactivate(mCursor);
		} catch (Exception e) {
		}
		return eventCode;
	}
}
