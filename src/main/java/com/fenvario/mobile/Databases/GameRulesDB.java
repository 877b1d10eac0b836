/*
 * Binds a MainDB subclass to a per-game table named "GameRules_" followed by GetGameID(), with an
 * empty PrimaryKey list; the required-field, default-value and count-query hooks are left empty or
 * return null.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;

import java.util.Arrays;

public class GameRulesDB extends MainDB {

	public GameRulesDB(Context c) {
		super(c);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_GAME_RULES_SPResult", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");
		ObjEndTag = "ITEM";
		tblTable = "GameRules" + "_" + GetGameID();
		PrimaryKey.clear();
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
