package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.fenvario.mobile.bean.MemberMessage;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

/**
 * This class manages operations related to member messages in the database.
 * It inherits from MainDB and provides additional methods for handling member messages.
 */
public class MemberMessagesDB extends MainDB {


    /**
     * Constructor for MemberMessagesDB.
     *
     * @param context The context in which the database operations are performed.
     */
    public MemberMessagesDB(Context context) {
        super(context);
    }


    /**
     * Searches for member messages in the database.
     *
     * @param deteleMode When false, pending appointment requests of the user are included as well.
     * @return A Cursor containing the search results, or null if the query could not be run.
     */
    public Cursor MemberMessagesSearch(boolean deteleMode) {
        Cursor c = null;
        try {
            // A null user ID becomes the quoted text 'null'.
            String userId = DatabaseUtils.sqlEscapeString(String.valueOf(GetUserID()));
            // AND binds before OR, so announcements match for everyone. Alerts match for this user
            // or when MEMBER_ID is empty. The constant '0' fills the _id column that Android
            // cursor adapters require.
            String query = "select '0' as '_id', * from " + tblTable + " where ((MEMBER_ID=" + userId + " OR MEMBER_ID='') AND ALERT_TYPE like 'ALERT') OR ALERT_TYPE like 'ANNOUNCE'";
            if (!deteleMode) {
                // This clause is ORed at the top level. It adds this user's appointment requests
                // with status P or 1.
                query += " OR (MEMBER_ID"
                        + "=" + userId + " AND "
                        + "ALERT_TYPE like '"
                        + "APPOINTMENTS' and ("
                        + "REQUEST_STATUS like 'P' OR "
                        + "REQUEST_STATUS like '1'))";
            }
            // datetime() makes the sort chronological. It parses the yyyy-MM-ddTHH:mm:ss text
            // written by MemberMessagesInsert.
            query += " ORDER BY datetime(SENT_DATE) DESC";
            c = ExecuteRawQuery(query);
            c.moveToFirst();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return c;
    }

    /**
     * Both ? stand for the current user ID. Unlike MemberMessagesSearch, only appointment status P
     * counts here, not 1.
     */
    String Alert_Query = "((MEMBER_ID=? OR MEMBER_ID='') AND ALERT_TYPE like 'ALERT') OR (MEMBER_ID=? AND ALERT_TYPE like 'APPOINTMENTS' and REQUEST_STATUS like 'P') OR ALERT_TYPE like 'ANNOUNCE'";

    /**
     * Checks if a member alert with the given alert ID exists.
     *
     * @param AlertID The ID of the alert to check for.
     * @return True if the alert exists, false otherwise.
     */
    public boolean isMemberAlert(String AlertID) {
        boolean isMemberAlert = false;
        Cursor c = null;
        try {
            // The arguments fill the ? in order: user ID twice for Alert_Query, then the alert
            // number.
            c = DBtracker.query(tblTable, new String[]{" '0' as '_id'", "*"}, "(" + Alert_Query + ") AND ALERT_NUM=?", new String[]{GetUserID(), GetUserID(), AlertID}, null, null, "datetime(SENT_DATE) DESC");
            if (c != null) {
                if (c.getCount() > 0) {
                    isMemberAlert = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.cursorDeactivate(c);
        return isMemberAlert;
    }

    /**
     * Retrieves unread member messages from the database.
     *
     * @return A Cursor containing the unread messages; on error it is null or deactivated.
     */
    public Cursor MemberGetUnreadMessage() {
        Cursor c = null;
        try {
            // ISREAD is normally the text "true" or "false". The = 0 test also catches a numeric
            // zero.
            c = DBtracker.query(tblTable, null, "(" + Alert_Query
                    + ") and (ISREAD like 'false' OR ISREAD = 0)", new String[]{GetUserID(), GetUserID()}, null, null, "datetime(SENT_DATE) DESC");
            c.moveToFirst();
            return c;
        } catch (Exception e) {
            this.cursorDeactivate(c);
            return c;
        }
    }

    /**
     * Counts the number of unread messages for the member.
     *
     * @return The count of unread member messages, or 0 if an error occurs.
     */
    public int MemberUnreadMemberMessageCount() {
        Cursor c = null;
        int UnreadAlertMessages = 0;
        try {
            c = DBtracker.query(tblTable, new String[]{"count(*)"}, "(" + Alert_Query + ") AND (ISREAD"
                    + " like 'false' OR ISREAD = 0)", new String[]{GetUserID(), GetUserID()}, null, null, null);
            // count(*) always yields exactly one row, so this reads the count whenever the query
            // runs.
            if (c.moveToFirst())
                UnreadAlertMessages = c.getInt(0);
            this.cursorDeactivate(c);
        } catch (Exception e) {
            this.cursorDeactivate(c);
        }
        return UnreadAlertMessages;
    }

    /**
     * Gets the last update date for the member messages.
     *
     * @return A string representing the last update date.
     */
    public String GetLastUpdateDate() {
        String LastUpdated = "";
        Cursor c = null;
        try {
            if (CommonFunctions.HasValue(GetUserID())) {
                // LIKE without wildcards matches the whole ID, ignoring ASCII case. Only the
                // newest LAST_UPDATED row is read. "" is returned when no row matches.
                c = DBtracker.query(tblTable, null, "MEMBER_ID"
                        + " like ?", new String[]{GetUserID()}, null, null, "datetime(LAST_UPDATED) DESC");
            } else {
                c = DBtracker.query(tblTable, null, "MEMBER_ID"
                        + " IS Null", null, null, null, "datetime(LAST_UPDATED) DESC");
            }
            if (c.moveToFirst()) {
                LastUpdated = getString(c, "LAST_UPDATED");
            }
            this.cursorDeactivate(c);
        } catch (Exception e) {
            this.cursorDeactivate(c);
        }
        return LastUpdated;
    }

    /**
     * Retrieves the last alert number.
     *
     * @return The last alert number, or 0 if an error occurs.
     */
    public int GetLastAlertNumb() {
        Cursor c = null;
        int LastAlertNo = 0;
        try {
            // Casting to integer makes 10 rank above 9, which a text comparison would not. MAX
            // over no rows is NULL, and getInt then yields 0.
            c = DBtracker.query(tblTable, new String[]{"MAX(CAST("
                    + "ALERT_NUM as integer))"}, "ALERT_TYPE like 'ANNOUNCE'", null,null,null,null);
            if (c.moveToFirst()) {
                LastAlertNo = c.getInt(0);
            }
            this.cursorDeactivate(c);
        } catch (Exception e) {
            this.cursorDeactivate(c);
        }
        return LastAlertNo;
    }


    /**
     * Fetches a specific member message based on the alert number.
     *
     * @param ALERT_NUM The number of the alert to fetch.
     * @param ALERT_TYPE The type of the alert to fetch.
     * @return A Cursor containing the alert message; on error it is null or deactivated.
     */
    public Cursor MemberMessagesFetch(String ALERT_NUM,String ALERT_TYPE) {
        Cursor c = null;
        try {
            // ALERT_NUM is exposed as _id for adapters that need that column.
            c = DBtracker.query(tblTable, new String[]{
                            "ALERT_NUM as '_id'", "*"},
                    "ALERT_NUM like ? and ALERT_TYPE =?", new String[]{ALERT_NUM, ALERT_TYPE}, null, null, null);
            c.moveToFirst();
            return c;
        } catch (Exception e) {
            this.cursorDeactivate(c);
            return c;
        }

    }

    /**
     * Updates a member message, or inserts it as unread if no existing row matched.
     *
     * @param m The MemberMessage object containing the message details.
     * @return 1 if the operation was successful, 0 otherwise.
     */
    public int MemberMessagesInsert(MemberMessage m) {
        int value = 0;
        try {
            ContentValues objContent = new ContentValues();
            objContent.put("MEMBER_ID", m.MEMBER_ID);
            objContent.put("ALERT_NUM", m.MESSAGE_ID);
            objContent.put("ALERT_TITLE", m.MESSAGE_TITLE);
            objContent.put("ALERT_DESC", "" + m.MESSAGE_TEXT);
            // This format keeps SENT_DATE sortable with datetime().
            objContent.put("SENT_DATE", CommonFunctions.convertDateToString("yyyy-MM-dd'T'HH:mm:ss",m.SENT_DATE));
            objContent.put("ALERT_TYPE", m.ALERT_TYPE);
            // Every insert or update through here resets the status to P.
            objContent.put("REQUEST_STATUS", "P");
            if (m.MEETING != null)
                objContent.put("MEETING", m.MEETING);
            int Update;
            // A null ALERT_TYPE throws here, and 0 is returned. Announcements are matched by
            // number alone, not by member. ISREAD is not set on this path, so an update keeps the
            // stored read flag.
            if (m.ALERT_TYPE.equalsIgnoreCase("ANNOUNCE")) {
                Update = DBtracker.update(tblTable, objContent, "ALERT_TYPE"
                        + "=? and ALERT_NUM=?", new String[]{"ANNOUNCE", m.MESSAGE_ID});
            } else {
                objContent.put("ISREAD", m.isRead ? "true" : "false");
                Update = DBtracker.update(tblTable, objContent, "MEMBER_ID"
                        + "=? and ALERT_NUM=?", new String[]{m.MEMBER_ID, m.MESSAGE_ID});
            }
            // A row is inserted only when the update touched nothing, and it is always stored
            // unread, even if m.isRead is true.
            if (Update == 0) {
                objContent.put("ISREAD", "false");
                DBtracker.insert(tblTable, null, objContent);
            }
            objContent.clear();
            // 1 means that nothing threw. It does not confirm that a row was written.
            value = 1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Updates the read flag of a specific alert message.
     *
     * @param ALERT_NUM The number of the alert to update.
     */
    public void UpdateFlag(String ALERT_NUM) {

        try {
            ContentValues objContent = new ContentValues();
            objContent.put("ISREAD", "true");
            String WHERE_PARAM = "ALERT_NUM like ?";
            // Every message type with this number is marked read.
            DBtracker.update(tblTable, objContent, WHERE_PARAM, new String[]{ALERT_NUM});
            objContent.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates the request status of a specific alert message.
     *
     * @param MEMBER_ID The ID of the member associated with the alert.
     * @param SESSION_ID The session ID related to the alert.
     * @param Status The new status to update.
     */
    public void UpdateStatus(String MEMBER_ID,String SESSION_ID, String Status) {

        try {
            ContentValues objContent = new ContentValues();
            objContent.put("ISREAD", "true");
            objContent.put("REQUEST_STATUS", Status);
            // SESSION_ID is matched against ALERT_DESC with LIKE. No wildcards are added, so the
            // whole description must match unless the caller includes %.
            String WHERE_PARAM = "(MEMBER_ID = ?) and ALERT_DESC like ? AND ALERT_TYPE like 'APPOINTMENTS'";
            DBtracker.update(tblTable, objContent, WHERE_PARAM, new String[]{MEMBER_ID, SESSION_ID});
            objContent.clear();
        } catch (Exception e) {
        }
    }

    /**
     * Deletes member messages from the database.
     *
     * @param ALERT_NUM A comma-separated list of the alert numbers to delete.
     */
    public void MemberMessagesDelete(String ALERT_NUM) {
        try {
            // "4, 7" gives {"4","7"} and "?,?". An empty string gives one empty number, and a null
            // string throws and is ignored.
            String[] alertNums = ALERT_NUM.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < alertNums.length; i++) {
                alertNums[i] = alertNums[i].trim();
                if (i > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
            }
            String wherestring = "ALERT_NUM in(" + placeholders + ")";
            DBtracker.delete(tblTable, wherestring, alertNums);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the current user's alerts, alerts without a member, and all announcements.
     *
     * @param MEMBER_ID Not used; the current user's ID is taken instead.
     */
    public void MemberMessagesDeleteFromId(String MEMBER_ID) {
        try {
            // This is the same condition as MemberMessagesSearch in delete mode, so it removes
            // exactly the messages that list shows.
            String query = "delete from "+tblTable+" where ((MEMBER_ID="+DatabaseUtils.sqlEscapeString(String.valueOf(GetUserID()))+" OR MEMBER_ID='') AND ALERT_TYPE like 'ALERT') OR ALERT_TYPE like 'ANNOUNCE'";
            ExecuteRawQuery(query);
        } catch (Exception ex) {

        }
    }


    /**
     * This method processes a comma-separated string of alert IDs,
     * queries the database to fetch corresponding alerts,
     * and returns a string containing only the valid alert IDs.
     *
     * @param id A comma-separated string of alert IDs.
     * @return A string containing only the valid alert IDs.
     */
    public String GetOnlyAlertIds(String id){
        String ids = "";
        String[] ALERT_ID = new String[0];
        if(id.contains(",")){
            ALERT_ID = id.split(",");
        } else {
            ALERT_ID = new String[]{id};
        }
        for(int i =0;i<ALERT_ID.length;i++){
            Cursor c = null;
            try {
                // There is one query per ID. Only ALERT rows owned by this user count, not those
                // with an empty MEMBER_ID. For example, "3,5,9" with 5 missing gives "3,9".
                c = DBtracker.query(tblTable, null, "MEMBER_ID=? AND ALERT_NUM=?"
                        + " AND ALERT_TYPE like 'ALERT'", new String[]{GetUserID(), ALERT_ID[i]}, null, null, null);
                if (c != null) {

                    if (c.moveToFirst()) {
                        // The comma goes in only after the first ID, so the result never starts
                        // with one.
                        if (CommonFunctions.HasValue(ids)) {
                            ids += ",";
                        }
                        ids += c.getString(c.getColumnIndex("ALERT_NUM"));
                    }

                }
                this.cursorDeactivate(c);
            } catch (Exception e) {
                this.cursorDeactivate(c);
            }
        }
        return ids;
    }

    /**
     * This method queries the database to fetch all alert IDs associated with the current user,
     * processes the cursor to extract the comma-separated string of alert IDs,
     * and returns the string containing all alert IDs.
     *
     * @return A string containing all alert IDs.
     */
    public String getAllAlertIds() {
        Cursor c = null;
        String ids = "";
        try {
            // Unlike GetOnlyAlertIds, this also includes alerts whose MEMBER_ID is empty.
            c = DBtracker.query(tblTable, null, "(MEMBER_ID=?"
                    + " OR MEMBER_ID='') AND ALERT_TYPE like '"
                    + "ALERT'", new String[]{GetUserID()}, null, null, null);

            if (c != null) {

                if (c.moveToFirst()) {
                    do {
                        if (CommonFunctions.HasValue(ids)) {
                            ids += ",";
                        }
                        ids += c.getString(c.getColumnIndex("ALERT_NUM"));
                    } while (c.moveToNext());
                }
            }

            this.cursorDeactivate(c);
        } catch (Exception e) {
            this.cursorDeactivate(c);
        }
        return ids;
    }

    @Override
    public void inisializeMainDB() {
        ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_MEMBER_ALERTSResult", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");
        // An ObjEndTag already set is kept, and ITEM is only the fallback.
        if(!CommonFunctions.HasValue(ObjEndTag)){
            ObjEndTag = "ITEM";
        }
        tblTable = "MemberMessages";
        PrimaryKey.clear();
        // Number and type together identify a message, so the same number may exist once per type.
        PrimaryKey.add("ALERT_NUM");
        PrimaryKey.add("ALERT_TYPE");
    }

    @Override
    public void InsertDefaultValues(ContentValues objContent) {
        objContent.put("LAST_UPDATED", objContent.getAsString("LAST_UPDATED"));
        String SENT_DATE = objContent.getAsString("SENT_DATE");
        // Longer values are cut to 19 characters, yyyy-MM-ddTHH:mm:ss, so that datetime() can sort
        // them. Shorter values are kept as they are.
        if(CommonFunctions.HasValue(SENT_DATE) && SENT_DATE.length() >= 19){
            objContent.put("SENT_DATE", SENT_DATE.substring(0, 19));
        }
        // ALERT_TYPE must be present or this throws. Announcements are stored unread with an empty
        // MEMBER_ID, which is neither NULL nor a user ID, so GetLastUpdateDate never reads them.
        if(objContent.getAsString("ALERT_TYPE").equalsIgnoreCase("ANNOUNCE")){
            objContent.put("ISREAD","false");
            objContent.put("MEMBER_ID","");
        }
    }

    @Override
    public void SetRequiredFields() {
        ReqFilds = new String[] { "MEMBER_ID", "ALERT_NUM",
                "SENT_DATE", "ALERT_TITLE",
                "ALERT_DESC", "ISREAD",
                "LAST_UPDATED", "ALERT_TYPE",
                "REQUEST_STATUS", "TO_DELETE"};
    }

    @Override
    public String UpdateGetCountQuery() {
        return null;
    }
}
