/*
 * Keeps the attendees of the current event in a table named per event, keyed on ID. It searches
 * them by name in either name order and maps a row into an Attendees bean. inisializeMainDB
 * supplies the configuration the MainDB base uses: exception field names, the item end tag, the
 * table name and the primary key. The query methods escape single quotes themselves and return a
 * cursor already moved to its first row.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.Attendees;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

/**
 * Used for Attendeess of the Conference or Events
 */
public class AttendeesDB extends MainDB {

    public AttendeesDB(Context c) {

        super(c);

    }

    public void inisializeMainDB() {
        ExceptionFields = Arrays.asList(
                "ArrayOfDIS_APP_CONNECT_ATTENDEES_SPResult",
                "ArrayOfDIS_APP_GET_EVENT_MORE_ATTENDEES_SPResult",
                "ArrayOfDIS_APP_GET_INVITED_ATTENDEES_SPResult",
                "ROOT", "ERROR_MESSAGE", "ERROR_CODE");

        // ITEM becomes the end tag only when no tag is set yet.
        if (!CommonFunctions.HasValue(ObjEndTag)) ObjEndTag = "ITEM";
        // Hyphens and spaces are removed from the event code, so the code "AB-12 X" gives the
        // table "Attendees_AB12X".
        tblTable = "Attendees_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
        // Clearing first makes ID the only key, even if initialization runs more than once.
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
     * Will be searched on the basis of typed SEarch String First Name, Last Name, Full Name <br>
     *
     * @param Search
     * @return
     */
    public Cursor Search(String Search) {
        // Lowercased, and single quotes are doubled so the text stays inside the SQL literal;
        // "O'Neil" becomes "o''neil".
        String SearchString = CommonFunctions.convertStringToLowerCase(Search).replace("'", "''");
        Cursor objCursor = null;
        String WhereQuery = null;

        // An empty search leaves WhereQuery null, and then every row is returned.
        if (CommonFunctions.HasValue(SearchString)) {
            // Both name orders are matched, so "smith john" finds a row with FIRST_NAME John and
            // LAST_NAME Smith.
            WhereQuery = "LOWER(FIRST_NAME) LIKE '%" + SearchString + "%' OR " +
                    "LOWER(LAST_NAME) LIKE '%" + SearchString + "%' OR " +
                    "LOWER(FIRST_NAME|| ' ' ||LAST_NAME) LIKE '%" + SearchString + "%' OR " +
                    "LOWER(LAST_NAME|| ' ' ||FIRST_NAME) LIKE '%" + SearchString + "%' OR " +
                    "LOWER(FULL_NAME) LIKE '%" + SearchString + "%'";
        }

        try {
            // Adds a lowercased sortcolumn built from the first-sort setting. The ORDER BY comes
            // from the same SORT_ATTENDEES setting.
            objCursor = DBtracker.query(tblTable, new String[]{"*", "LOWER(" + this.getSortingOrder("SORT_ATTENDEES", true) + ") as sortcolumn"}, WhereQuery, null, null, null, this.getSortingOrder("SORT_ATTENDEES", false));
            objCursor.moveToFirst();
        } catch (Exception e) {
            // On failure, the cursor is deactivated and the same reference, possibly null, is
            // still returned.
            cursorDeactivate(objCursor);
        }
        return (objCursor);
    }

    public Cursor SearchForInvite(String Search) {
        String SearchString = CommonFunctions.convertStringToLowerCase(Search).replace("'", "''");
        Cursor objCursor = null;

        try {
            // Rows with ID '0' and the current user's own row are left out of invite results.
            objCursor = DBtracker.query(tblTable, new String[]{"*"}, "LOWER(FULL_NAME) like '%" + SearchString + "%' and ID != '0' and ID !='" + GetUserID() + "'", null, null, null, this.getSortingOrder("SORT_ATTENDEES", false));
            objCursor.moveToFirst();
        } catch (Exception e) {
            cursorDeactivate(objCursor);
        }
        return (objCursor);
    }


    public void SetRequiredFields() {

    }

    /**
     * Returns an empty Attendees, never null, when the ID is not found or the lookup throws.
     */
    public Attendees GetAttendee(String ID) {
        Attendees objAttendee = new Attendees();
        Cursor c = null;

        try {

            c = FetchFromID(ID);

            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                objAttendee = cursorToObj(c);
            }
        } catch (Exception e) {
        }
        cursorDeactivate(c);
        return objAttendee;
    }

    /**
     * Reads columns at the cursor's current row; the caller must position the cursor first.
     */
    public static Attendees cursorToObj(Cursor cursor) {
        Attendees objAttendee = new Attendees();

        objAttendee.LAST_NAME = MainDB.getString(cursor, "LAST_NAME");
        objAttendee.FIRST_NAME = MainDB.getString(cursor, "FIRST_NAME");
        objAttendee.FULL_NAME = MainDB.getString(cursor, "FULL_NAME");
        objAttendee.ID = MainDB.getString(cursor, "ID");
        objAttendee.COMPANY = MainDB.getString(cursor, "COMPANY");
        objAttendee.EMAIL = MainDB.getString(cursor, "EMAIL");
        objAttendee.PHONE = MainDB.getString(cursor, "PHONE");
        objAttendee.CITY = MainDB.getString(cursor, "CITY");
        objAttendee.STATE_PROVINCE = MainDB.getString(cursor, "STATE_PROVINCE");

        return objAttendee;

    }

}
