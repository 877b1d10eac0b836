/*
 * Stores the signed-in user's chat messages in a per-user SQLite table and answers questions about
 * them: unread counts by scope, conversation lists and threads, and timestamps used for paging and
 * grouping. A message whose STATUS is 'P' counts as unread and one with 'R' as read; InsertMessage
 * and MarkAsRead set these values, and every count and unread query filters on them. Rows with a
 * null RECEIVERID are counted as addressed to the current user. Each message also carries a HEADER
 * time, so a run of messages that arrive close together shares one group label. inisializeMainDB
 * fixes the table name and key that all other methods use.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.fenvario.mobile.Adapter.UserMessagesAdapter;
import com.fenvario.mobile.parser.NewEventInfoParser;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

public class MessagesDB extends MainDB {

	public MessagesDB(Context context) {
		super(context);
	}

	/**
	 * Counts unread messages for the current user across all meetings, including rows with no
	 * RECEIVERID; any failure leaves the count at 0.
	 */
	public int GetNewMessageCount() {
		Cursor c = null;
		int Count = 0;
		if (DBtracker != null) {
			try {
				String Query = "select count(*) from " + tblTable
						+ " where STATUS like 'P' and (RECEIVERID = '"
						+ GetUserID() + "' OR RECEIVERID is null)";
				c = ExecuteRawQuery(Query);
				if (c != null) {
					c.moveToFirst();
					Count = c.getInt(0);
				}
			} catch (Exception e) {

			}
		}

		cursorDeactivate(c);
		return Count;
	}

	/**
	 * With forEvent true, counts only unread messages tied to an event; MEETING != '' also drops
	 * rows whose MEETING is NULL, because SQL comparisons with NULL are never true. With false,
	 * counts only the messages matched by connectQuery.
	 */
	public int GetNewMessageCount(boolean forEvent) {
		Cursor c = null;
		int Count = 0;
		if (DBtracker != null) {
			try {
				String Query = "select Count(*) from " + tblTable
						+ " where STATUS like 'P' and  (RECEIVERID = '"
						+ GetUserID() + "' OR RECEIVERID is null)";
				if (forEvent) {
					Query += " and (MEETING != '' AND MEETING != 'DIRECTORY' AND MEETING != 'DIRECTORY_OLD')";
				} else {
					Query += connectQuery;
				}
				c = ExecuteRawQuery(Query);
				if (c != null) {
					c.moveToFirst();
					Count = c.getInt(0);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		cursorDeactivate(c);
		return Count;
	}

	/**
	 * A non-empty Meeting narrows the count to that one meeting; a null or empty Meeting falls
	 * back to the connect filter, giving the same result as GetNewMessageCount(false).
	 */
	public int GetNewMessageCount(String Meeting) {
		Cursor c = null;
		int Count = 0;
		if (DBtracker != null) {
			try {
				String Query = "select Count(*) from " + tblTable
						+ " where STATUS like 'P' and (RECEIVERID = '"
						+ GetUserID() + "' OR RECEIVERID is null)";
				if (CommonFunctions.HasValue(Meeting)) {
					Query += " and MEETING = " + sqlValue(Meeting);
				} else {
					Query += connectQuery;
				}
				c = ExecuteRawQuery(Query);
				if (c != null) {
					c.moveToFirst();
					Count = c.getInt(0);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		cursorDeactivate(c);
		return Count;
	}

	/**
	 * Counts unread messages that one sender sent to the current user, limited to the current
	 * event when an event code is set; if the query throws, the empty catch returns 0.
	 */
	public int GetUserMessageCount(String USERID) {
		Cursor c = null;
		int Count = 0;
		try {
			String Query = "select count(*) from " + tblTable
					+ " where STATUS like 'P' and RECEIVERID = " + sqlValue(GetUserID())
					+ " and SENDERID=" + sqlValue(USERID);
			if (CommonFunctions.HasValue(GetEventCode())) {
				Query += " and MEETING = " + sqlValue(GetEventCode());
			}
			c = ExecuteRawQuery(Query);
			c.moveToFirst();
			Count = c.getInt(0);
		} catch (Exception e) {

		}

		cursorDeactivate(c);
		return Count;
	}

	/**
	 * Counts unread messages across the events listed on either the past or the upcoming tab, in
	 * two queries: first the event codes, then the count restricted to them.
	 */
	public int getTabCount(boolean isPastTab) {
		Cursor c = null;
		int Count = 0;
		try {
			String MEETING_CODE = "";
			// IS_PAST may hold the text true/false or the number 1/0, so both forms are matched.
			String eventListQuery = "SELECT MEETING_CODE FROM "
					+ NewEventInfoParser.getTableName()
					+ " WHERE (IS_PAST like '" + isPastTab + "' OR IS_PAST = "
					+ ((isPastTab) ? 1 : 0) + ")"
					+ " AND DISPLAY_IN_LIST = 1";
			c = ExecuteRawQuery(eventListQuery);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					// Builds a quoted, comma-separated list; for codes E1 then E2 the loop yields
					// 'E1','E2'.
					if (CommonFunctions.HasValue(MEETING_CODE)) {
						MEETING_CODE += ",";
					}
					MEETING_CODE += sqlValue(getString(c, "MEETING_CODE"));
				} while (c.moveToNext());
			}
			// The first cursor is released and nulled so the final cursorDeactivate only touches
			// the count cursor.
			cursorDeactivate(c);
			c = null;
			String Query = "select Count(*) from "
					+ tblTable
					+ " where STATUS like 'P' and (RECEIVERID = '"
					+ GetUserID()
					+ "' OR RECEIVERID is null)";
			Query += " and MEETING IN (" + MEETING_CODE + ")";
			c = ExecuteRawQuery(Query);
			c.moveToFirst();
			Count = c.getInt(0);
		} catch (Exception e) {
		}
		cursorDeactivate(c);
		return Count;
	}

	/**
	 * Returns unread messages newest first, positioned on the first row; the caller owns the
	 * cursor and must close it, and it is null if the query failed. LIKE 'p' still matches the
	 * stored 'P' because SQLite's LIKE ignores ASCII case.
	 */
	public Cursor getUnreadMessages() {
		Cursor c = null;
		try {
			String Query = "Select DISTINCT MESSAGE_ID, FULL_NAME,MESSAGE,IS_ENCRYPTED,tm.SENT_DATE from "
					+ tblTable
					+ " tm where tm.STATUS like 'p' and (RECEIVERID = '"
					+ GetUserID() + "' OR RECEIVERID is null)";
			Query += " order by datetime(tm.SENT_DATE) DESC";

			c = ExecuteRawQuery(Query);
			c.moveToFirst();

		} catch (Exception e) {

			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Returns the highest numeric MESSAGE_ID among unread messages from one sender, or -1 when
	 * there are none (MAX yields NULL) or the query fails.
	 */
	public int getLatestUnreadMessage(String SENDER_ID) {
		try {
			String Query = "Select MAX(CAST(MESSAGE_ID as integer)) from "
					+ tblTable
					+ " tm where tm.STATUS like 'p' and (RECEIVERID = '"
					+ GetUserID() + "' OR RECEIVERID is null)";
			Query += " AND SENDERID =" + sqlValue(SENDER_ID);
			Cursor c = ExecuteRawQuery(Query);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				int MESSAGE_ID = c.isNull(0) ? -1 : c.getInt(0);
				c.close();
				return MESSAGE_ID;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Returns the whole thread with one contact, in both directions, oldest first, with the cursor
	 * left on the first row for the caller to close.
	 */
	public Cursor getMessageList(String ID) {
		Cursor c = null;
		try {
			c = DBtracker.query(tblTable, null, GetMessageQuery(ID), null,
					null, null, "datetime(SENT_DATE)");
			c.moveToFirst();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return c;
	}

	/**
	 * WHERE clause matching messages either from ID to the current user or from the current user
	 * to ID.
	 */
	private String GetMessageQuery(String ID) {
		String Query = "((RECEIVERID = " + sqlValue(GetUserID()) + " and SENDERID = "
				+ sqlValue(ID) + ") OR (SENDERID = " + sqlValue(GetUserID())
				+ " and RECEIVERID = " + sqlValue(ID) + "))";
		return Query;
	}

	/**
	 * Quotes and escapes a value as an SQL string literal; String.valueOf turns null into the text
	 * null, so a null argument is matched as that quoted word, not as SQL NULL.
	 */
	private static String sqlValue(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Sets STATUS to 'R' on every message of the conversation, sent or received, which drops them
	 * from all unread counts.
	 */
	public void MarkAsRead(String ID) {
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("STATUS", "R");
			DBtracker.update(tblTable, objContent, GetMessageQuery(ID), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any existing row with the same ID is deleted first, so inserting a known ID replaces it.
	 * isSent decides direction: a sent message is stored already read with USERID as receiver, and
	 * a received one is stored unread with USERID as sender.
	 */
	public void InsertMessage(String ID, String USERID, String Message,
			boolean isSent, String SENT_DATE, String Name, String MEETING) {
		try {
			DeleteFromId(new String[] { ID });
			ContentValues objContent = new ContentValues();
			objContent.put("STATUS", isSent ? "R" : "P");
			objContent.put("USERID", USERID);
			objContent.put("MESSAGE_ID", ID);
			objContent.put("CONNECT_NAME", Name);
			objContent.put("FULL_NAME", Name);
			objContent.put("MEETING", MEETING);
			if (isSent) {
				objContent.put("RECEIVERID", USERID);
				objContent.put("SENDERID", GetUserID());
			} else {
				objContent.put("RECEIVERID", GetUserID());
				objContent.put("SENDERID", USERID);
			}
			objContent.put("MESSAGE", Message);
			objContent.put("SENT_DATE", SENT_DATE);
			// If the new SENT_DATE is less than Headetinterval milliseconds after the
			// conversation's latest header, the message reuses that header; otherwise it starts a
			// new one. For a gap of 240000 ms the header is reused only when Headetinterval
			// exceeds 240000. The last header comes from SQLite datetime(), hence its
			// space-separated pattern, while SENT_DATE still contains the T.
			String lastHeader = GetMAXDate(USERID);
			String CurrentHeader = objContent.getAsString("SENT_DATE");
			if (CommonFunctions.HasValue(lastHeader) && CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", CurrentHeader).getTime()
					- CommonFunctions.convertStringToDate("yyyy-MM-dd HH:mm:ss", lastHeader).getTime() < UserMessagesAdapter.Headetinterval) {
				objContent.put("HEADER", lastHeader);
			} else {
				objContent.put("HEADER", CurrentHeader.replace("T", " "));
			}
			objContent.put("IS_ENCRYPTED", 0);
			DBtracker.insert(tblTable, null, objContent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets the per-user table name and makes MESSAGE_ID the only primary key; ObjEndTag is set to
	 * ITEM only if it has no value yet.
	 */
	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList(new String[] {
				"ArrayOfDIS_APP_CONNECT_GET_MSGS_SPResult",
				"ArrayOfDIS_APP_CONNECT_SEND_MSGS_SPResult", "ROOT",
				"ERROR_MESSAGE", "ERROR_CODE" });
		if (!CommonFunctions.HasValue(ObjEndTag)) {
			ObjEndTag = "ITEM";
		}
		tblTable = "tblMessages_" + GetUserID();
		PrimaryKey.clear();
		PrimaryKey.add("MESSAGE_ID");

	}

	// Filter for messages that do not belong to a specific event
	public static final String connectQuery = " and (MEETING = '' OR MEETING IS NULL OR MEETING LIKE 'DIRECTORY' OR MEETING LIKE 'DIRECTORY_OLD')";


	/**
	 * Returns the highest numeric MESSAGE_ID in any conversation of the current user; stays 0 if
	 * the query fails.
	 */
	public int GetLastID() {
		Cursor c = null;
		int Value = 0;
		try {
			String Query = "select MAX(CAST(MESSAGE_ID as integer)) from "
					+ tblTable + " where (SENDERID ='" + GetUserID()
					+ "' OR RECEIVERID = '" + GetUserID() + "')";
			c = ExecuteRawQuery(Query);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				Value = c.getInt(0);
			}
			cursorDeactivate(c);
		} catch (Exception e) {
			cursorDeactivate(c);
		}

		return Value;
	}

	/**
	 * Earliest SENT_DATE in the conversation with USERID, as SQLite datetime text, or "" if the
	 * query fails.
	 */
	public String GetMinDate(String USERID) {
		Cursor c = null;
		String Value = "";
		try {
			String Query = "select MIN(datetime(SENT_DATE)) from " + tblTable
					+ " where (SENDERID =" + sqlValue(USERID) + " AND RECEIVERID = "
					+ sqlValue(GetUserID()) + ") OR (RECEIVERID =" + sqlValue(USERID)
					+ " AND SENDERID = " + sqlValue(GetUserID()) + ")";
			c = ExecuteRawQuery(Query);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				Value = c.getString(0);
			}
			cursorDeactivate(c);
		} catch (Exception e) {
			cursorDeactivate(c);
		}

		return Value;
	}

	/**
	 * Latest HEADER in the conversation with USERID, in SQLite's space-separated datetime form;
	 * InsertMessage and InsertDefaultValues compare new messages against it.
	 */
	public String GetMAXDate(String USERID) {
		Cursor c = null;
		String Value = "";
		try {
			String Query = "select MAX(datetime(HEADER)) from " + tblTable
					+ " where (SENDERID =" + sqlValue(USERID) + " AND RECEIVERID = "
					+ sqlValue(GetUserID()) + ") OR (RECEIVERID =" + sqlValue(USERID)
					+ " AND SENDERID = " + sqlValue(GetUserID()) + ")";
			c = ExecuteRawQuery(Query);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				Value = c.getString(0);
			}
			cursorDeactivate(c);
		} catch (Exception e) {
			cursorDeactivate(c);
		}

		return Value;
	}

	/**
	 * Deletes the current user's rows that have no MESSAGE_ID.
	 */
	public void DeleteLocalSendItems() {
		try {
			String Query = "delete from " + tblTable
					+ " where (MESSAGE_ID is null OR MESSAGE_ID = '') AND (SENDERID ='"
					+ GetUserID() + "' OR RECEIVERID = '" + GetUserID() + "')";
			ExecuteQuery(Query);
		} catch (Exception e) {

		}
	}

	/**
	 * Fills derived columns on each incoming row and requires SENDERID to be present. USERID
	 * becomes the other party: with current user 7, sender 7 and receiver 12, USERID is 12, and
	 * with sender 12 it is also 12.
	 */
	@Override
	public void InsertDefaultValues(ContentValues objContent) {
		String USERID;
		if (objContent.getAsString("SENDERID").equalsIgnoreCase(GetUserID())) {
			USERID = objContent.getAsString("RECEIVERID");
		} else {
			USERID = objContent.getAsString("SENDERID");
		}
		objContent.put("USERID", USERID);
		String lastHeader = GetMAXDate(USERID);
		String sentDate = objContent.getAsString("SENT_DATE");
		String CurrentHeader = "";
		// Keeps only the first 19 characters, the date and time up to seconds, dropping any
		// fraction or zone suffix; a shorter or missing value becomes empty.
		if(CommonFunctions.HasValue(sentDate) && sentDate.length() >= 19){
			CurrentHeader = sentDate.substring(0, 19);
		}
		objContent.put("SENT_DATE", CurrentHeader);
		// Applies the same header grouping rule as InsertMessage.
		if (CommonFunctions.HasValue(lastHeader) && CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", CurrentHeader).getTime()
				- CommonFunctions.convertStringToDate("yyyy-MM-dd HH:mm:ss", lastHeader).getTime() < UserMessagesAdapter.Headetinterval) {
			objContent.put("HEADER", lastHeader);
		} else {
			objContent.put("HEADER", CurrentHeader.replace("T", " "));
		}
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

	/**
	 * Columns stored for each message row.
	 */
	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] { "MESSAGE_ID", "SENDERID", "RECEIVERID",
				"SENT_DATE", "MESSAGE", "USERID", "STATUS", "HEADER",
				"CONNECT_NAME", "FULL_NAME", "PICTURE", "MEETING",
				"IS_ENCRYPTED" };
	}

	/**
	 * Lists one row per contact, the one holding that contact's highest numeric MESSAGE_ID, whose
	 * FULL_NAME contains the search text in any letter case, newest first. Single quotes in search
	 * are doubled so they stay inside the LIKE literal.
	 */
	public Cursor getConnectMessageList(String search, boolean fromEvent) {
		search = CommonFunctions.convertStringToLowerCase(search);
		search = search.replace("'", "''");

		Cursor c = null;
		try {
			String Query = "Select DISTINCT '' as '_id', ms.FULL_NAME as sortcolumn,"
					+ " ms.FULL_NAME, ms.PICTURE,ms.USERID as ID, ms.SENT_DATE, ms.MESSAGE,"
					+ " ms.USERID, ms.STATUS, ms.MESSAGE_TYPE, ms.IS_ENCRYPTED from "
					+ tblTable + " ms ";
			Query += "WHERE (ms.SENDERID ='" + GetUserID()
					+ "' OR ms.RECEIVERID = '" + GetUserID() + "') ";
			Query += "AND ms.MESSAGE_ID in (select max(cast(MESSAGE_ID as number)) from "
					+ tblTable + " where USERID = ms.USERID) ";
			Query += "AND LOWER(ms.FULL_NAME) like '%" + search + "%' ";
	
			Query += "order by datetime(SENT_DATE) DESC";
			c = ExecuteRawQuery(Query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
}
