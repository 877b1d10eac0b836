/*
 * Configures MainDB storage for the MORE table, keyed by ID, and maps its rows to EventMoreDetail
 * objects. Fetch returns the rows whose GROUPING matches a module value, and CursorToObj turns the
 * current row of such a cursor into an object.
 */
package com.fenvario.mobile.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.bean.EventMoreDetail;

import java.util.Arrays;

public class MoreParser extends MainDB {

	public MoreParser(Context context) {
		super(context);
	}

	/**
	 * Reads the row the cursor is on; Security is read as an int, and every other column as a
	 * string.
	 */
	public static Object CursorToObj(Cursor c) {
		EventMoreDetail eventMore = new EventMoreDetail();
		eventMore.Contents = getString(c, "Contents");
		eventMore.ID = getString(c, "ID");
		eventMore.Image = getString(c, "Image");
		eventMore.Title = getString(c, "Title");
		eventMore.URL = getString(c, "URL");
		eventMore.Security = getInt(c, "Security");
		return eventMore;
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList(new String[] { "ArrayOfDIS_APP_GET_DASHBOARD_MORE_DETAILResult", "TO_DELETE", "ROOT", "ERROR_MESSAGE", "ERROR_CODE" });
		ObjEndTag = "ITEM";
		tblTable = "MORE";
		PrimaryKey.clear();
		PrimaryKey.add("ID");
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
	}

	@Override
	public void SetRequiredFields() {
	}

	public Cursor Fetch(String Module) {
		Cursor c = null;
		try {
			// LIKE treats % and _ in Module as wildcards, and a null Module becomes the text
			// "null".
			c = DBtracker.query(tblTable, null, "GROUPING like ?", new String[] { String.valueOf(Module) }, null, null, null);
			c.moveToFirst();
		} catch (Exception e) {
			// If the query itself throws, c can still be null and is returned as is, so the caller
			// must check it and close it.
			cursorDeactivate(c);
		}
		return c;
	}

}
