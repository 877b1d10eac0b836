/*
 * Sets up the shared MainDB base for member-directory data and searches the stored members.
 * inisializeMainDB fills in the end tag, table and key that MainDB relies on, keeping any
 * ObjEndTag or tblTable already set. FetchAll reads matching rows back from that table.
 */
package com.fenvario.mobile.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

public class GetMemDirectoryDetailParser extends MainDB
{
	public GetMemDirectoryDetailParser(Context context)
	{
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_MEMBER_DIRECTORYResult", "ERROR_MESSAGE");
		if (!CommonFunctions.HasValue(ObjEndTag))
		{
			ObjEndTag = "DIS_APP_GET_MEMBER_DIRECTORYResult";
		}
		if (!CommonFunctions.HasValue(tblTable))
		{
			tblTable = "tblMembers";
		}
		// Cleared first, so repeated initialisation leaves ID as the single key column.
		PrimaryKey.clear();
		PrimaryKey.add("ID");
	}

	@Override
	public void SetRequiredFields()
	{}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent)
	{}

	public Cursor FetchAll(String Search) {
		Cursor c = null;

		// The search text is bound as an argument for each LIKE pattern
		String pattern = "%" + Search + "%";
		// All five ? marks get the same pattern: "ann" becomes "%ann%" and can match first name,
		// last name, either name order joined by a space, or the full name.
		String whereQuery = "LOWER(FIRST_NAME) LIKE ?"
				+ " OR LOWER(LAST_NAME) LIKE ?"
				+ " OR LOWER(FIRST_NAME|| ' ' ||LAST_NAME) LIKE ?"
				+ " OR LOWER(LAST_NAME|| ' ' ||FIRST_NAME) LIKE ?"
				+ " OR LOWER(FULL_NAME) LIKE ?";
		try {
			// Rows missing FULL_NAME or LAST_NAME are excluded; sortcolumn is only selected, not
			// used to order, because orderBy is null.
			c = DBtracker
					.query(tblTable, new String[]{"*", "TRIM(UPPER(LAST_NAME)) as sortcolumn"}, "(FULL_NAME is not null and FULL_NAME != '' AND LAST_NAME is not null and LAST_NAME !=  '' ) and ("
							+ whereQuery + ")", new String[]{pattern, pattern, pattern, pattern, pattern}, null, null, null);
			c.moveToFirst();
		} catch (Exception e) {
			cursorDeactivate(c);
		}
		// Can be null when the query itself threw.
		return c;
	}
}
