/*
 * Keeps the signed-in user's profile in the tblUsers table and reads it back. Inserted rows are
 * marked logged in with isLogin "1", Logout sets that flag to "0" for the current user id, and
 * Fetch and getString read single columns from the logged-in row. CursorToObj maps a full row into
 * a UserInfo, and getUserFromID applies it to the first row found for an id.
 */
package com.fenvario.mobile.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

public class UserInfoParser extends MainDB {

	public UserInfoParser(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_LOGIN_AUTH_SPResult", "ROOT",
				"ERROR_MESSAGE", "ERROR_CODE");
		// An ObjEndTag set before this runs is kept, and ITEM is used only when none is set.
		if (!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "ITEM";
		tblTable = "tblUsers";
		PrimaryKey.clear();
		PrimaryKey.add("ID");

	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
		// Marks every inserted row as logged in, which is what Fetch later filters on.
		objContent.put("isLogin", "1");
	}

	public void Logout() {
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("isLogin", "0");
			// Only the row for the current user id is flagged "0", so other stored users keep
			// their flag.
			DBtracker.update(tblTable, objContent, "ID='"
					+ GetUserID() + "'", null);
			objContent.clear();
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns null when the id has no row. Otherwise it returns the first matching row mapped by
	 * CursorToObj.
	 */
	public UserInfo getUserFromID(String ID) {
		UserInfo objVal = null;
		Cursor c = FetchFromID(ID);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					objVal = CursorToObj(c);
				}
			} catch (Exception ex) {
			}
		}
		return objVal;
	}

	public Cursor Fetch(String Column) {
		Cursor c = null;
		try {
			c = DBtracker.query(tblTable, new String[] { Column },
					"isLogin like '" + 1 + "'", null, null, null, null);
			c.moveToFirst();
			return c;

		} catch (Exception ex) {
			return c;
		}
	}

	/**
	 * Returns the column from the first logged-in row, or "" if there is no such row, the value is
	 * empty, or the read throws.
	 */
	public String getString(String Column) {
		String value = "";
		Cursor c = Fetch(Column);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					// This calls the inherited cursor-based getString, not this method
					// recursively.
					if (CommonFunctions.HasValue(getString(c, Column)))
						value = getString(c, Column);
				}
			} catch (Exception ex) {

			}
		}
		cursorDeactivate(c);
		return value;
	}

	/**
	 * Any read failure stops the mapping and returns the object with only the fields filled before
	 * it, and unread fields stay at their defaults.
	 */
	public UserInfo CursorToObj(Cursor c) {
		UserInfo objVal = null;
		try {
			objVal = new UserInfo();

			objVal.ID = getString(c, "ID");
			objVal.ENID = getString(c, "ENID");
			objVal.MEMBER_TYPE = getString(c, "MEMBER_TYPE");
			objVal.STATUS = getString(c, "STATUS");
			objVal.STATUS_DESC = getString(c, "STATUS_DESC");
			objVal.CATEGORY = getString(c, "CATEGORY");
			objVal.FIRST_NAME = getString(c, "FIRST_NAME");
			objVal.MIDDLE_NAME = getString(c, "MIDDLE_NAME");
			objVal.LAST_NAME = getString(c, "LAST_NAME");
			objVal.FULL_NAME = getString(c, "FULL_NAME");
			objVal.COMPANY = getString(c, "COMPANY");
			objVal.TITLE = getString(c, "TITLE");
			objVal.DESIGNATION = getString(c, "DESIGNATION");
			objVal.EMAIL = getString(c, "EMAIL");
			objVal.WORK_PHONE = getString(c, "WORK_PHONE");
			objVal.HOME_PHONE = getString(c, "HOME_PHONE");
			objVal.FAX = getString(c, "FAX");
			// The ADDRESS_n fields come from the ADDRESS_LINE_n columns, so the names differ
			// between the table and UserInfo.
			objVal.ADDRESS_1 = getString(c, "ADDRESS_LINE_1");
			objVal.ADDRESS_2 = getString(c, "ADDRESS_LINE_2");
			objVal.ADDRESS_3 = getString(c, "ADDRESS_LINE_3");
			objVal.CITY = getString(c, "CITY");
			objVal.STATE_PROVINCE = getString(c, "STATE_PROVINCE");
			objVal.ZIP = getString(c, "ZIP");
			objVal.COUNTRY = getString(c, "COUNTRY");
			objVal.SECURITY = getInt(c, "SECURITY");
			objVal.PAID_THRU = getDate(c, "PAID_THRU");
			objVal.PRIMARY_SPEC = getString(c, "PRIMARY_SPEC");
			objVal.SPECIALTY_DESCRIPTION = getString(c,
					"SPECIALTY_DESCRIPTION");
			objVal.MEMBER_CODE = getString(c, "MEMBER_CODE");
			objVal.JOIN_DATE = getDate(c, "JOIN_DATE");
			objVal.DISPLAY_JOIN = getBoolean(c, "DISPLAY_JOIN");
			objVal.DISPLAY_RENEW = getBoolean(c, "DISPLAY_RENEW");
			objVal.DISPLAY_MBRCARD = getBoolean(c, "DISPLAY_MBRCARD");
			objVal.QR_TEXT = getString(c, "QR_TEXT");
			objVal.cCONNECT_NAME = getString(c, "cCONNECT_NAME");
			objVal.cLINKEDIN_ID = getString(c, "cLINKEDIN_ID");
			objVal.cUD_FIELD1 = getString(c, "cUD_FIELD1");
			objVal.cPICTURE = getString(c, "cPICTURE");
			objVal.cINTERESTS = getString(c, "cINTERESTS");
			objVal.SUPPRESS_HOME_PHONE = getBoolean(c, "SUPPRESS_HOME_PHONE");
			objVal.SUPPRESS_WORK_PHONE = getBoolean(c, "SUPPRESS_WORK_PHONE");
			objVal.SUPPRESS_ADDRESS1 = getBoolean(c, "SUPPRESS_ADDRESS1");
			objVal.SUPPRESS_ADDRESS2 = getBoolean(c, "SUPPRESS_ADDRESS2");
			objVal.SUPPRESS_ADDRESS3 = getBoolean(c, "SUPPRESS_ADDRESS3");
			objVal.cSUPPRESS_EMAIL = getBoolean(c, "cSUPPRESS_EMAIL");
			objVal.cCONNECT_THRO_REQUEST = getBoolean(c,
					"cCONNECT_THRO_REQUEST");
			objVal.PRIM_WORK_SETTING = getString(c, "PRIM_WORK_SETTING");
			objVal.PRIM_WORK_SETTING_OTHER = getString(c,
					"PRIM_WORK_SETTING_OTHER");
			objVal.PRIM_WORK_SETTING_DESC = getString(c,
					"PRIM_WORK_SETTING_DESC");
			objVal.cPROFILE_DESCRIPTION = getString(c, "cPROFILE_DESCRIPTION");
			objVal.CDO_NOT_DISTURB = getBoolean(c, "CDO_NOT_DISTURB");
			objVal.cOPT_OUT = getBoolean(c, "cOPT_OUT");
			objVal.DISPLAY_MBRCARD2 = getBoolean(c, "DISPLAY_MBRCARD2");
			objVal.DISPLAY_MBRCARD3 = getBoolean(c, "DISPLAY_MBRCARD3");
			objVal.DISPLAY_MBRCARD4 = getBoolean(c, "DISPLAY_MBRCARD4");
			objVal.DISPLAY_MBRCARD5 = getBoolean(c, "DISPLAY_MBRCARD5");
			objVal.IS_STAFF = getBoolean(c, "IS_STAFF");
			objVal.CO_ID = getString(c, "CO_ID");
			objVal.CHAPTER = getString(c, "CHAPTER");
			objVal.JOIN_URL = getString(c, "JOIN_URL");
			objVal.RENEW_URL = getString(c, "RENEW_URL");
		} catch (Exception e) {

		}
		return objVal;
	}

	public void setConnectEnabled(boolean isEnabled) {
		try {
			ContentValues objContent = new ContentValues();
			// The flag is stored as the text "true" or "false", not as 1 or 0 like isLogin.
			objContent.put("CONNECT_PROFILE", isEnabled ? "true" : "false");
			DBtracker.update(tblTable, objContent, "ID='"
					+ GetUserID() + "'", null);
			objContent.clear();
		} catch (Exception ex) {

		}
	}

	@Override
	public void SetRequiredFields() {
		// Sets isLogin, Password and ID as the required fields. Password is required here even
		// though CursorToObj never reads it.
		ReqFilds = new String[] { "isLogin", "Password", "ID" };
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

}
