/*
 * Reads and searches a leaderboard table whose name ends with the game ID. The insert-default,
 * required-field and count-query hooks are left empty.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

public class LeaderboardDB extends MainDB {

	public LeaderboardDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_LEADERBOARD_SPResult", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");
		ObjEndTag = "ITEM";
		tblTable = "Leaderboard_"+GetGameID();
		PrimaryKey.clear();
	}

	@Override
	public void SetRequiredFields() {}

	/**
	 * Returns a cursor on rows whose first or last name contains the term, ignoring case. The term
	 * is lowercased and each ' is doubled so it stays inside the quoted literal: "O'Neil" becomes
	 * o''neil inside '%...%'. On failure the cursor is closed but still returned.
	 */
	public Cursor Search(String searchfield){

		searchfield = CommonFunctions.convertStringToLowerCase(searchfield);
		searchfield = searchfield.replace("'", "''");

		Cursor cMsg = null;
		try {
			String Query = "(LOWER(FIRST_NAME) like '%" + searchfield + "%' OR LOWER(LAST_NAME) like '%" + searchfield + "%')";

			cMsg = DBtracker.query(tblTable, null, Query, null, null, null, null);
			cMsg.moveToFirst();
		} catch (Exception e) {
			cursorDeactivate(cMsg);
		}

		return cMsg;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
