/*
 * Configures the shared MainDB base for the tblRosters table, keyed by ID with ITEM as the record
 * tag, and adds a substring name search over the stored rows.
 */
package com.fenvario.mobile.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.Databases.MainDB;

public class CompanyRosterParser extends MainDB {

	public CompanyRosterParser(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		tblTable = "tblRosters";
		// Clearing first keeps repeated initialisation from listing ID twice.
		PrimaryKey.clear();
		PrimaryKey.add("ID");
		ObjEndTag = "ITEM";
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
	}

	public Cursor FetchAll(String Search) {
		Cursor c = null;
		// escape quotes so the search text stays inside the SQL literals
		Search = Search == null ? null : Search.replace("'", "''");
		// Every pattern is a substring match on lowercased columns, so "ann" finds rows whose
		// first, last or full name contains it, in either name order. A null search becomes the
		// text null inside each pattern.
		String WhereQuery = "LOWER(FIRST_NAME) LIKE '%" + Search
				+ "%' OR LOWER(LAST_NAME) LIKE '%" + Search
				+ "%' OR LOWER(FIRST_NAME|| ' ' ||LAST_NAME) LIKE '%" + Search
				+ "%' OR LOWER(LAST_NAME|| ' ' ||FIRST_NAME) LIKE '%" + Search
				+ "%' OR LOWER(FULL_NAME) LIKE '%" + Search + "%'";
		try {
			// Rows lacking a FULL_NAME or LAST_NAME are excluded, and sortcolumn gives callers a
			// lowercase last name to order by.
			String Query = "select *,LOWER(LAST_NAME) AS sortcolumn from "
					+ tblTable
					+ " Where (FULL_NAME is not null and FULL_NAME != '' AND LAST_NAME is not null and LAST_NAME !=  '' ) and ("
					+ WhereQuery + ")";
			c = ExecuteRawQuery(Query);
			c.moveToFirst();
		} catch (Exception ex) {
			// On failure the cursor is deactivated but still returned, so the result may be null.
			cursorDeactivate(c);
		}

		return c;
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

	@Override
	public void SetRequiredFields() {
	}

}
