/*
 * Configures the inherited MainDB for the organization table, with Org_ID as its only primary key
 * and defaults added through InsertDefaultValues.
 */
package com.fenvario.mobile.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.Databases.MainDB;

import java.util.Arrays;

public class DatabaseController extends MainDB {

    public String Org_ID;

    public DatabaseController(Context c) {
        super(c);
    }

    public Cursor fetch(String Query, String[] columns, String selection,
                        String[] selectionargs) {
        Cursor c = null;
        try {
            // Moves to the first row so callers can read at once. On failure the error is reported
            // and the cursor deactivated, but it is still returned, and it is null if the query
            // itself threw.
            c = DBtracker.query(Query, columns, selection, selectionargs, null, null, null);
            c.moveToFirst();
            return c;

        } catch (Exception e) {
            CommonFunctions.DoCatchOperation(e);
            cursorDeactivate(c);
            return c;
        }
    }

    @Override
    public void inisializeMainDB() {
        ExceptionFields = Arrays.asList("ArrayOfDIS_FETCH_ORGANIZATION_DETAILS_SPResult", "ArrayOfDIS_APP_GET_CMS_ORGANIZATION_DETAILResult", "ITEM", "ROOT", "ERROR_MESSAGE");
        // Keeps an end tag that is already set and otherwise falls back to ITEM.
        if (!CommonFunctions.HasValue(ObjEndTag))
            ObjEndTag = "ITEM";
        tblTable = Constants.TABLE_ORGANIZATION;
        PrimaryKey.clear();
        PrimaryKey.add("Org_ID");
    }


    @Override
    public void InsertDefaultValues(ContentValues objContent) {
        objContent.put("isSetDefault", "1");
        // ORG_NAME is copied to ORG_NAME_MASTER only when the end tag is ITEM.
        if (ObjEndTag.equalsIgnoreCase("ITEM"))
            objContent.put("ORG_NAME_MASTER", objContent.getAsString("ORG_NAME"));
    }

    @Override
    public void addLocalPrimaryKeyvalue() {
        if (CommonFunctions.HasValue(Org_ID)) {
            // Replaces the first key value only when Org_ID is set, and does so before the base
            // class runs.
            PrimaryKeyValues[0] = Org_ID;
        }
        super.addLocalPrimaryKeyvalue();
    }

    @Override
    public String UpdateGetCountQuery() {
        return null;
    }

    @Override
    public void SetRequiredFields() {
        ReqFilds = new String[]{"isSetDefault", "ORG_NAME_MASTER"};
    }

}
