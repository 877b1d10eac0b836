/*
 * Keeps the current user's contacts in a per-user table and returns them as a cursor filtered by
 * name. getAllContactsList reads the attendee sort settings through OrganzationController, waiting
 * 500 ms and retrying once when either setting is empty. It then keeps only rows marked as
 * contacts whose FULL_NAME is non-empty.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

/**
 * Stores the user's connect contacts and returns the list of all the Contacts <br>
 */
public class ConnectContactsDB extends MainDB {

    public ConnectContactsDB(Context context) {
        super(context);
    }

    public void inisializeMainDB() {
        ExceptionFields = Arrays.asList(
                "ArrayOfDIS_APP_CONNECT_MY_CONTACTSResult",
                "ROOT", "ERROR_MESSAGE", "ERROR_CODE");

        if (!CommonFunctions.HasValue(ObjEndTag)) ObjEndTag = "ITEM";
        // One table per user ID, so contacts of different users never share a table.
        tblTable = "MyContacts_" + GetUserID();
        PrimaryKey.clear();
        PrimaryKey.add("ID");
    }

    public void InsertDefaultValues(ContentValues objContent) {
    }

    public String UpdateGetCountQuery() {
        return null;
    }


    public void SetRequiredFields() {
        ReqFilds = new String[]{"FULL_NAME", "PICTURE"};
    }


    public Cursor getAllContactsList(String Search) {

        String SearchString = CommonFunctions.convertStringToLowerCase(Search).replace("'", "''");
        Cursor objCursor = null;
        try {
            OrganzationController objOrgCtrl = new OrganzationController();
            // The sort column and sort order come from OrganzationController, not from MainDB's
            // own helpers; each is read again once after a 500 ms wait if empty.
            String sSortColumn = objOrgCtrl.getFirstSortColumn(context,"SORT_ATTENDEES");
            if (!CommonFunctions.HasValue(sSortColumn)) {
                Thread.sleep(500);
                sSortColumn = objOrgCtrl.getFirstSortColumn(context,"SORT_ATTENDEES");
            }
            String sSortOrderby = objOrgCtrl.getString("SORT_ATTENDEES",context);
            if (!CommonFunctions.HasValue(sSortOrderby)  || (sSortOrderby != null && sSortOrderby.equalsIgnoreCase("LOWER()"))) {
                Thread.sleep(500);
                sSortOrderby = objOrgCtrl.getString("SORT_ATTENDEES",context);
            }
            // The raw setting passes through formatSortColumn before it is used as the ORDER BY
            // text.
            sSortOrderby = formatSortColumn(sSortOrderby,false);
            // IS_MYCONTACT is accepted as either 'true' (in any case) or '1', so both stored forms
            // count as a contact.
            final String Query = "SELECT *, " + "LOWER(" + sSortColumn + ") AS sortcolumn FROM " + tblTable + " WHERE FULL_NAME != '' AND (LOWER(IS_MYCONTACT) like 'true' OR LOWER(IS_MYCONTACT) = '1') AND LOWER(FULL_NAME) like '%" + SearchString + "%' ORDER BY " + sSortOrderby;
            objCursor = ExecuteRawQuery(Query);
            // Unlike the settings reads above, this retry runs immediately with no wait. If it is
            // still null, moveToFirst throws and null is returned.
            if (objCursor == null) {
                objCursor = ExecuteRawQuery(Query);
            }
            objCursor.moveToFirst();
        } catch (Exception e) {
            cursorDeactivate(objCursor);
        }
        return (objCursor);
    }
}
