/*
 * Stores and reads event records in the local Events table through the MainDB base, keyed by
 * MEETING_CODE with ITEM as the record tag. InsertRecodsFromResponce(int) saves an event type in
 * Event_Type before calling the base insert, and the InsertDefaultValues hook adds that type to
 * the values it is given. This lets separate event lists share one table and be told apart by the
 * Event_Type column. Fetch and getEvents filter rows by type and search text, the meeting-code
 * lookups read one row, and cursorToObj maps a row's columns to an EventInfo.
 */
package com.fenvario.mobile.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.bean.EventInfo;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventInfoParser extends MainDB {
	/**
	 * A value of -1 means no type has been set, and while it stays -1 InsertDefaultValues adds
	 * nothing.
	 */
	int Event_Type = -1;

	public EventInfoParser(Context Context) {
		super(Context);
	}

	@Override
	public void inisializeMainDB() {
		// Names of the response's wrapper and error elements, given to the base class along with
		// the record tag and key.
		ExceptionFields = Arrays.asList(new String[] {
				"ArrayOfDIS_APP_PAST_CURRENT_FUTURE_EVENTS_SPResult", "ROOT",
				"ERROR_MESSAGE", "ERROR_CODE" });
		ObjEndTag = "ITEM";
		tblTable = "Events";
		PrimaryKey.clear();
		PrimaryKey.add("MEETING_CODE");
	}

	public int InsertRecodsFromResponce(int Event_Type) {
		this.Event_Type = Event_Type;
		return InsertRecodsFromResponce();
	}

	public void DeleteEvents(int Event_Type) {
		try {
			// Removes every stored row of one event type, and any failure is ignored.
			DBtracker.delete(tblTable, "Event_Type=" + Event_Type, null);
		} catch (Exception ex) {

		}
	}

	public Cursor Fetch(String EventType, String Search) {
		Cursor c = null;
		try {
			String s = CommonFunctions.convertStringToLowerCase(Search)
					.replace("'", "''");
			// EventType is written as a quoted literal, so a type of 2 gives Event_Type='2'. The
			// lowercased search text is matched against LOWER(TITLE) and against BEGIN_DATE as
			// stored text.
			c = DBtracker.query(tblTable, null, "Event_Type='" + EventType
					+ "' and (LOWER(TITLE) like '%" + s
					+ "%' OR BEGIN_DATE like '%" + s + "%')",
					null,null,null,null);
			c.moveToFirst();
		} catch (Exception ex) {
			cursorDeactivate(c);
		}

		return c;
	}

	public List<EventInfo> getEvents(String EventType, String Search) {
		List<EventInfo> objArr = new ArrayList<EventInfo>();

		// Fetch returns null when the query fails before a cursor exists, which is why the null
		// check follows.
		Cursor c = Fetch(EventType, Search);

		try {
			if(c != null)
			if (c.getCount() > 0) {
				// Fetch already moved the cursor, and moving to the first row again makes the
				// do-while start at the first row.
				c.moveToFirst();
				do {
					EventInfo obj = cursorToObj(c);
					if (obj != null) {
						objArr.add(obj);
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			// The cursor is released in every case, so callers only ever receive plain EventInfo
			// objects.
			cursorDeactivate(c);
		}
		return objArr;
	}

	public EventInfo getEventFromMeetingCode(String MeetingCode) {
		EventInfo obj = null;
		Cursor c = null;
		try {
			// Only the first matching row is read; the result is null when no row matches or the
			// query fails.
			c = DBtracker.query(tblTable, null, "MEETING_CODE=?", new String[] { MeetingCode }, null, null, null);
			if(c!=null){
				if (c.getCount() > 0) {
					c.moveToFirst();
					obj = cursorToObj(c);
				} 
			}
		} catch (Exception e) {
		} finally {
			cursorDeactivate(c);
		}
		return obj;
	}

	/**
	 * Static, so it needs no instance. It reads each column by name through the base helpers and
	 * converts date, flag and number columns into typed fields.
	 */
	public static EventInfo cursorToObj(Cursor c) {
		EventInfo obj = new EventInfo();

		obj.MEETING_CODE = getString(c, "MEETING_CODE");
		obj.Event_Type = getInt(c, "Event_Type");
		obj.TITLE = getString(c, "TITLE");
		obj.DESCRIPTION = getString(c, "DESCRIPTION");
		obj.BEGIN_DATE = getDate(c, "BEGIN_DATE");
		obj.END_DATE = getDate(c, "END_DATE");
		obj.ADDRESS_1 = getString(c, "ADDRESS_1");
		obj.ADDRESS_2 = getString(c, "ADDRESS_2");
		obj.CITY = getString(c, "CITY");
		obj.STATE_PROVINCE = getString(c, "STATE_PROVINCE");
		obj.ZIP = getString(c, "ZIP");
		obj.COUNTRY = getString(c, "COUNTRY");
		obj.MEET_IMAGE = getString(c, "MEET_IMAGE");
		obj.MEET_LOGO = getString(c, "MEET_LOGO");
		obj.MOBILE_OPTIONS = getString(c, "MOBILE_OPTIONS");
		obj.CATEGORY_TEXT = getString(c, "CATEGORY_TEXT");
		obj.CATEGORY_IMAGE = getString(c, "CATEGORY_IMAGE");
		obj.CATEGORY_VISIBILITY = getBoolean(c, "CATEGORY_VISIBILITY");
		obj.IS_DEFAULT = getBoolean(c, "IS_DEFAULT");
		obj.IS_REG = getBoolean(c, "IS_REG");
		obj.EXB_MAP = getString(c, "EXB_MAP");
		obj.MEET_FILE1 = getString(c, "MEET_FILE1");
		obj.MEET_FILE2 = getString(c, "MEET_FILE2");
		obj.MEET_MAP = getString(c, "MEET_MAP");
		obj.MEET_TAG = getString(c, "MEET_TAG");
		obj.MEETING_URL = getString(c, "MEETING_URL");
		obj.EVALUATION_URL = getString(c, "EVALUATION_URL");
		obj.MY_SESSION_LOGIN = getBoolean(c, "MY_SESSION_LOGIN");
		obj.REG_DATE = getDate(c, "REG_DATE");
		obj.DISPLAY_SESSIONS = getBoolean(c, "DISPLAY_SESSIONS");
		obj.DISPLAY_SPEAKERS = getBoolean(c, "DISPLAY_SPEAKERS");
		obj.DISPLAY_EXBS = getBoolean(c, "DISPLAY_EXBS");
		obj.DISPLAY_CONNECT = getBoolean(c, "DISPLAY_CONNECT");
		obj.SORT_SPKRS = getString(c, "SORT_SPKRS");
		obj.SORT_EXBS = getString(c, "SORT_EXBS");
		obj.SORT_ATTENDEES = getString(c, "SORT_ATTENDEES");
		obj.SORT_TRACKS = getString(c, "SORT_TRACKS");
		obj.EVENT_COLOR = getString(c, "EVENT_COLOR");
		obj.FOOTER_COLOR = getString(c, "FOOTER_COLOR");
		obj.IMAGE_COLOR = getString(c, "IMAGE_COLOR");
		obj.FULL_BANNER_PORT = getString(c, "FULL_BANNER_PORT");
		obj.FULL_BANNER_LAND = getString(c, "FULL_BANNER_LAND");
		obj.FULL_BANNER_SQUARE = getString(c, "FULL_BANNER_SQUARE");
		obj.POLL_SURVEY_ID = getInt(c, "POLL_SURVEY_ID");
		return obj;
	}

	/**
	 * Field names a flag column such as DISPLAY_SESSIONS. The result is false when the meeting is
	 * missing or the lookup fails.
	 */
	public boolean isVisible(String MEETING_CODE, String Field) {
		boolean IsVisible = false;
		Cursor c = null;
		try {
			c = DBtracker.query(tblTable, null, "MEETING_CODE=?",
					new String[] { MEETING_CODE }, null, null, null);
			if(c!=null){
				if (c.getCount() > 0) {
					c.moveToFirst();
					IsVisible = getBoolean(c, Field);
				}
			}
		} catch (Exception e) {
		} finally {
			cursorDeactivate(c);
		}
		return IsVisible;
	}

	/**
	 * Returns a text column such as SORT_EXBS for one meeting, or "" when the meeting is missing,
	 * HasValue rejects the column's value, or the lookup fails.
	 */
	public String getString(String MEETING_CODE, String Field) {
		String SortExhibitor = "";
		Cursor c = null;
		try {
			c = DBtracker.query(tblTable, null, "MEETING_CODE=?",
					new String[] { MEETING_CODE }, null, null, null);
			if(c!=null){
				if (c.getCount() > 0) {
					c.moveToFirst();
					String SortEx = getString(c, Field);
					if (CommonFunctions.HasValue(SortEx)) {
						SortExhibitor = getString(c, Field);
					}
				}
			}
		} catch (Exception ex) {

		}

		// When the query threw before c was assigned, cursorDeactivate is called with null.
		cursorDeactivate(c);
		return SortExhibitor;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
		// A type is written only after InsertRecodsFromResponce(int) has set one; otherwise the
		// values are left unchanged.
		if (Event_Type != -1)
			objContent.put("Event_Type", Event_Type);
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

	@Override
	public void SetRequiredFields() {
		// Names the key column and the type column as the base class's required fields.
		ReqFilds = new String[] { "MEETING_CODE", "Event_Type" };
	}

}
