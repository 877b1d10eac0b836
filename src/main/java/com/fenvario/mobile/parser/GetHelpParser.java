/*
 * Gives the MainDB base a HELP table keyed on HELP_ID and maps a cursor row to a GetHelp bean. No
 * defaults, count query or required fields are added by this class.
 */
package com.fenvario.mobile.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.bean.GetHelp;

import java.util.Arrays;

public class GetHelpParser extends MainDB {
	public GetHelpParser(Context context) {
		super(context);
	}	

	@Override
	public void inisializeMainDB() {
		// Lists the element names excluded from row data; ERROR_CODE is not among them here.
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_CMS_HELPResult", "TO_DELETE", "ROOT", "ERROR_MESSAGE");
		ObjEndTag = "ITEM";
		tblTable = "HELP";		
		PrimaryKey.clear();
		PrimaryKey.add("HELP_ID");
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
	
	/**
	 * Reads the cursor's current row by column name, so the caller must position the cursor first;
	 * IS_ACTIVE is read as a boolean.
	 */
	public static Object CursorToObj(Cursor Cursor){
		GetHelp data = new GetHelp();
		data.HELP_ID = getString(Cursor, "HELP_ID");
		data.HELP_CONTENT = getString(Cursor, "HELP_CONTENT");
		data.HELP_LOGO = getString(Cursor, "HELP_LOGO");
		data.HELP_NAME = getString(Cursor, "HELP_NAME");
		data.HELP_URL = getString(Cursor, "HELP_URL");
		data.IS_ACTIVE = getBoolean(Cursor, "IS_ACTIVE");
		return data;
	}
}
