/*
 * Stores event tracks in a table named per event and reads them back by session or by a title
 * search. inisializeMainDB derives the table name from the current event code and sets a
 * two-column key, and the static GetTableName repeats that derivation for a given meeting code.
 * TrackFetch and Fetch return cursors already moved to the first row, and FromDatabase and
 * cursorToTrack turn rows into titles or EventTracks objects.
 */
package com.fenvario.mobile.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.bean.EventTracks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrackParser extends MainDB {

	public TrackParser(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_TRACKS_SPResult", "TO_DELETE",
				"ROOT", "ERROR_MESSAGE", "ERROR_CODE");
		ObjEndTag = "ITEM";
		// Hyphens and spaces are removed so the code forms a single identifier. For example, event
		// code "AB-12 X" gives table "Tracks_AB12X". This must stay identical to GetTableName.
		tblTable = "Tracks_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
		PrimaryKey.add("TRACK_ID");
		// The key is TRACK_ID and SESSION together, so the same track id can appear once in each
		// session.
		PrimaryKey.add("SESSION");
	}

	public static String GetTableName(String MeetingCode) {
		return "Tracks_" + MeetingCode.replaceAll("-", "").replaceAll(" ", "");
	}

	public Cursor TrackFetch(String SESSION) {
		Cursor c = null;
		try {
			// The session is bound as a parameter, and rows are ordered by the SORT_TRACKS sort
			// setting.
			c = DBtracker.query(tblTable, null, "SESSION=?",
					new String[] { SESSION }, null, null,
					getSortingOrder("SORT_TRACKS", false));
			c.moveToFirst();
			return c;

		} catch (Exception ex) {
			cursorDeactivate(c);
			// On failure the cursor is deactivated and still returned. It may be null if the query
			// itself threw.
			return c;
		}
	}

	/**
	 * Returns the TRACK_TITLE of every track in the session in sort order, or an empty list when
	 * there are none. The cursor is deactivated before returning.
	 */
	public List<String> FromDatabase(String SESSION) {
		List<String> eventTracks = new ArrayList<String>();
		Cursor c = TrackFetch(SESSION);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						eventTracks.add(TrackParser.getString(c, "TRACK_TITLE"));
					} while (c.moveToNext());
				}
			} catch (Exception e) {
			} catch (Throwable t) {
				cursorDeactivate(c);
				throw t;
			}
		}
		cursorDeactivate(c);
		return eventTracks;
	}

	public Cursor Fetch(String Search) {
		Cursor c = null;
		// escape quotes so the search text stays inside the SQL literal
		String safeSearch = Search == null ? null : Search.replace("'", "''");
		// For example, the search O'Neil becomes TRACK_TITLE LIKE '%O''Neil%', which matches any
		// title containing that text.
		String searchQuery = "TRACK_TITLE LIKE '%" + safeSearch + "%'";
		try {
			String Query =

			"SELECT DISTINCT _id, TRACK_ID, TRACK_TITLE FROM " + tblTable
					+ " WHERE " + searchQuery + " ORDER BY "
					+ getSortingOrder("SORT_TRACKS", false);

			c = ExecuteRawQuery(Query);
			c.moveToFirst();
			return c;

		} catch (Exception ex) {
			cursorDeactivate(c);
			return c;
		}
	}
	
	/**
	 * The object is created before any column is read, so a read failure returns a partly filled
	 * track rather than null.
	 */
	public static EventTracks cursorToTrack(Cursor c) {
		EventTracks track = null;
		try {
			track = new EventTracks();
			track.TRACK_ID = getString(c, "TRACK_ID");
			track.SESSION = getString(c, "SESSION");
			track.TRACK_TITLE = getString(c, "TRACK_TITLE");
			track.SORT = getString(c, "SORT");
		} catch (Exception e) {

		}
		return track;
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
