/*
 * Tracks which sessions a user has put on their schedule, in a per-event table "MySessions_" plus
 * the event code, keyed on SESSION and User_ID. Rows come from server sync, where
 * InsertDefaultValues also copies the session's notes into NotesDB, or from local adds through
 * MySessionInsert. Personal sessions created by MyPersonalSessionDB end in "_" plus the user ID,
 * and several queries exclude them. As a result, GetMAXDate and GetSyncSessions cover only server
 * sessions. In the count, fetch and delete lookups, rows with an empty User_ID also count as the
 * current user's. updateUserIDToMySession and MakeMysessionFromServer later stamp the current user
 * ID onto such rows.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

public class MySessionDB extends MainDB {
    private final String TAG = MySessionDB.class.getSimpleName();

    public MySessionDB(Context context) {
        super(context);
    }

    @Override
    public void inisializeMainDB() {
        ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_SESSION_LIST_USER_SPResult", "TO_DELETE", "RESPONSE", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");
        ObjEndTag = "ITEM";
        tblTable = "MySessions_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
        PrimaryKey.clear();
        PrimaryKey.add("SESSION");
        PrimaryKey.add("User_ID");
    }

    public void addLocalPrimaryKeyvalue() {
        // Index 1 is User_ID, the second key, so local rows always carry the current user's ID.
        PrimaryKeyValues[1] = GetUserID();
        super.addLocalPrimaryKeyvalue();
    }

    public static String GetTableName(String MeetingCode) {
        return "MySessions_" + MeetingCode.replaceAll("-", "").replaceAll(" ", "");
    }

    public int MySessionInsert(String SESSION, boolean isFromServer) {
        // Deleting first makes this an upsert, so each user and session pair is stored at most
        // once.
        MySessionDelete(SESSION);
        int value = 0;
        try {
            ContentValues objContent = new ContentValues();
            objContent.put("User_ID", GetUserID());
            objContent.put("isFromServer", isFromServer ? "1" : "0");
            objContent.put("SESSION", SESSION);
            objContent.put("isInMySession", "1");
            objContent.put("GMT_DATE", CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"));
            DBtracker.insert(tblTable, null, objContent);
            objContent.clear();
            // The result is 1 unless an exception was thrown, in which case it stays 0.
            value = 1;
        } catch (Exception ex) {
        }
        return value;
    }

    public void MySessionDelete(String SESSION) {
        try {
            // With no user ID, this deletes the rows whose User_ID is null or empty for that
            // session.
            if (CommonFunctions.HasValue(GetUserID())) {
                DBtracker.delete(tblTable, "User_ID=? and SESSION=?", new String[]{GetUserID(), SESSION});
            } else {
                DBtracker.delete(tblTable, "(User_ID is null OR User_ID ='' ) and SESSION=?", new String[]{SESSION});
            }
        } catch (Exception ex) {
        }
    }

    public void deleteSessionIfExist(String SESSION) {
        try {
            // The delete runs only when GetMySessionCount finds a row for this user, or with an
            // empty User_ID.
            int number = GetMySessionCount(SESSION);
            if (number > 0) {
                DBtracker.delete(tblTable, "(User_ID like '" + GetUserID() + "' OR User_ID='') AND SESSION like ?", new String[]{String.valueOf(SESSION)});
            }
        } catch (Exception ex) {
            AndroidLog.e(TAG, ex.getMessage() + "");
        }
    }

    public int GetMySessionCount(String SESSION) {
        int number = 0;
        Cursor c = null;
        try {
            // The session is bound to LIKE without wildcards, so it matches the whole value,
            // ignoring ASCII case in SQLite.
            String s = "where (User_ID like '" + GetUserID() + "' OR User_ID='') AND SESSION like ?";
            String Query = "select count(*) from " + tblTable + ((CommonFunctions.HasValue(s)) ? (" " + s) : "");
            c = DBtracker.rawQuery(Query, new String[]{String.valueOf(SESSION)});
            c.moveToFirst();
            if (c != null) {
                number = c.getInt(0);
            }
            cursorDeactivate(c);
        } catch (Exception ex) {
            cursorDeactivate(c);
        }
        return number;
    }

    public void MySessionDeleteFromServer() {
        try {
            // This removes the user's server-sourced rows but keeps personal ones, whose SESSION
            // ends with "_" plus the user ID.
            DBtracker.delete(tblTable, "(User_ID like '" + GetUserID() + "') AND SESSION not like '%_" + GetUserID() + "' AND isFromServer like '1'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateUserIDToMySession() {
        try {
            // This gives rows that have no owner to the current user and marks them as server
            // rows.
            ExecuteQuery("Update " + tblTable + " set User_ID = '" + GetUserID() + "', isFromServer = '1' where User_ID = '' OR User_ID is null");
        } catch (Exception ex) {
            AndroidLog.e(TAG, ex.getMessage() + "");
        }
    }

    public void MySessionDeletePersonalSessions() {
        try {
            // MyPersonalSessionDB.DeleteAll calls this to drop the suffixed personal entries.
            DBtracker.delete(tblTable, "SESSION like '%_" + GetUserID() + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void MakeMysessionFromServer() {
        try {
            // Unlike updateUserIDToMySession, this also flags the current user's own rows,
            // personal ones included, as isFromServer = '1'.
            ExecuteQuery("Update " + tblTable + " set User_ID = '" + GetUserID() + "', isFromServer = '1' where User_ID = '' OR User_ID is null OR User_ID ='" + GetUserID() + "'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ExecuteQuery(String sQuery) {
        try {
            DBtracker.execSQL(sQuery);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Cursor ExecuteRawQuery(String sQuery) {
        Cursor c = null;
        try {
            c = DBtracker.rawQuery(sQuery, null);
            c.moveToFirst();
            return c;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;

    }

    @Override
    public void InsertDefaultValues(ContentValues objContent) {
        // Server rows are marked as both synced and scheduled for the current user. objContent
        // must carry IS_ENCRYPTED, because equalsIgnoreCase is called on its value.
        objContent.put("isFromServer", "1");
        objContent.put("isInMySession", "1");
        objContent.put("User_ID", GetUserID());
        NotesDB ndb = new NotesDB(context);
        ndb.NotesInsert(objContent.getAsString("SESSION"), "S", GetUserID(),
                objContent.getAsString("NOTES"), objContent.getAsString("GMT_DATE"), (objContent.getAsString("IS_ENCRYPTED").equalsIgnoreCase("1") ? true : false));
        ndb.close();

    }

    public Cursor FetchSession(String Session) {
        Cursor c = null;
        try {
            // Rows with an empty User_ID also match, so unassigned entries are found for the
            // current user.
            String Query = " SESSION like ? and (User_ID like '" + GetUserID() + "' or User_ID = '')";
            c = DBtracker.query(tblTable, null, Query, new String[]{String.valueOf(Session)}, null, null, null);
            c.moveToFirst();
            return c;
        } catch (Exception ex) {
            cursorDeactivate(c);
        }
        // When the query throws, the result is either null or a cursor that has already been
        // closed.
        return c;
    }

    @Override
    public String UpdateGetCountQuery() {
        // The count covers only the current user's rows that came from the server.
        return "where isFromServer like '1' and User_ID like '" + GetUserID() + "'";
    }

    /**
     * Unlike the per-session overload, this counts every row of the user, personal sessions
     * included.
     */
    public int GetMySessionCount()
    {
        int number = 0;
        Cursor c = null;
        try
        {
            String s  = "where User_ID like '" + GetUserID() + "'";
            String Query = "select count(*) from " + tblTable + ((CommonFunctions.HasValue(s)) ? (" " + s) : "");
            c = ExecuteRawQuery(Query);
            c.moveToFirst();
            if(c != null)
            {
                number = c.getInt(0);
            }
            cursorDeactivate(c);
        }
        catch (Exception ex)
        {
            cursorDeactivate(c);
        }
        return number;
    }
    @Override
    public void SetRequiredFields() {
        ReqFilds = new String[]{"User_ID", "SESSION", "isFromServer", "isInMySession", "GMT_DATE"};
    }

    public String GetMAXDate() {
        // This default is returned when the user has no server rows or the query fails.
        String Value = "1900-01-01T00:00:00";
        Cursor c = null;
        try {
            // datetime() normalises the stored strings so that MAX compares real timestamps;
            // personal sessions are left out.
            String Query = "select MAX(datetime(GMT_DATE)) from " + tblTable + " where (User_ID = '" + GetUserID() + "' AND SESSION not like '%_" + GetUserID() + "')";
            c = ExecuteRawQuery(Query);
            // MAX over no rows still yields one NULL row, so the isNull check keeps the default in
            // that case.
            if (c != null && c.getCount() > 0 && !c.isNull(0)) {
                c.moveToFirst();
                Value = c.getString(0);
            }
            cursorDeactivate(c);
        } catch (Exception ex) {
            cursorDeactivate(c);
        }
        return Value;
    }

    // Builds the XML payload of the user's server sessions, with their latest notes
    public String GetSyncSessions() {
        String Sessions = "";
        Cursor c = null;
        try {
            String Query;

            // The notes table may not exist yet, so the join is used only when it does.
            if (Table_exists(NotesDB.GetTableName(GetEventCode()))) {
                // The left join keeps sessions that have no note. GMT_DATE takes the later of the
                // session and note timestamps, and a missing date counts as 1900-01-01.
                Query = "select SESSION,N.Notes,N.IS_ENCRYPTED," +
                        "CASE WHEN " +
                        "datetime(CASE WHEN S.GMT_DATE is null OR S.GMT_DATE = '' THEN '1900-01-01' ELSE S.GMT_DATE END)" +
                        " > datetime(CASE WHEN N.GMT_DATE is null OR N.GMT_DATE = '' THEN '1900-01-01' ELSE N.GMT_DATE END)" +
                        " THEN S.GMT_DATE ELSE N.GMT_DATE END AS GMT_DATE" +
                        " from " + tblTable + " S left join " +
                        "(select  * from " + NotesDB.GetTableName(GetEventCode()) + " where Type = 'S')" +
                        " N on S.SESSION = N.ID where " +
                        "(SESSION not like '%" + GetUserID() + "' and User_ID = '" + GetUserID() + "')";
            } else
                Query = "select SESSION,'' as Notes,GMT_DATE from " + tblTable + " Where (SESSION not like '%" + GetUserID() + "' and User_ID = '" + GetUserID() + "')";

            c = ExecuteRawQuery(Query);
            if (c != null && c.moveToFirst()) {
                // With no matching rows, an empty string is returned rather than an empty <XML>
                // element.
                Sessions += "<XML>";
                do {
                    Sessions += "<USER_SESSIONS>";
                    Sessions += "<SESSION>" + getString(c, "SESSION") + "</SESSION>";
                    Sessions += "<GMT_DATE>" + getString(c, "GMT_DATE") + "</GMT_DATE>";
                    // Note text is escaped so that markup characters cannot break the payload.
                    Sessions += "<NOTES>" + CommonFunctions.encodeXmlAttribute(getString(c, "Notes")) + "</NOTES>";
                    Sessions += "<IS_ENCRYPTED>" + (getBoolean(c, "IS_ENCRYPTED") ? 1 : 0) + "</IS_ENCRYPTED>";
                    Sessions += "</USER_SESSIONS>";
                } while (c.moveToNext());
                Sessions += "</XML>";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        cursorDeactivate(c);
        return Sessions;
    }

    public void addColumn(String Name) {
        // The second statement turns the NULLs in existing rows of the new column into empty
        // strings.
        ExecuteQuery("alter table " + tblTable + " add column " + Name.trim() + " text");
        ExecuteQuery("UPDATE " + tblTable + " SET " + Name.trim() + " = IFNULL(" + Name.trim() + ",'')");
    }


    public void updatePollStatus(int status, String session) {
        try {
            ContentValues objContent = new ContentValues();
            objContent.put("POLL_COMPLETED", String.valueOf(status));
            // This matches the session for every user in the table, not just the current one.
            DBtracker.update(tblTable, objContent, "SESSION = ?", new String[]{String.valueOf(session)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateEvoluationStatus(int status, String session) {
        try {
            ContentValues objContent = new ContentValues();
            objContent.put("EVALUATION_COMPLETED", String.valueOf(status));
            DBtracker.update(tblTable, objContent, "SESSION = ?", new String[]{String.valueOf(session)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
