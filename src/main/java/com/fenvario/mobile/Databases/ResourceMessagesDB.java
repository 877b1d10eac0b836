/*
 * Keeps resource messages in the ResourceMessages table keyed by RESOURCE_CODE and reads them back
 * by code, as a full list, or as the newest LAST_UPDATED value. The fetch methods return cursors
 * already moved to their first row.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Arrays;

//ResourceMessages Table
public class ResourceMessagesDB extends MainDB {

    public ResourceMessagesDB(Context context) {
        super(context);
    }

    @Override
    public void inisializeMainDB() {
        ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_CMS_RESOURCEResult", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");
        ObjEndTag = "ITEM";
        tblTable = "ResourceMessages";
        PrimaryKey.clear();
        PrimaryKey.add("RESOURCE_CODE");
    }

    /**
     * Matches RESOURCE_CODE with LIKE, so % or _ in the argument act as wildcards; the caller
     * closes the returned cursor.
     */
    public Cursor FetchResourceMessages(String RESOURCE_CODE) {
        Cursor c = null;
        try {
            c = this.DBtracker.query(tblTable, null, "RESOURCE_CODE like ?", new String[]{RESOURCE_CODE}, null, null, null);
            c.moveToFirst();
        } catch (Exception E) {
            cursorDeactivate(c);
        }
        return c;
    }

    public Cursor FetchAllResourceMessages() {
        Cursor c = null;
        try {
            c = this.DBtracker.query(tblTable, null, null, null, null, null, null);
            c.moveToFirst();
        } catch (Exception E) {
            cursorDeactivate(c);
        }
        return c;
    }

    /**
     * Returns LAST_UPDATED from the newest row by datetime order, or the default assigned above
     * when the table is empty or the query fails.
     */
    public String GetLastUpdatedDate() {
        String date = "1900-01-01";
        Cursor c = null;
        try {
            c = this.DBtracker.query(tblTable, null, null, null, null, null, "datetime(LAST_UPDATED) DESC");
            if (c.moveToFirst()) {
                date = getString(c, "LAST_UPDATED");
            }
            cursorDeactivate(c);
        } catch (Exception E) {
            cursorDeactivate(c);
        }
        return date;
    }

    @Override
    public void InsertDefaultValues(ContentValues objContent) {

    }

    @Override
    public String UpdateGetCountQuery() {
        return null;
    }

    @Override
    public void SetRequiredFields() {
    }
}
