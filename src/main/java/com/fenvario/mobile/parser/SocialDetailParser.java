/*
 * Sets the table name, key and parsing tags that the inherited MainDB code uses to store
 * social-media entries, and maps a row of that table back into a SocialDetail. inisializeMainDB
 * supplies the configuration, and the static CursorToObj reads six text columns from whatever row
 * the given cursor is on.
 */
package com.fenvario.mobile.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.bean.SocialDetail;

import java.util.Arrays;

public class SocialDetailParser extends MainDB {

	public SocialDetailParser(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_CMS_SOCIALMEDIAResult", "TO_DELETE",
				"ROOT", "ERROR_MESSAGE", "ERROR_CODE");
		ObjEndTag = "ITEM";
		tblTable = "SOCIAL";
		// The list is cleared before the key is added, so calling this again still leaves MEDIA_ID
		// as the only key column instead of repeating it.
		PrimaryKey.clear();
		PrimaryKey.add("MEDIA_ID");
	}

	public static Object CursorToObj(Cursor c) {
		SocialDetail objVal = new SocialDetail();

		// Every column is read as a string, RSS_COUNT and IS_ACTIVE included, so any number or
		// flag conversion is left to the caller.
		objVal.MEDIA_ID = getString(c, "MEDIA_ID");
		objVal.MEDIA_NAME = getString(c, "MEDIA_NAME");
		objVal.MEDIA_URL = getString(c, "MEDIA_URL");
		objVal.MEDIA_LOGO = getString(c, "MEDIA_LOGO");
		objVal.RSS_COUNT = getString(c, "RSS_COUNT");
		objVal.IS_ACTIVE = getString(c, "IS_ACTIVE");
		return objVal;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
		
	}

	@Override
	public void SetRequiredFields() {
		
		
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

}
