/*
 * Configures a MainDB subclass for the fixed "Home" table with no primary key. ObjEndTag is given
 * its default only when it has no value yet, so a value already assigned before inisializeMainDB
 * runs is kept.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;

import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

public class HomeDB extends MainDB {

	public HomeDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_HOME_SPResult", "ERROR_MESSAGE");
		if(!CommonFunctions.HasValue(ObjEndTag)) {
			ObjEndTag = "DIS_APP_GET_HOME_SPResult";
		}
		tblTable = "Home";
		PrimaryKey.clear();
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {

	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

    @Override
    public void SetRequiredFields() {

    }
}
