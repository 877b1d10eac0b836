/*
 * Stores requests exchanged between the signed-in user and other users in a SQLite table per user,
 * one row per sender and receiver pair, and gives the screens their reads and writes on it.
 * inisializeMainDB sets the table name and the SENDERID plus RECEIVERID key. InsertDefaultValues
 * splits REQUEST_DATE into a full form and a 19-character form, and the queries sort by
 * datetime(REQUEST_DATE). Status letters drive most queries: 'S' means pending (unread) and 'P'
 * means read. The counters, lists and read-marking methods filter rows received by the current
 * user by those letters, optionally narrowed to one meeting.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.parser.NewEventInfoParser;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//tblRequests_UserID Table
public class RequestsDB extends MainDB {

    public RequestsDB(Context context) {
        super(context);
    }

    /**
     * Returns REQUEST_DATE_FULL of the newest request the current user sent or received, ordered
     * by the truncated REQUEST_DATE. It returns an empty string when no row has a full date or
     * when the query fails.
     */
    public String GetLastModifiedDate() {
        String Value = "";
        Cursor c = null;
        try {
            String Query = "select REQUEST_DATE_FULL from " + tblTable + " where (RECEIVERID like ? or SENDERID like ?) and REQUEST_DATE_FULL is not null order by datetime(REQUEST_DATE) DESC LIMIT 1 ";
            c = this.DBtracker.rawQuery(Query, new String[]{GetUserID(), GetUserID()});
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                Value = c.getString(0);
            }
            cursorDeactivate(c);
        } catch (Exception E) {
            cursorDeactivate(c);
        }
        return Value;
    }

    /**
     * Returns every row between the current user and USERID in either direction, newest first,
     * placed on the first row when any exist. The caller must close the cursor, and it is null if
     * the query throws.
     */
    public Cursor GetStatus(String USERID) {
        Cursor c = null;
        try {
            String Query = "select * from " + tblTable + " where (RECEIVERID like ? AND SENDERID like ?) or (RECEIVERID like ? AND SENDERID like ?) order by datetime(REQUEST_DATE) DESC";
            c = this.DBtracker.rawQuery(Query, new String[]{GetUserID(), USERID, USERID, GetUserID()});
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
            }
        } catch (Exception E) {
        }
        return c;
    }

    /**
     * Reads only the status of the newest row between the two users in either direction; an empty
     * string means no row or a failed query.
     */
    public String GetStatusInString(String USERID) {
        String Status = "";
        Cursor c = null;
        try {
            String Query = "select REQUEST_STATUS from " + tblTable + " where (RECEIVERID like ? AND SENDERID like ?) or (RECEIVERID like ? AND SENDERID like ?) order by datetime(REQUEST_DATE) DESC";
            c = this.DBtracker.rawQuery(Query, new String[]{GetUserID(), USERID, USERID, GetUserID()});
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                Status = c.getString(0);
            }
        } catch (Exception E) {
        }
        cursorDeactivate(c);
        return Status;
    }

    /**
     * Sets STATUS on the rows in both directions between USERID and the current user; errors are
     * swallowed.
     */
    public void UpdateStatus(String USERID, String STATUS) {
        try {
            ContentValues objContent = new ContentValues();
            objContent.put("REQUEST_STATUS", STATUS);
            this.DBtracker.update(tblTable, objContent, "(SENDERID like ? and RECEIVERID like ?) OR (RECEIVERID like ? and SENDERID like ?)", new String[]{USERID, GetUserID(), USERID, GetUserID()});
        } catch (Exception E) {
        }
    }

    public void UpdateStatusAsRead(String USERID, String STATUS) {
        try {
            ContentValues objContent = new ContentValues();
            objContent.put("REQUEST_STATUS", STATUS);
            // Changes only the row USERID sent to the current user, and only while its status
            // contains an s; SQLite LIKE ignores ASCII case, so 'S' and 's' both match.
            this.DBtracker.update(tblTable, objContent, "(SENDERID like ? and RECEIVERID like ?) and REQUEST_STATUS like '%s%'", new String[]{USERID, GetUserID()});
        } catch (Exception E) {
        }
    }

    public void SendRequest(String USERID, String Status) {
        try {
            // PrimaryKeyValues follows PrimaryKey's order of SENDERID then RECEIVERID, so this
            // pair names USERID as sender and the next pair names the current user as sender,
            // clearing both directions before the insert.
            PrimaryKeyValues = new String[]{USERID, GetUserID()};
            DeleteFromId(PrimaryKeyValues);
            PrimaryKeyValues = new String[]{GetUserID(), USERID};
            DeleteFromId(PrimaryKeyValues);

            ContentValues objContent = new ContentValues();
            objContent.put("SENDERID", GetUserID());
            objContent.put("RECEIVERID", USERID);
            objContent.put("REQUEST_STATUS", Status);
            // The new row carries no REQUEST_DATE or MEETING, so meeting filters and date ordering
            // see neither value for it.
            this.DBtracker.insert(tblTable, null, objContent);
        } catch (Exception E) {
        }
    }

    /**
     * Records a request from USERID to the current user. An existing row only gets the new status
     * and keeps its MEETING, while a missing row is inserted together with the meeting.
     */
    public void ReceiveRequest(String USERID, String Status, String Meeting) {
        try {
            PrimaryKeyValues = new String[]{USERID, GetUserID()};
            Cursor c = FetchFromID(PrimaryKeyValues);
            if (c != null && c.getCount() >= 1) {
                ContentValues objContent = new ContentValues();
                objContent.put("REQUEST_STATUS", Status);
                this.DBtracker.update(tblTable, objContent, "RECEIVERID like ? And SENDERID like ?", new String[]{GetUserID(), USERID});
            } else {
                ContentValues objContent = new ContentValues();
                objContent.put("RECEIVERID", GetUserID());
                objContent.put("SENDERID", USERID);
                objContent.put("REQUEST_STATUS", Status);
                objContent.put("MEETING", Meeting);
                this.DBtracker.insert(tblTable, null, objContent);
            }
            cursorDeactivate(c);
        } catch (Exception E) {
        }
    }

    @Override
    public void inisializeMainDB() {
        ExceptionFields = Arrays.asList("ArrayOfDIS_APP_CONNECT_GET_REQUESTS_DELTA_SPResult", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");
        // ObjEndTag defaults to ITEM only when nothing has set it yet; the other tables here
        // always overwrite it.
        if (!CommonFunctions.HasValue(ObjEndTag))
            ObjEndTag = "ITEM";
        // Each signed-in user gets a separate table, and every query in this class reads tblTable,
        // so another account's rows are not touched.
        tblTable = "tblRequests_" + GetUserID();
        // Clearing first keeps a repeated initialisation from adding the key columns twice.
        PrimaryKey.clear();
        PrimaryKey.add("SENDERID");
        PrimaryKey.add("RECEIVERID");
    }

    @Override
    public void InsertDefaultValues(ContentValues objContent) {
        // The untouched value goes to REQUEST_DATE_FULL, and REQUEST_DATE keeps only its first 19
        // characters. For example, a 23-character value is cut to 19, while a value of 19 or fewer
        // characters is stored unchanged. Null or empty dates are left alone.
        String reqDate = objContent.getAsString("REQUEST_DATE");
        if (CommonFunctions.HasValue(reqDate)) {
            objContent.put("REQUEST_DATE_FULL", reqDate);
            if (reqDate.length() >= 19) {
                objContent.put("REQUEST_DATE", reqDate.substring(0, 19));
            }
        }
    }

    @Override
    public String UpdateGetCountQuery() {
        return null;
    }

    @Override
    public void SetRequiredFields() {
        String[] Fileds = {"SENDERID", "RECEIVERID", "REQUEST_STATUS", "REQUEST_DATE", "REQUEST_DATE_FULL", "FULL_NAME", "PICTURE", "MEETING"};
        ReqFilds = Fileds;
    }

    /**
     * Drops rows whose RECEIVERID is null or the empty string; errors are swallowed.
     */
    public void DeleteNullRecords() {
        try {
            this.DBtracker.delete(tblTable, "RECEIVERID is null OR RECEIVERID is ''", null);
        } catch (Exception e) {
        }
    }

    /**
     * Counts pending requests received by the current user across all meetings; LOWER with LIKE
     * 's' matches a status of exactly one S in either case. It returns 0 when the database is not
     * open or the query fails.
     */
    public int GetRequestCount() {
        int Count = 0;
        Cursor c = null;
        try {
            if (this.DBtracker != null) {
                String Query = "select Count(*) from " + tblTable + " where (LOWER(REQUEST_STATUS) like 's') and RECEIVERID like ?";
                c = this.DBtracker.rawQuery(Query, new String[]{GetUserID()});
                if (c != null) {
                    c.moveToFirst();
                    Count = c.getInt(0);
                }
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
        cursorDeactivate(c);
        return Count;
    }


    /**
     * Gives the same count narrowed to one MEETING when meeting has a value; a null or empty
     * meeting gives the unfiltered count. The args array is built alongside the query so each ?
     * has its value.
     */
    public int GetRequestCount(String meeting) {
        int Count = 0;
        Cursor c = null;
        try {
            if (this.DBtracker != null) {
                String Query = "select Count(*) from " + tblTable + " where (LOWER(REQUEST_STATUS) like 's') and RECEIVERID like ?";
                String[] args;
                if (CommonFunctions.HasValue(meeting)) {
                    Query += " and MEETING = ?";
                    args = new String[]{GetUserID(), meeting};
                } else {
                    args = new String[]{GetUserID()};
                }

                c = this.DBtracker.rawQuery(Query, args);
                if (c != null) {
                    c.moveToFirst();
                    Count = c.getInt(0);
                }
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
        cursorDeactivate(c);
        return Count;
    }

    /**
     * Returns pending received rows, with RECEIVERID also exposed as ID, optionally limited to one
     * meeting. The cursor is left on its first row and the caller must close it; it is null if the
     * database is absent or the query throws.
     */
    public Cursor getPendingRequest(String meeting) {
        Cursor c = null;
        try {
            if (this.DBtracker != null) {
                String Query = "SELECT *,RECEIVERID AS ID from " + tblTable + " where (LOWER(REQUEST_STATUS) like 's') and RECEIVERID like ?";
                String[] args;
                if (CommonFunctions.HasValue(meeting)) {
                    Query += " and MEETING = ?";
                    args = new String[]{GetUserID(), meeting};
                } else {
                    args = new String[]{GetUserID()};
                }

                c = this.DBtracker.rawQuery(Query, args);
                if (c != null) {
                    c.moveToFirst();
                }
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
        return c;
    }

    /**
     * Counts pending received requests that belong to the events of the past or current tab. It
     * first collects the MEETING_CODE of each displayed event in that tab, adding one ? per code.
     * It then counts requests whose MEETING falls in that set.
     */
    public int getTabCount(boolean isPastTab) {
        int Count = 0;
        Cursor c = null;
        try {
            String MEETING_CODE = "";
            List<String> args = new ArrayList<>();
            args.add(GetUserID());
            // IS_PAST is compared both as the text 'true' or 'false' and as 1 or 0, so a row
            // stored in either form matches.
            String eventListQuery = "SELECT MEETING_CODE FROM " + NewEventInfoParser.getTableName() + " WHERE (IS_PAST like '" + isPastTab + "' OR IS_PAST = " + (isPastTab ? 1 : 0) + ") AND DISPLAY_IN_LIST = 1";
            c = ExecuteRawQuery(eventListQuery);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    // Example: codes A and B give MEETING_CODE "?,?" and args [userId, A, B],
                    // which binds RECEIVERID first and then the IN list.
                    if (CommonFunctions.HasValue(MEETING_CODE)) {
                        MEETING_CODE += ",";
                    }
                    MEETING_CODE += "?";
                    args.add(String.valueOf(getString(c, "MEETING_CODE")));
                } while (c.moveToNext());
            }
            cursorDeactivate(c);
            // Reset so that a failure in the second query does not deactivate the event cursor a
            // second time.
            c = null;
            // 'S' mean Pending (unread)
            //'P' mean Read
            String Query = "select Count(*) from " + tblTable + " where (LOWER(REQUEST_STATUS) like 's') and RECEIVERID like ?";
            // With no displayed events the IN clause is left out, so the count covers pending
            // requests from every meeting.
            if (CommonFunctions.HasValue(MEETING_CODE)) {
                Query += " and MEETING IN (" + MEETING_CODE + ")";
            }

            c = this.DBtracker.rawQuery(Query, args.toArray(new String[0]));
            c.moveToFirst();
            // Any failure in either query leaves Count at 0.
            Count = c.getInt(0);
        } catch (Exception E) {
        }
        cursorDeactivate(c);
        return Count;
    }

    /**
     * Lists sent requests (getSend) or received requests in pending or read state whose lowercased
     * FULL_NAME contains the lowercased Search, newest first. ID is aliased to the other party and
     * sortcolumn to the lowercased name. When the stored EventCode preference has a value, only
     * that meeting's rows are returned.
     */
    public Cursor GetRequests(boolean getSend, String Search) {
        Cursor c = null;
        try {
            //Lower-case search term for the LIKE query
            String s = CommonFunctions.convertStringToLowerCase(Search);
            List<String> args = new ArrayList<>();
            String Query = "";
            if (getSend) {
                Query += "SELECT *,RECEIVERID AS ID,LOWER(FULL_NAME) as sortcolumn from " + tblTable + " WHERE SENDERID=?";
            } else {
                Query += "SELECT *,SENDERID AS ID,LOWER(FULL_NAME) as sortcolumn from " + tblTable + " WHERE RECEIVERID = ?";
            }
            args.add(GetUserID());
            Query = Query + " AND (LOWER(REQUEST_STATUS) ='s' OR LOWER(REQUEST_STATUS) ='p') AND LOWER(FULL_NAME) like ?";
            // Example: Search "Ann" becomes the pattern %ann%, which matches a FULL_NAME such as
            // "Hannah".
            args.add("%" + s + "%");
            String MEETING_CODE = AppSharedPref.getString("EventCode", "");
            if (CommonFunctions.HasValue(MEETING_CODE)) {
                Query += " AND MEETING =?";
                args.add(MEETING_CODE);
            }
            Query = Query + " ORDER BY datetime(REQUEST_DATE) DESC";
            c = this.DBtracker.rawQuery(Query, args.toArray(new String[0]));
            // The caller must close the returned cursor; it stays null if the query throws before
            // assignment.
            c.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Turns received requests from 'S' to 'P', optionally for one meeting only. Unlike the
     * counters, it compares with =, which is case-sensitive, so only an uppercase S changes.
     */
    public void markRequestAsRead(String meetingID) {
        String strQuery = "UPDATE " + tblTable + " SET REQUEST_STATUS = 'P' WHERE RECEIVERID=? AND REQUEST_STATUS = 'S'";
        Object[] args;
        if (CommonFunctions.HasValue(meetingID)) {
            strQuery += " AND MEETING = ?";
            args = new Object[]{GetUserID(), meetingID};
        } else {
            args = new Object[]{GetUserID()};
        }
        try {
            this.DBtracker.execSQL(strQuery, args);
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * Opens one sender's requests to the current user. It first marks that sender's pending rows
     * as 'P', then returns pending and read rows newest first, so the result already shows them as
     * read.
     */
    public Cursor GetRequests(String ID) {
        Cursor c = null;
        try {
            String Query = "";

            Query += "SELECT *,SENDERID AS ID from " + tblTable + " WHERE RECEIVERID = ?";

            Query = Query + " AND SENDERID like ?";
            Query = Query + " AND (LOWER(REQUEST_STATUS) ='s' OR LOWER(REQUEST_STATUS) ='p')";
            Query = Query + " ORDER BY datetime(REQUEST_DATE) DESC";

            // This runs in its own try block so a failed update still lets the list query run and
            // be returned.
            try {
                this.DBtracker.execSQL("UPDATE " + tblTable + " SET REQUEST_STATUS = 'P' WHERE RECEIVERID=? AND SENDERID like ? AND REQUEST_STATUS = 'S'", new Object[]{GetUserID(), ID});
            } catch (Exception E) {
                E.printStackTrace();
            }
            c = this.DBtracker.rawQuery(Query, new String[]{GetUserID(), ID});
            c.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }
}
