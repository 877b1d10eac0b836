/*
 * Keeps the current user's feed members in a table named after the user ID and reads them back as
 * cursors or UserInfo objects. inisializeMainDB sets the table, key and parser tag that the MainDB
 * base uses. The search methods build LIKE selections over FULL_NAME. GetLastModifiedDate and
 * GetLastRecord each pick a single row, by newest update time or highest row number.
 * UserCursorToObj maps one cursor row to a UserInfo.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

public class FeedMembersDB extends MainDB {



    public FeedMembersDB(Context c) {
        super(c);
    }


    @Override
    public void inisializeMainDB()
    {
        ExceptionFields = Arrays.asList("ArrayOfDIS_APP_CONNECT_ATTENDEES_SPResult", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");

        // A tag that was already set is kept; "ITEM" is used only when none is present.
        if (!CommonFunctions.HasValue(ObjEndTag))
            ObjEndTag = "ITEM";
        // The table is per user, so each logged-in user's members are stored apart.
        tblTable = "FeedMembers_" + GetUserID();
        PrimaryKey.clear();
        PrimaryKey.add("ID");
    }


    @Override
    public void InsertDefaultValues(ContentValues objContent) {
    }

    @Override
    public String UpdateGetCountQuery() {
        return null;
    }


    public Cursor getAllContactsList(String search)
    {
        // The search is lowercased and its quotes are doubled before it goes into the LIKE
        // literal.
        String s = CommonFunctions.convertStringToLowerCase(search).replace("'", "''");

        Cursor c = null;
        try {
            // Rows with an empty FULL_NAME are excluded. An empty search gives '%%', which matches
            // every other row, and results are ordered by lowercased last name, which is also
            // returned as sortcolumn.
            String Query = "SELECT *," + "LOWER(LAST_NAME) AS sortcolumn FROM " + tblTable + " WHERE FULL_NAME != '' AND LOWER(FULL_NAME) like '%" + s + "%' ORDER BY LOWER(LAST_NAME)";
            c = ExecuteRawQuery(Query);
            c.moveToFirst();
        } catch (Exception e)
        {
            cursorDeactivate(c);
        }

        return c;
    }



    public String GetLastModifiedDate()
    {
        // This default is returned when the table has no rows or the query fails.
        String Value = "1900-01-01";
        Cursor c = null;
        try
        {
            // datetime() orders by the parsed timestamp rather than by the raw text.
            String Query = "select LAST_UPDATED from " + tblTable + " order by datetime(LAST_UPDATED) DESC LIMIT 1";
            c = ExecuteRawQuery(Query);
            if (c != null && c.getCount() > 0)
            {
                c.moveToFirst();
                Value = c.getString(0);
            }
            cursorDeactivate(c);
        }
        catch (Exception e) { cursorDeactivate(c); }
        return Value;
    }


    public UserInfo GetLastRecord()
    {
        UserInfo eventSessions = null;
        Cursor c = null;
        try
        {
            // CAST makes ROW_NUM sort as a number, so "10" ranks above "9". The result is null
            // when the table is empty or the query fails.
            String Query = "select * from " + tblTable + " order by CAST (ROW_NUM AS INTEGER) DESC LIMIT 1";
            c = ExecuteRawQuery(Query);
            if (c != null && c.getCount() > 0)
            {
                c.moveToFirst();
                eventSessions = UserCursorToObj(c);
            }
            cursorDeactivate(c);
        }
        catch (Exception e) { cursorDeactivate(c); }
        return eventSessions;
    }

    @Override
    public void SetRequiredFields() {

        ReqFilds = new String[]{"FULL_NAME","PICTURE"};
    }

    /**
     * Returns "" when no row has this ID.
     */
    public String GetConnectName(String ID)
    {
        String Name = "";
        Cursor c = FetchFromID(ID);
        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    Name = getString(c, "FULL_NAME");
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        cursorDeactivate(c);
        return Name;
    }

    public Cursor SearchForInvite(String search)
    {
        String s = CommonFunctions.convertStringToLowerCase(search).replace("'", "''");

        Cursor c = null;
        try {
            // Excludes ID '0' and the current user's own ID, and sorts by the SORT_ATTENDEES order
            // from getSortingOrder.
            c = DBtracker.query(tblTable, new String[]{"*"}, "LOWER(FULL_NAME) like '%" + s + "%' and ID != '0' and ID !='"+GetUserID()+"'", null, null, null, getSortingOrder("SORT_ATTENDEES", false));
            c.moveToFirst();
        } catch (Exception e) { cursorDeactivate(c); }
        return c;
    }



    /**
     * A null cursor yields an empty UserInfo, not null.
     */
    public static UserInfo UserCursorToObj(Cursor c)
    {
        UserInfo obj = new UserInfo();
        if (c != null)
        {
            obj.ID = getString(c, "ID");
            obj.FIRST_NAME = getString(c, "FIRST_NAME");
            obj.LAST_NAME = getString(c, "LAST_NAME");
            obj.LIST_LINE_2 = getString(c, "LIST_LINE_2");
            obj.LIST_LINE_3 = getString(c, "LIST_LINE_3");
            obj.CONNECT_ID = getInt(c, "CONNECT_ID");
            obj.IS_MYCONTACT = getBoolean(c, "IS_MYCONTACT");
            obj.REQUEST_STATUS = getString(c, "REQUEST_STATUS");
            obj.cCONNECT_THRO_REQUEST = getBoolean(c, "CONNECT_THRO_REQUEST");
            obj.CONNECT_ICON_COLOR = getConnectIconColor(c);
            obj.IS_COMPANY_RECORD = getBoolean(c, "IS_COMPANY_RECORD");
            obj.cPICTURE = getString(c, "PICTURE");
            obj.TOTAL_COUNT = getString(c, "TOTAL_COUNT");
            obj.SUB_ROW_NUM = getString(c, "SUB_ROW_NUM");
            obj.ROW_NUM = getString(c, "ROW_NUM");
            obj.LOGIN_USER_ID = getString(c, "LOGIN_USER_ID");
        }
        return obj;
    }
}
