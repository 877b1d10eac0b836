/*
 * Stores and reads event speakers in a table of their own for each event, whose name is built from
 * the current event code. Each row becomes an EventSpeakers bean through cursorToSpeaker.
 * FetchSpeaker, sortSpeaker and FromDatabase read their rows, map them with cursorToSpeaker and
 * pass the cursor to cursorDeactivate in a finally block. Fetch instead hands its cursor to the
 * caller, who must release it. sortSpeaker and Fetch both take their order from the inherited
 * SORT_SPKRS sort settings.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.EventSpeakers;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpeakersDB extends MainDB {

	public SpeakersDB(Context MyContext) {
		super(MyContext);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_SPEAKER_INFO_SPResult", "TO_DELETE", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");
		ObjEndTag = "ITEM";
		// The table name is fixed at this point, so GetEventCode must already return the current
		// event. Hyphens and spaces are stripped, so event code "AB-12 X" gives table
		// Speaker_AB12X.
		tblTable = "Speaker_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
		PrimaryKey.add("ID");
	}

	@Override
	public void SetRequiredFields() {
		
	}

	//get speaker using speakerId
	public EventSpeakers FetchSpeaker(String ID) {
		// Stays null when no row matches, so callers must check the result.
		EventSpeakers speaker = null;
		Cursor c = FetchFromID(ID);
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				speaker = cursorToSpeaker(c);
			}
		} catch (Exception e) {

		} finally {
			cursorDeactivate(c);
		}
		return speaker;
	}

	//split a comma separated ID list into single values
	private static String[] splitIds(String ids) {
		// Null or blank input yields no IDs, so sortSpeaker builds an IN list with no
		// placeholders.
		if (ids == null || ids.trim().length() == 0) {
			return new String[0];
		}
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
			// Each trimmed part wrapped in single quotes is unwrapped and its doubled quotes are
			// collapsed: "'O''Neil'" becomes "O'Neil". "12" and a lone "'" are kept as they are,
			// because the second needs at least two characters to be unwrapped.
			if (p.length() >= 2 && p.startsWith("'") && p.endsWith("'")) {
				p = p.substring(1, p.length() - 1).replace("''", "'");
			}
			parts[i] = p;
		}
		return parts;
	}

	//get sorted speakerList using others ID's
	public List<EventSpeakers> sortSpeaker(String othersId) {
		List<EventSpeakers> es = new ArrayList<EventSpeakers>();
		String[] ids = splitIds(othersId);
		StringBuilder placeholders = new StringBuilder();
		// One ? per ID, comma separated, so three IDs give "?,?,?"; the IDs are bound as selection
		// arguments in the same order.
		for (int i = 0; i < ids.length; i++) {
			placeholders.append(i == 0 ? "?" : ",?");
		}
		// Rows come back in SORT_SPKRS order, not in the order the IDs appear in othersId.
		Cursor c = DBtracker.query(tblTable, null, "ID IN (" + placeholders + ")", ids, null, null,
				getSortingOrder("SORT_SPKRS", false));
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					EventSpeakers speaker = cursorToSpeaker(c);
					if (speaker != null)
						es.add(speaker);
				} while (c.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			cursorDeactivate(c);
		}
		return es;
	}

	//get speakers using search string
	public Cursor Fetch(String Search) {
		Cursor c = null;
		if (Search == null) {
			Search = "";
		}
		// escape quotes so the search text stays inside the SQL literal
		Search = Search.replace("'", "''");

		String SortField = "SORT_SPKRS";
		String q = "";
		// When a first sort column is configured, rows with an empty value in it are left out.
		// This condition is written first so that the name match after it is joined with AND.
		if (CommonFunctions.HasValue(getFirstSortColumn(SortField))) {
			q += getFirstSortColumn(SortField) + " != '' AND ";
		}
		// Five patterns cover first name, last name, both name orders joined by a space, and
		// FULL_NAME. For example "ann smi" matches FIRST_NAME Ann with LAST_NAME Smith through
		// LOWER(FIRST_NAME || ' ' || LAST_NAME) = "ann smith".
		q += "(LOWER(FIRST_NAME) LIKE '%" + Search + "%' OR LOWER(LAST_NAME) LIKE '%" + Search + "%' OR LOWER(FIRST_NAME|| ' ' ||LAST_NAME) LIKE '%" + Search + "%' OR LOWER(LAST_NAME|| ' ' ||FIRST_NAME) LIKE '%" + Search + "%' OR LOWER(FULL_NAME) LIKE '%" + Search + "%')";
		try {
			// Adds the lowercased sort expression as sortcolumn next to all columns. The cursor is
			// moved to its first row before it is returned.
			c = DBtracker.query(tblTable, new String[] { "*", "LOWER(" + getSortingOrder(SortField, true) + ") as sortcolumn" }, q, null, null, null, getSortingOrder(SortField, false));
			c.moveToFirst();
			return c;
		} catch (Exception e) {
			cursorDeactivate(c);
		}
		return c;
	}

	//get all speakers
	public List<EventSpeakers> FromDatabase() {
		List<EventSpeakers> SpeakerList = new ArrayList<EventSpeakers>();
		// The no-argument Fetch is inherited from MainDB; it is not the search overload in this
		// class.
		Cursor c = Fetch();
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					EventSpeakers speaker = cursorToSpeaker(c);
					SpeakerList.add(speaker);
				} while (c.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			cursorDeactivate(c);
		}

		return SpeakerList;
	}

	//transform speaker DB to speaker object
	public static EventSpeakers cursorToSpeaker(Cursor c1) {
		// Reads only the current row, so the caller must position the cursor first. If a read
		// fails partway, the bean is returned with the fields read so far.
		EventSpeakers s = null;
		try {
			s = new EventSpeakers();
			s.MEETING_CONF = getString(c1, "MEETING_CONF");
			s.ID = getString(c1, "ID");
			s.FIRST_NAME = getString(c1, "FIRST_NAME");
			s.LAST_NAME = getString(c1, "LAST_NAME");
			s.FULL_NAME = getString(c1, "FULL_NAME");
			s.EMAIL = getString(c1, "EMAIL");
			s.WORK_PHONE = getString(c1, "WORK_PHONE");
			s.COMPANY = getString(c1, "COMPANY");
			s.TITLE = getString(c1, "TITLE");
			s.DESIGNATION = getString(c1, "DESIGNATION");
			s.BIOGRAPHY = getString(c1, "BIOGRAPHY");
			s.SPEAKER_IMAGE = getString(c1, "SPEAKER_IMAGE");
			s.CITY = getString(c1, "CITY");
			s.STATE_PROVINCE = getString(c1, "STATE_PROVINCE");
			s.SPEAKER_TYPE = getString(c1, "SPEAKER_TYPE");
			s.FULLADDRESS_1 = getString(c1, "FULLADDRESS_1");
			s.FULLADDRESS_2 = getString(c1, "FULLADDRESS_2");
			s.URL = getString(c1, "URL");
		} catch (Exception ex) {

		}
		return s;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {

	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
