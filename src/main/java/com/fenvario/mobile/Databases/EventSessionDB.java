/*
 * Stores and queries one event's session table, building raw SQL that joins the user's
 * saved-session table, the notes table, the track table and the sub-session table only when those
 * tables exist (and, for most queries, hold rows). Search text is lower-cased and its single
 * quotes doubled before being spliced into LIKE patterns, and GetSearchQuery supplies the shared
 * title, description, location, sub-session and notes conditions that the list queries wrap in
 * parentheses. Query methods return cursors or map rows through cursorToSession at one of three
 * detail levels. SessionInsert adds a locally created session and registers it in the
 * saved-session table. InsertDefaultValues marks imported rows as not locally created, which the
 * list filters depend on.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.bean.EventSessions;
import com.fenvario.mobile.parser.TrackParser;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/*****************************************************************
 EventSessionDB is a class extend with MainDB to insert, update and get Records from local tablet EventsSessions.
 *****************************************************************/

public class EventSessionDB extends MainDB {
    /**
     * Detail-level codes for cursorToSession: ReadFull reads every mapped column, ReadForList
     * skips the block from IS_DEFAULT to POLL_URL, and ReadForCheckbox reads only SESSION and four
     * flags.
     */
    public static int ReadFull = 0;
    public static int ReadForList = 1;
    public static int ReadForCheckbox = 2;

    public EventSessionDB(Context context) {
        super(context);
    }

    /**
     * Sets the table name, key and parser settings that MainDB works with; it must run before any
     * query here because tblTable is read by every method.
     */
    @Override
    public void inisializeMainDB() {
        // Exception Fields in Which middle nodes exists
        ExceptionFields = Arrays.asList(new String[]{"ArrayOfDIS_APP_GET_SESSION_LIST_GENERAL_DELTA_SPResult", "TO_DELETE", "ROOT", "ERROR_MESSAGE", "ERROR_CODE"});
        ObjEndTag = "ITEM";
        // The table name is the event code with hyphens and spaces removed, so event code "AB-12
        // X" gives "Session_AB12X"; GetSearchQuery derives the sub-session table name the same
        // way.
        tblTable = "Session_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
        // Clearing first keeps SESSION as the single key entry even when initialisation runs more
        // than once.
        PrimaryKey.clear();
        PrimaryKey.add("SESSION");
    }

    /**
     * Returns matching imported sessions for the general list, adding saved-session flags and the
     * user's note when those tables have rows, with noted sessions ordered first.
     */
    public Cursor FetchNoteSort(String Search, boolean isMySessionTab) {
        Search = CommonFunctions.convertStringToLowerCase(Search);
        Search = Search.replace("'", "''");

        Cursor c = null;
        try {
            // Each join is added only when its table exists and is non-empty, so the SQL never
            // names a missing table and the extra columns appear only when joined.
            boolean MySessionExists = (Table_exists(MySessionDB.GetTableName(GetEventCode())) && MySessionDB.GetRecordsCount(MySessionDB.GetTableName(GetEventCode()), context) > 0);
            boolean isNoteTableExists = (Table_exists(NotesDB.GetTableName(GetEventCode())) && NotesDB.GetRecordsCount(NotesDB.GetTableName(GetEventCode()), context) > 0);

            String Query = "select ts.*";

            if (MySessionExists) {
                Query += ",ms.User_ID,ms.isFromServer,ms.isInMySession";
            }

            //for notes record for session
            if (isNoteTableExists) {
                Query += ",tn.Notes";
            }

            Query += ",datetime(ts.BEGIN_DATE_TIME) as sortdate,LOWER(ts.TITLE) as LT from " + this.tblTable + " ts";

            if (MySessionExists) {
                // A left join keeps sessions the user has not saved; the subquery limits
                // saved-session rows to the current user or to rows with a null or empty User_ID.
                Query += " left join (select * from " + MySessionDB.GetTableName(GetEventCode()) + " where (User_ID like '" + GetUserID() + "' OR User_ID is NULL OR User_ID = ''";
                Query += ")) ms on ts.SESSION =  ms.SESSION";
            }


            //for notes record for session
            if (isNoteTableExists) {
                // Only notes of type S written by the current user attach to a session, matched on
                // the note ID equal to the session key.
                Query += " left join " + NotesDB.GetTableName(GetEventCode()) + " tn on tn.ID = ts.SESSION and Type like 'S' and UserID like '" + GetUserID() + "'";
            }

            Query += " where";
            Query += " (ts.SESSION like '%" + Search + "%'";

            Query += " OR " + GetSearchQuery(Search, isMySessionTab);
            // Drops locally created sessions and any session without a begin time, so every
            // returned row has a value for sortdate.
            Query += ") and isLocalyCreated='0' and BEGIN_DATE_TIME is NOT NULL and BEGIN_DATE_TIME != ''";
            Query += " order by ";

            //for notes record for session
            if (isNoteTableExists) {
                // The CASE yields 0 when a note is present and 1 when it is null or empty, so
                // sessions with notes sort ahead of the rest before date and title ordering.
                Query += "case when ifNULL (tn.Notes,'') = '' then 1 else 0 end,";
            }

            Query += "sortdate, LT";

            c = ExecuteRawQuery(Query);
            // The returned cursor is already on its first row; on an exception the cursor goes
            // through cursorDeactivate and that same reference is returned.
            if (c != null)
                c.moveToFirst();
        } catch (Exception ex) {
            cursorDeactivate(c);
        }
        return c;
    }

    /**
     * Variant for the My Sessions tab: the saved-session table is joined when it merely exists,
     * and the join is inner, so only sessions with a saved-session row for this user survive.
     */
    public Cursor FetchNoteSortForMySession(String Search, boolean isMySessionTab) {
        Search = CommonFunctions.convertStringToLowerCase(Search);
        Search = Search.replace("'", "''");

        Cursor c = null;
        try {
            boolean MySessionExists = Table_exists(MySessionDB.GetTableName(GetEventCode()));
            // Notes still need rows as well as the table, matching FetchNoteSort.
            boolean isNoteTableExists = (Table_exists(NotesDB.GetTableName(GetEventCode())) && NotesDB.GetRecordsCount(NotesDB.GetTableName(GetEventCode()), context) > 0);
            String Query = "select ts.*";

            if (MySessionExists) {
                Query += ",ms.User_ID,ms.isFromServer,ms.isInMySession";
            }

            if (isNoteTableExists) {
                Query += ",tn.Notes as Notes";
            }

            Query += ",datetime(ts.BEGIN_DATE_TIME) as sortdate,LOWER(ts.TITLE) as LT from " + this.tblTable + " ts";

            if (MySessionExists) {
                // Inner join instead of left join, so sessions missing from the saved-session
                // table are dropped rather than returned with null flags.
                Query += " inner join (select * from " + MySessionDB.GetTableName(GetEventCode()) + " where (User_ID like '" + GetUserID() + "' OR User_ID is NULL OR User_ID = ''";
                Query += ")) ms on ts.SESSION =  ms.SESSION";
            }

            if (isNoteTableExists) {
                Query += " left join " + NotesDB.GetTableName(GetEventCode()) + " tn on tn.ID = ts.SESSION and Type like 'S' and UserID like '" + GetUserID() + "'";
            }

            Query += " where";
            Query += " (ts.SESSION like '%" + Search + "%'";

            Query += " OR " + GetSearchQuery(Search, isMySessionTab);
            // Filters on isInMySession='1' instead of isLocalyCreated, so sessions created locally
            // through SessionInsert appear here even though the general list hides them.
            Query += ") and ms.isInMySession='1' and BEGIN_DATE_TIME is NOT NULL and BEGIN_DATE_TIME != ''";
            Query += " order by ";

            if (isNoteTableExists) {
                Query += "case when ifNULL (tn.Notes,'') = '' then 1 else 0 end,";
            }
            Query += "sortdate, LT";

            c = ExecuteRawQuery(Query);
            if (c != null)
                c.moveToFirst();
        } catch (Exception ex) {
            cursorDeactivate(c);
        }
        return c;
    }

    /**
     * Returns sessions grouped by track: sessions linked to tracks carry the track title as
     * Track_Head, and sessions in no track carry 'zzz' so they sort after the titled groups.
     */
    public Cursor FetchTrackSort(String Search, boolean isMySessionTab) {
        // TO Convert String in lowercase TO MatchString
        Search = CommonFunctions.convertStringToLowerCase(Search);
        // Escape single quotes so that offline search works
        Search = Search.replace("'", "''");
        Cursor c = null;

        try {
            String Query = "";
            boolean TracksExists = Table_exists(TrackParser.GetTableName(GetEventCode()))
                    && TrackParser.GetRecordsCount(TrackParser.GetTableName(GetEventCode()), context) > 0;
            boolean MySessionExists = Table_exists(MySessionDB.GetTableName(GetEventCode()))
                    && MySessionDB.GetRecordsCount(MySessionDB.GetTableName(GetEventCode()), context) > 0;

            // Columns holds the saved-session column list followed by the FROM clause, which
            // GetTrackQuery splices right after its Track_Head column.
            String Columns = GetMySessionColumns(MySessionExists);
            Columns += ",datetime(BEGIN_DATE_TIME) as sortdate,LOWER(TITLE) as LT From " + this.tblTable + " ts";

            // With no track rows the single select uses 'zzz' for every session and no union is
            // built.
            Query += GetTrackQuery(MySessionExists, TracksExists, Columns, Search, isMySessionTab);
            if (TracksExists) {
                Query += " Union ";
                // The second select repeats the same joins and filters without the track join to
                // pick up sessions outside any track.
                Query += GetTrackQuery(MySessionExists, false, Columns, Search, isMySessionTab);
                // Appended after the second select's WHERE clause, this restricts it to sessions
                // absent from the track table, so a tracked session is not listed again under
                // 'zzz'.
                Query += " And ts.SESSION Not In(select DISTINCT SESSION from " + TrackParser.GetTableName(GetEventCode()) + " Order by SESSION)"
                        + " and isLocalyCreated='0'";
            }

            // ORDER BY after a UNION applies to the combined result, sorting by track title, then
            // begin time, then lower-cased title.
            Query += " order by Track_Head,sortdate,LT";
            c = ExecuteRawQuery(Query);
            if (c != null)
                c.moveToFirst();
        } catch (Exception ex) {
            cursorDeactivate(c);
        }
        return c;
    }

    /**
     * Builds a list of saved-session columns prefixed with "ms." so they can follow ts.* in a
     * SELECT; the result starts with a comma, or is empty when MySessionExists is false.
     */
    private String GetMySessionColumns(boolean MySessionExists) {
        String Columns = "";
        if (MySessionExists) {
            Cursor c = null;
            try {
                // The always-false condition 1=2 returns no rows but still exposes the table's
                // column names through the cursor.
                c = ExecuteRawQuery("select * from " + MySessionDB.GetTableName(GetEventCode()) + " where 1=2");
                Columns += ",";
                c.moveToFirst();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // SESSION, _id and Notes are skipped because the session table's ts.* already
                    // supplies those names; for columns _id, SESSION, User_ID and isInMySession
                    // the result is ",ms.User_ID,ms.isInMySession".
                    if (!c.getColumnName(i).equals("SESSION") && !c.getColumnName(i).equals("_id") && !c.getColumnName(i).equals("Notes"))
                        Columns += "ms." + c.getColumnName(i) + ",";
                }
                // Removes the trailing comma left by the loop.
                if (CommonFunctions.HasValue(Columns))
                    Columns = Columns.substring(0, Columns.length() - 1);
                c.close();
            } catch (Exception ex) {
                cursorDeactivate(c);
            }
        }
        return Columns;
    }

    /**
     * Builds one SELECT of the track union; Columns must already end with the FROM clause and
     * alias ts, and the WHERE clause is left open so FetchTrackSort can append further AND
     * conditions.
     */
    public String GetTrackQuery(boolean MySessionExists, boolean ForTrack, String Columns, String Search, boolean isMySessionTab) {
        String Query = "";

        // Track rows take their head from TRACK_TITLE; the non-track half uses the constant 'zzz',
        // which sorts after typical titles.
        Query += "select ts.*, " + (ForTrack ? "TRACK_TITLE" : "'zzz'") + " as Track_Head";
        Query += Columns;

        if (MySessionExists) {
            Query += " left join (select * from " + MySessionDB.GetTableName(GetEventCode()) + " where (User_ID like '" + GetUserID() + "' OR User_ID is NULL OR User_ID = ''";
            Query += ")) ms on ts.SESSION =  ms.SESSION";
        }

        if (ForTrack)
            Query += " join " + TrackParser.GetTableName(GetEventCode()) + " tr on tr.SESSION = ts.SESSION";
        Query += " where (" + GetSearchQuery(Search, isMySessionTab);
        // Track_Head is searched too; in the non-track half it is 'zzz', so a search such as "zz"
        // matches every session outside a track.
        Query += " OR LOWER(Track_Head) like '%" + Search + "%') and isLocalyCreated='0' and BEGIN_DATE_TIME is NOT NULL and BEGIN_DATE_TIME != ''";

        return Query;
    }

    /**
     * Returns an OR chain without outer parentheses; Search must already be lower-cased with
     * quotes doubled, as each caller does.
     */
    public String GetSearchQuery(String Search, boolean isMySessionTab) {
        String Query = "";

        Query += "LOWER(TITLE) like '%" + Search + "%'";
        if (field_exists("DESCRIPTION"))
            Query += " OR LOWER(DESCRIPTION) like '%" + Search + "%'";
        Query += " OR LOWER(LOCATION) like '%" + Search + "%'";

        // Condition to Search in session and subsession
        String Subsession = "SubSession_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
        // Matches a session when any of its sub-sessions has a matching title or, when that column
        // exists, a matching description.
        if (Table_exists(Subsession)) {
            Query += " OR EXISTS(select 1 from SubSession_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "") + " where SESSION = ts.SESSION and (LOWER(TITLE) like '%"
                    + Search + "%'";
            if (field_exists(Subsession, "DESCRIPTION"))
                Query += " OR LOWER(DESCRIPTION) like '%" + Search + "%'";
            Query += "))";
        }

        // If isMySessionTab and notes exists and has search value then search it in notes else don't add this in query
        if (isMySessionTab && Table_exists(NotesDB.GetTableName(GetEventCode())) && CommonFunctions.HasValue(Search)) {

            // Before the condition is returned, each of the user's session notes is written in
            // plain text to the MyNotes column, because LIKE cannot match text that is stored
            // encoded.
            String notesTable = NotesDB.GetTableName(GetEventCode());
            // Store the decoded notes in MyNotes so they can be searched with LIKE
            String queryToDecrypt = "SELECT * from " + notesTable + " WHERE Type like 'S' and UserID like '" + GetUserID() + "'";
            Cursor c = ExecuteRawQuery(queryToDecrypt);
            if (c != null && (c.getCount() > 0)) {
                c.moveToFirst();
                do {
                    String decryptedNotes = getString(c, "Notes");

                    // Notes flagged IS_ENCRYPTED are Base64-decoded; non-empty notes without the
                    // flag are copied unchanged.
                    if (getBoolean(c, "IS_ENCRYPTED") && CommonFunctions.HasValue(decryptedNotes))
                        decryptedNotes = CommonFunctions.convertBase64ToString(decryptedNotes);

                    ContentValues objContent = new ContentValues();
                    objContent.put("MyNotes", decryptedNotes);
                    // The update targets the note row by its ID; the cursor is not re-read, so the
                    // loop keeps walking the rows fetched before the updates.
                    DBtracker.update(notesTable, objContent, "ID like ?", new String[]{String.valueOf(getString(c, "ID"))});
                    objContent.clear();
                } while (c.moveToNext());
            }
            cursorDeactivate(c);

            // The note condition matches the session key against the note ID, using the MyNotes
            // column filled just above.
            Query += " OR EXISTS(select 1 from " + notesTable + " where ID = ts.SESSION and Type like 'S' and UserID like '" + GetUserID() + "'";
            Query += " and (MyNotes like '%" + Search + "%'))";
        }
        return Query;
    }

    /******************************************************************************
     * Function to Fetch Data From Session using BEGIN_DATE_TIME, Search Keyword and ListMySessionOnly.
     * @param BEGIN_DATE_TIME
     * @param Search
     * @param matchSessionID
     *
     * @return Cursor
     * @see EventSessions
     ******************************************************************************/
    public Cursor FetchForDate(String BEGIN_DATE_TIME, String Search, boolean matchSessionID) {

        // Shorthand with no My Sessions filter and no track filter.
        return FetchForDate(BEGIN_DATE_TIME, Search, matchSessionID, false , false, "");
    }

    public Cursor FetchForDate(String BEGIN_DATE_TIME, String Search, boolean matchSessionID, boolean ListMySessionOnly) {

        return FetchForDate(BEGIN_DATE_TIME, Search, matchSessionID ,ListMySessionOnly, false, "");
    }

    /**
     * General row fetch used by the list screens and by FetchSession; the cursor is returned
     * without being moved, so callers call moveToFirst themselves.
     */
    public Cursor FetchForDate(String BEGIN_DATE_TIME, String Search, boolean matchSessionID, boolean ListMySessionOnly, boolean fromTracks, String trackID) {
        // TO Convert String in lowercase TO MatchString
        Search = CommonFunctions.convertStringToLowerCase(Search);
        // Escape single quotes so that offline search works
        Search = Search.replace("'", "''");

        Cursor c = null;
        try {
            String Query = "";

            // Saved-session columns and join are used only when that table has rows for any user.
            boolean MySessionExists = Table_exists(MySessionDB.GetTableName(GetEventCode()))
                    && MySessionDB.GetRecordsCount(MySessionDB.GetTableName(GetEventCode()), context) > 0;

            String Columns = GetMySessionColumns(MySessionExists);

            Query = "select ts.*" + Columns;
            Query += ",datetime(BEGIN_DATE_TIME) as sortdate from " + this.tblTable + " ts";

            if (MySessionExists) {
                Query += " left join (select * from " + MySessionDB.GetTableName(GetEventCode()) + " where (User_ID like '" + GetUserID() + "' OR User_ID is NULL OR User_ID = ''";
                Query += ")) ms on ts.SESSION =  ms.SESSION";
            }

            // In ID mode Search is taken as the exact session key, with no wildcards, and the
            // date, search and locally-created filters are all skipped; FetchSession relies on
            // this.
            if (matchSessionID) {
                Query += " where (ts.SESSION like '" + Search + "')";
            } else {
                Query += " where ";
                if (CommonFunctions.HasValue(BEGIN_DATE_TIME))
                    Query += " date(BEGIN_DATE_TIME) = date('" + BEGIN_DATE_TIME.replace("'", "''") + "') and";

                if(fromTracks)
                    Query += " ts." + joinTrackQuery(trackID) + " and";

                Query += " (ts.SESSION like '%" + Search + "%'";

                // ListMySessionOnly doubles as the My Sessions tab flag, so note text is searched
                // only in that mode.
                Query += " OR " + GetSearchQuery(Search, ListMySessionOnly);

                // The My Sessions list filters on isInMySession and so includes locally created
                // sessions; with a track filter the standard imported-only filter applies instead.
                if (ListMySessionOnly && !fromTracks)
                    Query += ") and isInMySession='1'";
                else
                    Query += ") and isLocalyCreated='0' and BEGIN_DATE_TIME is NOT NULL and BEGIN_DATE_TIME != ''";
            }
            // On an exception the error is swallowed and c is null unless the query had already
            // run.
            Query += " order by sortdate,LOWER(TITLE)";
            c = ExecuteRawQuery(Query);

        } catch (Exception ex) {

        }
        return c;
    }

    /**
     * Builds a condition keeping sessions listed under the given track; a null trackID becomes the
     * text "null" through String.valueOf.
     */
    public String joinTrackQuery(String trackID) {

        return "SESSION IN(Select SESSION from " + TrackParser.GetTableName(GetEventCode()) + " where TRACK_ID = '" + String.valueOf(trackID).replace("'", "''") + "')";
    }

    /******************************************************************************
     * Function to Fetch All Dates From list of Sessions
     * @return List<Date>
     * @see EventSessions
     ******************************************************************************/

    public List<Date> FetchAllDates(boolean ListMySessionOnly, boolean fromTracks, String trackID) {

        // Collects the distinct days that have sessions, in ascending order, for the date
        // selector.
        List<Date> sessionDates = new ArrayList<Date>();

        Cursor c = null;
        try {

            // My Sessions mode lists dates of saved sessions, including locally created ones;
            // otherwise only imported sessions count, optionally limited to one track.
            if (ListMySessionOnly && !fromTracks) {

                boolean MySessionExists = Table_exists(MySessionDB.GetTableName(GetEventCode()))
                        && MySessionDB.GetRecordsCount(MySessionDB.GetTableName(GetEventCode()), context) > 0;
                String Query = "select date(BEGIN_DATE_TIME) as BDate from " + this.tblTable + " ts";

                if (MySessionExists) {
                    // Joined only when saved-session rows exist; the isInMySession filter below
                    // reads the joined column.
                    Query += " join (select * from " + MySessionDB.GetTableName(GetEventCode()) + " where (User_ID like '" + GetUserID() + "' OR User_ID is NULL OR User_ID = ''";
                    Query += ")) ms on ts.SESSION =  ms.SESSION";
                }
                Query += " where isInMySession='1' order by BDate ASC";
                c = ExecuteRawQuery(Query);


            } else {
                String whereQuery = "isLocalyCreated='0'";
                if(fromTracks)
                    whereQuery += " AND "+ joinTrackQuery(trackID);

                // The column argument is an SQL expression with an alias, which the query builder
                // passes through unchanged.
                c = DBtracker.query(tblTable, new String[]{"date(BEGIN_DATE_TIME) as BDate"}, whereQuery, null, null, null, "BDate ASC");

            }
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    // Sessions without a begin time give a null date and are skipped.
                    if (CommonFunctions.HasValue(c.getString(0))) {
                        Date date = CommonFunctions.convertStringToDate("yyyy-MM-dd", c.getString(0));
                        // Each value is parsed at midnight from "yyyy-MM-dd", so two sessions on
                        // one day give equal Date objects and the day is kept once; the SQL
                        // ordering keeps the list ascending.
                        if (!sessionDates.contains(date)) {
                            sessionDates.add(date);
                        }
                    }
                } while (c.moveToNext());
            }
        } catch (Exception ex) {

        }

        // Runs after the try block, so the cursor is released even when an exception is swallowed.
        cursorDeactivate(c);
        return sessionDates;
    }


    /******************************************************************************
     * Function to Fetch Session from list of sessions using passing param SESSION.
     * @param SESSION
     *
     * @return EventSessions
     * @see EventSessions
     ******************************************************************************/
    public EventSessions FetchSession(String SESSION) {
        // Looks up one session by exact key through FetchForDate's ID mode and maps the first row
        // with every column; returns null when nothing matches.
        EventSessions eventSessions = null;
        Cursor c = FetchForDate("", SESSION, true);
        try {
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    eventSessions = cursorToSession(c);
                }
            }
        } catch (Exception ex) {

        } finally {
            cursorDeactivate(c);
        }
        return eventSessions;
    }

    /**
     * Same lookup as FetchSession, but it maps only the key and flags needed to render a checkbox.
     */
    public EventSessions FetchSessionForCheckbox(String SESSION) {
        EventSessions eventSessions = null;
        Cursor c = FetchForDate("", SESSION, true);
        try {
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    eventSessions = cursorToSession(c, ReadForCheckbox);
                }
            }
        } catch (Exception ex) {

        } finally {
            cursorDeactivate(c);
        }
        return eventSessions;
    }

    /******************************************************************************
     * Function to read an EventSessions object from the current cursor row.
     * @param c
     *
     * @return EventSessions
     * @see EventSessions
     ******************************************************************************/

    public static EventSessions cursorToSession(Cursor c) {
        return cursorToSession(c, ReadFull);
    }

    /**
     * Reads fields through MainDB's column helpers; the ReadForCheckbox level stops after the four
     * flags, and the ReadFull level alone adds the last block.
     */
    public static EventSessions cursorToSession(Cursor c, int Type) {
        EventSessions eventSessions = null;
        try {

            eventSessions = new EventSessions();
            eventSessions.SESSION = getString(c, "SESSION");

            eventSessions.CONFIGURABLE = getBoolean(c, "CONFIGURABLE");
            eventSessions.COMPLIMENTARY = getBoolean(c, "COMPLIMENTARY");
            eventSessions.isInMySession = getBoolean(c, "isInMySession");
            eventSessions.isLocalyCreated = getBoolean(c, "isLocalyCreated");
            // ReadForList also enters this block, reading the display fields and dates but not the
            // full-detail ones.
            if (Type != ReadForCheckbox) {
                eventSessions.TITLE = getString(c, "TITLE");
                eventSessions.LOCATION = getString(c, "LOCATION");
                eventSessions.HANDOUT_ICON = getBoolean(c, "HANDOUT_ICON");
                eventSessions.BADGE1 = getBoolean(c, "BADGE1");
                eventSessions.BADGE2 = getBoolean(c, "BADGE2");
                eventSessions.BADGE3 = getBoolean(c, "BADGE3");
                eventSessions.BADGE4 = getBoolean(c, "BADGE4");
                eventSessions.BADGE5 = getBoolean(c, "BADGE5");
                eventSessions.BADGE6 = getBoolean(c, "BADGE6");
                eventSessions.BADGE7 = getBoolean(c, "BADGE7");
                eventSessions.BADGE8 = getBoolean(c, "BADGE8");
                eventSessions.BADGE9 = getBoolean(c, "BADGE9");
                eventSessions.BADGE10 = getBoolean(c, "BADGE10");

                eventSessions.BEGIN_DATE_TIME = getDate(c, "BEGIN_DATE_TIME");
                eventSessions.END_DATE_TIME = getDate(c, "END_DATE_TIME");

                if (Type == ReadFull) {
                    eventSessions.IS_DEFAULT = getBoolean(c, "IS_DEFAULT");
                    eventSessions.EVALUATION_ENABLED = getBoolean(c, "EVALUATION_ENABLED");
                    eventSessions.EVALUATION_URL = getString(c, "EVALUATION_URL");
                    eventSessions.POLL_SURVEY_ID = getInt(c, "POLL_SURVEY_ID");
                    eventSessions.DESCRIPTION = getString(c, "DESCRIPTION");
                    eventSessions.SESSION_EVALUATION = getInt(c, "SESSION_EVALUATION");
                    eventSessions.EVALUATION_COMPLETED = getBoolean(c, "EVALUATION_COMPLETED");
                    eventSessions.POLL_COMPLETED = getBoolean(c, "POLL_COMPLETED");
                    eventSessions.ROOM_NUMBER = getString(c, "ROOM_NUMBER");
                    // The value from FLOORMAP_NUMBER is used when it is non-empty, and
                    // FLOORPLAN_NUMBER is read only as the fallback.
                    eventSessions.FLOORPLAN_NUMBER = getString(c, "FLOORMAP_NUMBER");
                    if (!CommonFunctions.HasValue(eventSessions.FLOORPLAN_NUMBER))
                        eventSessions.FLOORPLAN_NUMBER = getString(c, "FLOORPLAN_NUMBER");
                    eventSessions.SOURCE = getString(c, "SOURCE");
                    eventSessions.EXT_REG_ID = getString(c, "EXT_REG_ID");
                    eventSessions.UNIT_PRICE = getDouble(c, "UNIT_PRICE");
                    eventSessions.QUANTITY = getDouble(c, "QUANTITY");

                    // Notes and IS_ENCRYPTED exist only when the cursor was built with a notes
                    // join, as in FetchMySessionsNotes.
                    eventSessions.Notes = getString(c, "Notes");
                    eventSessions.isEncrypted = getBoolean(c, "IS_ENCRYPTED");
                    eventSessions.CREATOR = getBoolean(c, "CREATOR");
                    eventSessions.ABSTRACT = getString(c, "ABSTRACT");
                    eventSessions.REG_REQUIRED = getBoolean(c, "REG_REQUIRED");
                    eventSessions.REG_REQUIRED_SES = getBoolean(c, "REG_REQUIRED_SES");
                    eventSessions.POLL_URL = getString(c, "POLL_URL");
                }

            }
        } catch (Exception ex) {
            // The object is created before any column is read, so an exception here returns a
            // partly filled object instead of null.
            ex.printStackTrace();
        }
        return eventSessions;
    }


// Writing Notes From Session

/******************************************************************************
 * Function to Fetch records if NOtes of Session exists.
 * @return Cursor
 * @see EventSessions
 ******************************************************************************/

     public Cursor FetchMySessionsNotes() {
        Cursor c = null;

        try {
            if (Table_exists(NotesDB.GetTableName(GetEventCode()))) {
                String Query = "select * from " + tblTable + " ts" +
                        " INNER join " + NotesDB.GetTableName(GetEventCode()) + " ms" +
                        " on ts.SESSION =  ms.ID" +
                        " INNER join " + MySessionDB.GetTableName(GetEventCode()) + " ps ON ms.ID =ps.SESSION" +
                        " where (ms.UserID like '" + GetUserID() + "' OR ms.UserID = '' OR ms.UserID is NULL) and ms.Notes !=''" +
                        " and Type='S' ";
                // The cursor is moved to its first row before being returned.
                c = this.ExecuteRawQuery(Query);
                c.moveToFirst();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }


    /**
     * Builds an HTML block of the user's session notes for an email body: a bold underlined
     * heading, then for each noted session its title, begin date and time, end time, and the note
     * text.
     */
    public String EmailFromDatabase() {
        String EmailBody = "";
        Cursor c = FetchMySessionsNotes();
        try {
            // Returns an empty string unless there are noted sessions and the saved-session table
            // has rows.
            boolean MySessionExists = Table_exists(MySessionDB.GetTableName(GetEventCode()))
                    && MySessionDB.GetRecordsCount(MySessionDB.GetTableName(GetEventCode()), context) > 0;
            if (c != null && c.getCount() > 0 && MySessionExists) {
                c.moveToFirst();
                EmailBody = "<b><u>" + getMessage(context, "APP_Sess_Notes_Colon") + "</u></b><br/>";
                do {
                    EventSessions eventSessions = cursorToSession(c);
                    // Each entry reads like "<b>Title, date time - end time</b><br/> note<br/>",
                    // with the date pattern taken from the app's date and hour formats.
                    if (eventSessions != null && CommonFunctions.HasValue(eventSessions.Notes)) {
                        EmailBody += "     <br/><b>" + eventSessions.TITLE + ", " +
                                CommonFunctions.convertDateToString(AppSharedPref.getAppDateFormat() + " " + AppSharedPref.getAppHourFormat(),
                                        eventSessions.BEGIN_DATE_TIME) + " - " +
                                CommonFunctions.convertDateToString(AppSharedPref.getAppHourFormat(), eventSessions.END_DATE_TIME) +
                                "</b><br/>     " + (eventSessions.isEncrypted ? CommonFunctions.convertBase64ToString(eventSessions.Notes) : eventSessions.Notes) + "<br/>";
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            cursorDeactivate(c);
        }
        return EmailBody;
    }

    public List<EventSessions> GetMysessions(String Search) {
        List<EventSessions> eventSessionList = new ArrayList<EventSessions>();
        // Empty date and ID mode off: saved sessions from every day, matched against Search,
        // ordered by begin time and title.
        Cursor c = FetchForDate("", Search, false, true);
        try {
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        EventSessions eventSessions = cursorToSession(c);
                        if (eventSessions != null)
                            eventSessionList.add(eventSessions);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cursorDeactivate(c);
        }
        return eventSessionList;
    }

    /******************************************************************************
     * Function to Delete records from eventSessions against passing param SESSION.
     * @param SESSION
     *
     * @see EventSessions
     ******************************************************************************/

     public void SessionDelete(String SESSION) {
        try {
            DBtracker.delete(tblTable, "SESSION=? ", new String[]{SESSION});
        } catch (Exception ex) {

        }
    }


    /******************************************************************************
     * Function to Insert records in eventSessions and MySession table using passing parameter.
     * @param  Title,SESSION,Location,BEGIN_DATE_TIME,END_DATE_TIME,Notes
     *
     * @return int
     * @see EventSessions
     ******************************************************************************/

    public int SessionInsert(String Title, String SESSION, String Location, String BEGIN_DATE_TIME, String END_DATE_TIME, String Notes) {
        // The delete uses the passed SESSION, while the inserted row gets a new key built from the
        // clock below.
        SessionDelete(SESSION);
        int value = 0;
        try {
            ContentValues objContent = new ContentValues();
            objContent.put("Title", Title);
            objContent.put("Location", Location);
            objContent.put("BEGIN_DATE_TIME", BEGIN_DATE_TIME);
            objContent.put("END_DATE_TIME", END_DATE_TIME);
            // Marked local, so the general list and date queries that require isLocalyCreated='0'
            // exclude it while My Sessions queries include it.
            objContent.put("isLocalyCreated", "1");
            objContent.put("Notes", Notes);
            // The key is 14 digits: hour, minute, second, day, month and year, so keys built
            // within the same second are equal.
            String s = CommonFunctions.convertDateToString("HHmmssddMMyyyy", new Date());
            objContent.put("SESSION", s);
            DBtracker.insert(tblTable, null, objContent);
            MySessionDB sdb = new MySessionDB(context);
            // Registers the new key in the saved-session table so the My Sessions queries, which
            // join on that table, can return it.
            sdb.MySessionInsert(s, false);
            sdb.close();
            objContent.clear();
            value = 1;
        } catch (Exception ex) {

        }
        return value;
    }


    /******************************************************************************
     * Function to Update Notes of eventSessions records  using param SESSION and Notes.
     * @param  SESSION,Notes
     *
     * @return int
     * @see EventSessions
     ******************************************************************************/

    public int SessionNotesInsert(String SESSION, String Notes) {
        int value = 0;
        try {
            ContentValues objContent = new ContentValues();
            objContent.put("Notes", Notes);
            DBtracker.update(tblTable, objContent, "SESSION like ?", new String[]{String.valueOf(SESSION)});
            objContent.clear();
            value = 1;
        } catch (Exception ex) {

        }

        return value;
    }

    /******************************************************************************
     * Function to select records from Session table whose LOCATION matches the passed value.
     * @param FLOORPLAN_NUMBER
     *
     * @return Cursor
     * @see EventSessions
     ******************************************************************************/
    public Cursor Fetch(String FLOORPLAN_NUMBER) {
        Cursor c = null;
        try {
            c = DBtracker.query(tblTable, null,
                    "LOCATION=?", new String[]{FLOORPLAN_NUMBER}, null, null, null);
            c.moveToFirst();
        } catch (Exception ex) {

        }
        return c;
    }

    /******************************************************************************
     * Function to Fetch all sessions at the passed Location
     * @param Location
     *
     * @return List<EventSessions>
     * @see EventSessions
     ******************************************************************************/

    public List<EventSessions> getSessions(String Location) {
        List<EventSessions> eventSessionList = new ArrayList<EventSessions>();
        Cursor c = Fetch(Location);
        try {
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        EventSessions eventSess = cursorToSession(c);
                        if (eventSess != null)
                            eventSessionList.add(eventSess);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {

        } finally {
            cursorDeactivate(c);
        }
        return eventSessionList;
    }


    /**
     * Called for rows stored through MainDB, so imported sessions get isLocalyCreated "0", which
     * the list filters require.
     */
    @Override
    public void InsertDefaultValues(ContentValues objContent) {
        objContent.put("isLocalyCreated", "0");
    }

    @Override
    public String UpdateGetCountQuery() {
        return null;
    }

    @Override
    public void SetRequiredFields() {
        // Column names MainDB treats as required for this table.
        ReqFilds = new String[]{"isLocalyCreated", "TITLE", "SESSION", "BEGIN_DATE_TIME", "END_DATE_TIME", "LOCATION", "DESCRIPTION"};
    }
}
