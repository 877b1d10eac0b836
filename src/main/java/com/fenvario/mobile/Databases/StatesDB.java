/*
 * Keeps state and province codes with their descriptions and country in the States table, and
 * converts between code and description. Each lookup runs its own query, copies out the
 * DESCRIPTION or STATE_PROVINCE column and then passes the cursor to cursorDeactivate. When no row
 * matches, the array and single-value lookups return null and the count returns 0.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

public class StatesDB extends MainDB {

	public StatesDB(Context MyContext) {
		super(MyContext);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_STATE_CODES_VW", "ROOT", "ITEM", "ERROR_MESSAGE", "ERROR_CODE");

		// An end tag that is already set is kept; ITEM is used only when CommonFunctions.HasValue
		// finds none.
		if (!CommonFunctions.HasValue(ObjEndTag)) {
			ObjEndTag = "ITEM";
		}
		tblTable = "States";
		PrimaryKey.clear();
		PrimaryKey.add("STATE_PROVINCE");

	}

	@Override
	public void SetRequiredFields() {

	}

	public String[] GetStates() {
		String[] States = null;
		try {
			Cursor c = DBtracker.query(tblTable, null, null, null, null, null, null);

			if (c != null && c.getCount() > 0) {
				// The array is sized to the row count and filled in the order the query returns
				// rows; no ORDER BY is given.
				States = new String[c.getCount()];
				int index = 0;
				c.moveToFirst();
				do {
					States[index] = getString(c, "DESCRIPTION");
					index++;

				} while (c.moveToNext());
			}
			cursorDeactivate(c);
		} catch (Exception e) {

		}

		return States;
	}

	public String[] GetStates(String Country) {
		String[] States = null;

		try {
			// The country is bound as a LIKE argument, so it matches the whole value unless the
			// caller includes % or _ wildcards.
			Cursor c = DBtracker.query(tblTable, null, "COUNTRY like ?", new String[] { Country }, null, null, null);
			if (c != null && c.getCount() > 0) {
				States = new String[c.getCount()];
				int index = 0;
				c.moveToFirst();
				do {
					States[index] = getString(c, "DESCRIPTION");
					index++;
				} while (c.moveToNext());
			}
			cursorDeactivate(c);
		} catch (Exception e) {
		}
		return States;
	}
	
	public int GetStateCount(String Country) {
		
		int Count = 0;
		try {
			Cursor c = DBtracker.query(tblTable, null, "COUNTRY like ?", new String[] { Country }, null, null, null);
			if (c != null && c.getCount() > 0) {
				// The count comes from the size of the full result of matching rows.
				Count = c.getCount();
			}
			cursorDeactivate(c);
		} catch (Exception e) {
		}
		return Count;
	}

	public String GetStateCode(String State) {
		String StateCode = null;
		try {
			// If several descriptions match, only the first row's code is returned.
			Cursor c = DBtracker.query(tblTable, null, "DESCRIPTION like ?", new String[] { State }, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				StateCode = getString(c, "STATE_PROVINCE");
			}
			cursorDeactivate(c);
		} catch (Exception e) {

		}
		return StateCode;
	}

	public String GetState(String StateCode) {
		String State = null;
		try {
			// This is the reverse of GetStateCode and also uses only the first matching row.
			Cursor c = DBtracker.query(tblTable, null, "STATE_PROVINCE like ?", new String[] { StateCode }, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				State = getString(c, "DESCRIPTION");
			}
			cursorDeactivate(c);
		} catch (Exception e) {

		}
		return State;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {

	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

}
