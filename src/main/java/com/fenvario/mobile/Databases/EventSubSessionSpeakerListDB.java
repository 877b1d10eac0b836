/*
 * Reads the per-event table that links speakers to sub-sessions, in both directions: from a
 * session and sub-session pair to its speakers, and from a speaker id to that speaker's
 * sub-sessions. Each direction has a Cursor-returning query joined against a sibling per-event
 * table. It also has a list method that maps the rows and closes the cursor in finally, returning
 * an empty list when the query or the reading fails.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.EventSpeakers;
import com.fenvario.mobile.bean.EventSubSessions;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventSubSessionSpeakerListDB  extends MainDB {

	public EventSubSessionSpeakerListDB(Context context){
		super(context);
	}


	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList(new String[] {
		"ArrayOfDIS_APP_GET_SS_SPEAKER_LIST_SPResult","TO_DELETE","ROOT","ERROR_MESSAGE","ERROR_CODE"});
		ObjEndTag = "ITEM";
		tblTable = "SubSessionSpeakerList_"+GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		
		// SPEAKER_TYPE is one of the four key columns, so one speaker can be linked to the same
		// sub-session under more than one type.
		PrimaryKey.clear();
		PrimaryKey.add("SPEAKER_ID");
		PrimaryKey.add("SESSION");
		PrimaryKey.add("SUBSESSION");
		PrimaryKey.add("SPEAKER_TYPE");		
		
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
		ReqFilds = new String[] {"SESSION", "SUBSESSION", "FULL_NAME", "PHONE", "EMAIL"};
	}

	/**
	 * Rows are mapped by SpeakersDB.cursorToSpeaker and null results are dropped; the list keeps
	 * the query's order.
	 */
	public List<EventSpeakers> FetchSpeaker(String SESSION, String SUBSESSION) {
		List<EventSpeakers> eventSpeakersList = new ArrayList<>();
		Cursor c = FetchSpeakers(SESSION, SUBSESSION);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						EventSpeakers spk = SpeakersDB.cursorToSpeaker(c);
						if (spk != null)
							eventSpeakersList.add(spk);
					} while (c.moveToNext());
				}
			}
			catch (Exception ex) {

			}
			finally {
				cursorDeactivate(c);
			}
		}
		return eventSpeakersList;
	}
	public Cursor FetchSpeakers(String SESSION, String SUBSESSION) {
		Cursor c = null;
		try {
			// The speaker columns come back through S.*, and SPEAKER_TYPE, SESSION, SUBSESSION and
			// SORT_ORDER are added from the link row, so cursorToSpeaker sees both.
			String SpkTable = "Speaker_"+GetEventCode().replaceAll("-", "").replaceAll(" ", "");

			// ORDER BY is appended only when CommonFunctions.HasValue accepts the returned order;
			// otherwise rows come back in whatever order SQLite yields.
			String orderBy = getSortingOrder("SORT_SES_SPK", false, "S");
			// quotes are doubled so the values stay inside the SQL literals
			c = ExecuteRawQuery("select S.*,SS.SPEAKER_TYPE,SS.SESSION,SS.SUBSESSION,SS.SORT_ORDER from "+SpkTable+" S ,"+tblTable+" SS " +
					"where S.ID = SS.SPEAKER_ID and SESSION like '" +
					String.valueOf(SESSION).replace("'", "''") + "' AND SUBSESSION like '" +
					String.valueOf(SUBSESSION).replace("'", "''") + "'" + (CommonFunctions.HasValue(orderBy) ? " Order by " + orderBy : ""));
			c.moveToFirst();
		} catch (Exception ex) {
			cursorDeactivate(c);
		}
		return c;
	}

	/**
	 * Each result carries the title, both codes and the begin and end times. The join yields one
	 * row per matching link row, so a speaker linked to a sub-session under two speaker types gets
	 * that sub-session twice.
	 */
	public List<EventSubSessions> FetchSubSessions(String SPEAKER_ID) {
		List<EventSubSessions> sslist = new ArrayList<>();
		Cursor c = FetchSessions(SPEAKER_ID);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						EventSubSessions eventSS = new EventSubSessions();
						eventSS.TITLE = MainDB.getString(c, "TITLE");
						eventSS.SUBSESSION = MainDB.getString(c, "SUBSESSION");
						eventSS.SESSION = MainDB.getString(c, "SESSION");
						eventSS.BEGIN_DATE_TIME = MainDB.getDate(c, "BEGIN_DATE_TIME");
						eventSS.END_DATE_TIME = MainDB.getDate(c, "END_DATE_TIME");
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

	public Cursor FetchSessions(String SPEAKER_ID) {
		Cursor c = null;
		try {
			String SessionTable = "SubSession_"+GetEventCode().replaceAll("-", "").replaceAll(" ", "");
			// Joining on both SESSION and SUBSESSION keeps a sub-session code shared by two
			// sessions from pulling in the other session's row; results are ordered by begin then
			// end time.
			c = ExecuteRawQuery("select S.* from "+SessionTable+" S Join "+tblTable+" SS On S.SUBSESSION = SS.SUBSESSION AND S.SESSION = SS.SESSION " +
					"WHERE SPEAKER_ID like '"+String.valueOf(SPEAKER_ID).replace("'", "''")+"' ORDER BY datetime(BEGIN_DATE_TIME), datetime(END_DATE_TIME)");
			c.moveToFirst();
		} catch (Exception ex) {
			cursorDeactivate(c);
		}
		return c;
	}

}
