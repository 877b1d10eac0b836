/*
 * Reads one event's sub-session table and turns its rows into EventSubSessions beans, or joins it
 * against the same event's session table to list EventSessions. The table name comes from
 * inisializeMainDB. The work is split in pairs: a Cursor-returning fetch runs the query, and a
 * list or bean method walks the rows, copies columns through MainDB's getters and closes the
 * cursor in finally. Errors while reading are swallowed, so callers get an empty or partial result
 * instead of an exception.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.EventSessions;
import com.fenvario.mobile.bean.EventSubSessions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventSubSessionDB extends MainDB {

	public EventSubSessionDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList(new String[] {"ArrayOfDIS_APP_GET_SUBSESSION_DELTAResult","TO_DELETE","ROOT","ERROR_MESSAGE","ERROR_CODE"});
		ObjEndTag = "ITEM";
		// Dashes and spaces are stripped from the event code, so a code of "AB-12 X" gives the
		// table SubSession_AB12X; the sibling Session_ and Speaker_ names below are built the same
		// way.
		tblTable = "SubSession_"+GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		// Clearing first keeps a repeated initialisation from listing the key columns twice.
		PrimaryKey.clear();
		PrimaryKey.add("SESSION");
		PrimaryKey.add("SUBSESSION");
	}

	/**
	 * Returns only the title and sub-session code of each row for one session, in the order
	 * subSessionFetch sorts them; a null cursor gives an empty list, and a read error gives the
	 * rows read so far.
	 */
	public List<EventSubSessions> fromDatabase(String SESSION){
		List<EventSubSessions> sslist = new ArrayList<>();
		Cursor c = subSessionFetch(SESSION);

		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						EventSubSessions eventSS = new EventSubSessions();
						eventSS.setTitle(MainDB.getString(c, "TITLE"));
						eventSS.setSubSession(MainDB.getString(c, "SUBSESSION"));
						sslist.add(eventSS);
					} while (c.moveToNext());
				}
			}
			catch (Exception ex) {

			}
			finally {
				cursorDeactivate(c);
			}
		}
		return sslist;
	}

	/**
	 * With no matching row the bean comes back with its fields unset, never null; if several rows
	 * matched, each pass overwrites the fields, so the last row's values remain.
	 */
	public EventSubSessions fetchSubSessionDetails(String session, String subSession) {
		EventSubSessions ess = new EventSubSessions();
		Cursor c = subSessionDetailsFetch(session, subSession);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						ess.TITLE = MainDB.getString(c, "TITLE");
						ess.BEGIN_DATE_TIME = MainDB.getDate(c, "BEGIN_DATE_TIME");
						ess.END_DATE_TIME = MainDB.getDate(c, "END_DATE_TIME");
						ess.LOCATION = MainDB.getString(c, "LOCATION");
						ess.MEETING = MainDB.getString(c, "MEETING");
						ess.DESCRIPTION = MainDB.getString(c, "DESCRIPTION");
						ess.MOBILE_OPTIONS = MainDB.getString(c, "MOBILE_OPTIONS");
						ess.ABSTRACT = MainDB.getString(c, "ABSTRACT");
						ess.UD_FIELD4 = MainDB.getDouble(c, "UD_FIELD4");
						ess.FLOORMAP_NUMBER = MainDB.getString(c, "FLOORMAP_NUMBER");
					} while (c.moveToNext());
				}
			} catch (Exception ex) {

			} finally {
				cursorDeactivate(c);
			}
		}
		return ess;
	}

	/**
	 * Returns the cursor on its first row, or null if the query throws; the caller owns it and
	 * must pass it to cursorDeactivate.
	 */
	public Cursor subSessionDetailsFetch(String SESSION, String SUBSESSION) {
		Cursor c = null;
		try {
			c = DBtracker.query(tblTable, null, "SESSION=? AND SUBSESSION=?", new String[] { SESSION, SUBSESSION }, null, null, null);
			c.moveToFirst();
		} catch (Exception ex) {
			cursorDeactivate(c);
		}
		return c;
	}

	public Cursor subSessionFetch(String SESSION) {
		Cursor c = null;
		try {
			// Sorts by the parsed begin time, then by title ignoring case, so sub-sessions that
			// start together appear alphabetically.
			c = DBtracker.query(tblTable, null, "SESSION=?", new String[] {SESSION}, null, null, "datetime(BEGIN_DATE_TIME), LOWER(TITLE)");
			c.moveToFirst();
		} catch (Exception ex) {
			cursorDeactivate(c);
		}
		return c;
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
		ReqFilds = new String[] {"TITLE", "SESSION", "SUBSESSION", "BEGIN_DATE_TIME", "END_DATE_TIME", "LOCATION"};
	}

	/**
	 * Lists the Session_ rows whose SESSION appears in a sub-session row matching both arguments,
	 * ordered by begin then end time. LIKE matches ASCII letters ignoring case, a % or _ in a
	 * value acts as a wildcard, and a null argument becomes the text "null" through
	 * String.valueOf.
	 */
	public Cursor FetchSessions(String SUBSESSION, String SESSION) {
		Cursor c = null;
		try {
			String SessionTable = "Session_"+GetEventCode().replaceAll("-", "").replaceAll(" ", "");
			// quotes are doubled so the values stay inside the SQL literals
			String query = "select * from " + SessionTable + " WHERE SESSION IN(SELECT SESSION FROM " + tblTable + " WHERE SUBSESSION like '" + String.valueOf(SUBSESSION).replace("'", "''") + "' AND SESSION like '" + String.valueOf(SESSION).replace("'", "''") + "') ORDER BY datetime(BEGIN_DATE_TIME), datetime(END_DATE_TIME)";
			c = ExecuteRawQuery(query);
			c.moveToFirst();
		} catch (Exception ex) {
			ex.printStackTrace();
			cursorDeactivate(c);
		}
		return c;
	}

	public List<EventSessions> FetchSession(String SUBSESSION, String SESSION) {
		List<EventSessions> eventSessionList = new ArrayList<>();
		Cursor c = FetchSessions(SUBSESSION, SESSION);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						try {
							// A row that fails to convert is skipped on its own, so the rest of
							// the list survives.
							EventSessions eventSessions = EventSessionDB.cursorToSession(c, EventSessionDB.ReadFull);
							if (eventSessions != null) {
								eventSessionList.add(eventSessions);
							}
						} catch (Exception e) {

						}
					} while (c.moveToNext());
				}
			} catch (Exception ex) {

			} finally {
				cursorDeactivate(c);
			}
		}
		return eventSessionList;
	}
}
