/*
 * Records QR codes scanned in a module, one row per scan, in the UserScanedQRCode table. Every
 * read, update and delete is limited by SCANNER_ID from GetUserID and ITEM_CODE from GetEventCode
 * as well as the module, so these calls only reach the current user's rows for the current event.
 * Insert stores a scan without UD_FIELD1. Update later sets UD_FIELD1 on the matching scan. Delete
 * removes one scan and DeleteLoggedInQRCode removes all of a module's scans.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.UserQrCodes;

import java.util.ArrayList;
import java.util.List;

public class UserScanedQRCode extends MainDB {

	public UserScanedQRCode(Context MyContext) {
		super(MyContext);

	}

	@Override
	public void inisializeMainDB() {
		tblTable = "UserScanedQRCode";
		ObjEndTag = "ITEM";
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "SCANNER_ID", "MODULE", "ITEM_CODE", "QR_TEXT", "GMT_DATE", "UD_FIELD1", "SUB_CODE" };
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {

	}

	public int GetCount(String Module) {
		int Data = 0;
		try {
			// count(*) gives a cursor with a single row whose first column holds the total.
			Cursor c = DBtracker.query(tblTable, new String[] { "count(*)" }, "MODULE = ? and SCANNER_ID = ? and ITEM_CODE = ?",
					new String[] { Module, GetUserID(), GetEventCode() }, null, null, null);
			c.moveToFirst();
			if (c != null) {
				Data = c.getInt(0);
			}
			cursorDeactivate(c);
		} catch (Exception e) {

		}
		return Data;
	}

	public List<UserQrCodes> getQRScanned(String Module) {
		List<UserQrCodes> qr = new ArrayList<UserQrCodes>();
		try {
			Cursor c = DBtracker.query(tblTable, null, "MODULE = ? and SCANNER_ID = ? and ITEM_CODE = ?",
					new String[] { Module, GetUserID(), GetEventCode() }, null, null, null);
			// moveToFirst returns false on an empty result, which skips the loop and leaves the
			// list empty.
			if (c.moveToFirst()) {
			do {
				UserQrCodes obj = new UserQrCodes();
				obj.GMT_DATE = MainDB.getString(c, "GMT_DATE");
				obj.Module = MainDB.getString(c, "MODULE");
				obj.QR_TEXT = MainDB.getString(c, "QR_TEXT");
				obj.ITEM_CODE = MainDB.getString(c, "ITEM_CODE");
				obj.UD_FIELD1 = MainDB.getString(c, "UD_FIELD1");
				obj.SCANNER_ID = MainDB.getString(c, "SCANNER_ID");
				obj.SUB_CODE = MainDB.getString(c, "SUB_CODE");

				qr.add(obj);
			} while (c.moveToNext());
			}
			cursorDeactivate(c);
		} catch (Exception e) {

		}

		return qr;
	}

	/**
	 * Returns 1 once the insert call completes without throwing and 0 if it throws.
	 */
	public int Insert(String QR_TEXT, String Module, String GMT_DATE, String SUB_CODE) {
		int Value = 0;
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("SCANNER_ID", GetUserID());
			objContent.put("MODULE", Module);
			objContent.put("ITEM_CODE", GetEventCode());
			objContent.put("QR_TEXT", QR_TEXT);
			objContent.put("GMT_DATE", GMT_DATE);
			objContent.put("SUB_CODE", SUB_CODE);
			DBtracker.insert(tblTable, null, objContent);
			objContent.clear();
			Value = 1;
		} catch (Exception e) {

		}
		return Value;
	}

	public void Update(String QR_TEXT, String Module, String GMT_DATE, String UD_FIELD1, String SUB_CODE) {
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("UD_FIELD1", UD_FIELD1);
			// The where clause repeats every scan value used by Insert, so QR_TEXT, Module,
			// GMT_DATE and SUB_CODE must be passed exactly as they were inserted. Identical
			// duplicate rows are all updated.
			DBtracker.update(tblTable, objContent, "SCANNER_ID = ? and QR_TEXT = ? and MODULE = ? and ITEM_CODE = ? and GMT_DATE = ? and SUB_CODE = ?",
					new String[] { GetUserID(), QR_TEXT, Module, GetEventCode(), GMT_DATE, SUB_CODE });
		} catch (Exception e) {

		}
	}

	public void Delete(String QR_TEXT, String Module, String GMT_DATE, String SUB_CODE) {
		try {
			// Removes every row that matches all six values, so exact duplicates of a scan are
			// deleted together.
			DBtracker.delete(tblTable, "SCANNER_ID = ? and QR_TEXT = ? and MODULE = ? and ITEM_CODE = ? and GMT_DATE = ? and SUB_CODE = ?",
					new String[] { GetUserID(), QR_TEXT, Module, GetEventCode(), GMT_DATE, SUB_CODE });
		} catch (Exception e) {
		}
	}

	public void DeleteLoggedInQRCode(String Module) {
		try {
			// Drops all of the current user's scans for Module in the current event.
			DBtracker.delete(tblTable, "SCANNER_ID = ? and MODULE = ? and ITEM_CODE = ?",
					new String[] { GetUserID(), Module, GetEventCode() });
		} catch (Exception e) {
		}
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

}
