/*
 * Keeps the connect attendees list in a table named per event and per user. Search filters by full
 * name or company; when the sort setting or the query result is not ready, it waits 500 ms and
 * tries once more. GetLastModifiedDate reads the newest LAST_UPDATED value. GetConnectName and
 * SearchForInvite read single names and invite candidates, and UserCursorToObj maps one row into a
 * UserInfo for display.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

/**
 * Used for Connect ALL Users for APIs like ACA APP CONNECT ATTENDEES SP
 */
public class ConnectAttendeesDB extends MainDB {

    public ConnectAttendeesDB(Context c) {

        super(c);

    }

    public void inisializeMainDB() {
        ExceptionFields = Arrays.asList(
                "ArrayOfDIS_APP_CONNECT_ATTENDEES_SPResult",
                "ROOT", "ERROR_MESSAGE", "ERROR_CODE");

        if (!CommonFunctions.HasValue(ObjEndTag)) ObjEndTag = "ITEM";
        // Hyphens and spaces are removed from the event code and the user ID is appended, so event
        // "AB-12 X" and user 42 give "EventAttendees_AB12X_42".
        tblTable = "EventAttendees_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "") + "_" + GetUserID();
        PrimaryKey.clear();
        PrimaryKey.add("ID");
    }

    public void InsertDefaultValues(ContentValues objContent) {

    }

    public String UpdateGetCountQuery() {
        return null;
    }

    /**
     * Used for Searching
     * Will be searched on the basis of typed Search String in Full Name or Company <br>
     * Retries once after a short wait when the sort settings or the query result are not yet available.
     *
     * @param Search
     * @param FetchZeroID
     * @return
     */
    public Cursor Search(String Search, boolean FetchZeroID) {
        // Lowercased, with single quotes doubled so the text stays inside the SQL literals below.
        String SearchString = CommonFunctions.convertStringToLowerCase(Search).replace("'", "''");
        Cursor objCursor = null;
        try {
            // Thread.sleep blocks the calling thread for 500 ms. There is only one retry, and if
            // the value is still empty the query is built with it anyway.
            String sSortColumn = getFirstSortColumn("SORT_ATTENDEES");
            if (!CommonFunctions.HasValue(sSortColumn)) {
                Thread.sleep(500);
                sSortColumn = getFirstSortColumn("SORT_ATTENDEES");
            }
            String sSortOrderby = getSortingOrder("SORT_ATTENDEES", false);
            // An order of "LOWER()" means the sort column was empty, so it is treated the same as
            // a missing value.
            if (!CommonFunctions.HasValue(sSortOrderby) || (sSortOrderby != null && sSortOrderby.equalsIgnoreCase("LOWER()"))) {
                Thread.sleep(500);
                sSortOrderby = getSortingOrder("SORT_ATTENDEES", false);
            }

            // Rows with an empty FULL_NAME are never returned. An empty search gives LIKE '%%',
            // which matches every remaining row.
            final String Query = "SELECT *," + "LOWER(" + sSortColumn + ") as sortcolumn FROM " + tblTable + " WHERE FULL_NAME != '' AND (LOWER(FULL_NAME) like '%" + SearchString + "%' OR LOWER(COMPANY) like '%" + SearchString + "%') ORDER BY " + sSortOrderby;
            objCursor = ExecuteRawQuery(Query);
            // If the retry also returns null, moveToFirst throws, the exception is caught, and
            // null is returned.
            if (objCursor == null) {
                Thread.sleep(500);
                objCursor = ExecuteRawQuery(Query);
            }

            objCursor.moveToFirst();
        } catch (Exception e) {
            cursorDeactivate(objCursor);
        }
        return (objCursor);
    }

    public String GetLastModifiedDate() {
        // This default is returned when the table is empty or the query fails.
        String Value = "1900-01-01";
        Cursor c = null;

        try {
            // datetime() makes the sort compare values as date-times instead of plain text.
            String Query = "select LAST_UPDATED from " + tblTable + " order by datetime(LAST_UPDATED) DESC LIMIT 1";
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


    public void SetRequiredFields() {

        ReqFilds = new String[]{"FULL_NAME", "PICTURE"};

    }

    /**
     * Returns an empty string when no row has this ID.
     */
    public String GetConnectName(String ID) {
        String Name = "";
        Cursor cContacts = FetchFromID(ID);
        if (cContacts != null) {
            try {
                if (cContacts.getCount() > 0 && cContacts.moveToFirst()) {
                    Name = getString(cContacts, "FULL_NAME");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursorDeactivate(cContacts);
        return Name;
    }

    public Cursor SearchForInvite(String Search) {
        String SearchString = CommonFunctions.convertStringToLowerCase(Search).replace("'", "''");
        Cursor objCursor = null;

        try {
            // Leaves out rows with ID '0' and the current user's own row.
            objCursor = DBtracker.query(tblTable, new String[]{"*"}, "LOWER(FULL_NAME) like '%" + SearchString + "%' and ID != '0' and ID !='" + GetUserID() + "'", null, null, null, this.getSortingOrder("SORT_ATTENDEES", false));
            objCursor.moveToFirst();
        } catch (Exception e) {
            cursorDeactivate(objCursor);
        }
        return (objCursor);
    }

    /**
     * A null cursor gives an empty UserInfo. The icon color is derived from the row together with
     * the two license and display flags.
     */
    public static UserInfo UserCursorToObj(Cursor c, boolean isConnectLicensed,boolean is_DISPLAY_CONNECT) {

        UserInfo obj = new UserInfo();

        if (c != null) {
            obj.ID = getString(c, "ID");
            obj.FIRST_NAME = getString(c, "FIRST_NAME");
            obj.LAST_NAME = getString(c, "LAST_NAME");
            obj.LIST_LINE_2 = getString(c, "LIST_LINE_2");
            obj.LIST_LINE_3 = getString(c, "LIST_LINE_3");
            obj.CONNECT_ID = getInt(c, "CONNECT_ID");
            obj.IS_MYCONTACT = getBoolean(c, "IS_MYCONTACT");
            obj.cCONNECT_THRO_REQUEST = getBoolean(c, "CONNECT_THRO_REQUEST");
            obj.CONNECT_ICON_COLOR = getConnectIconColor(c,isConnectLicensed,is_DISPLAY_CONNECT);
            obj.IS_COMPANY_RECORD = getBoolean(c, "IS_COMPANY_RECORD");
            obj.cPICTURE = getString(c, "PICTURE");
        }
        return obj;
    }
}
