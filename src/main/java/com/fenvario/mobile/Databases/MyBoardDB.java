/*
 * Reads the current user's board results for the current game from a table named per game and
 * user, which has no primary key. GetTotalPoints adds up POINTS across all rows, and GetRank takes
 * RANK from the first row returned. Both give 0 when the table is empty or the query fails.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Arrays;

public class MyBoardDB extends MainDB {
	
	public MyBoardDB(Context c) {
		super(c);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList(new String[] {
				"ArrayOfDIS_APP_GET_MYBOARD_SPResult", "ROOT",
				"ERROR_MESSAGE", "ERROR_CODE" });
		ObjEndTag = "ITEM";
		tblTable = "MyBoard_" + GetGameID() + "_" + GetUserID();
		PrimaryKey.clear();
	}

	/**
	 * POINTS is cast to integer before summing, so values stored as text are added as numbers.
	 */
	public int GetTotalPoints() {
		Cursor c = null;
		int Sum = 0;
		try {
			c = DBtracker.query(tblTable,
					new String[] { "SUM(CAST(POINTS as integer)) as 'Total'" },
					null, null, null, null, null);
			if (c.moveToFirst()) {
				Sum = c.getInt(0);
			}

		} catch (Exception e) {

		}

		cursorDeactivate(c);
		return Sum;
	}
	
	public int GetRank() {
		Cursor c = null;
		int Sum = 0;
		try {
			c = DBtracker.query(tblTable,
					new String[] { "RANK"},
					null, null, null, null, null);
			if (c.moveToFirst()) {
				Sum = c.getInt(0);
			}

		} catch (Exception e) {

		}

		cursorDeactivate(c);
		return Sum;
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

}
