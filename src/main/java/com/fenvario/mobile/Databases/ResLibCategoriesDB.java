/*
 * Maps resource library rows that link a resource to a category onto the
 * APP_GET_RESOURCE_LIBRARY_CATEGORIES table, keyed by the pair RESOURCE_ID and CATEGORY_ID, with
 * each parsed item ending at an ITEM tag.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;

//APP_GET_RESOURCE_LIBRARY_CATEGORIES Table
public class ResLibCategoriesDB extends MainDB {

    public ResLibCategoriesDB(Context context) {
        super(context);
    }

    @Override
    public void inisializeMainDB() {
        tblTable = "APP_GET_RESOURCE_LIBRARY_CATEGORIES";
        PrimaryKey.clear();
        PrimaryKey.add("RESOURCE_ID");
        PrimaryKey.add("CATEGORY_ID");
        ObjEndTag = "ITEM";
    }

    /**
     * Gives the table name without an instance, so it must stay equal to the name set in
     * inisializeMainDB.
     */
    public static String getTableName() {
        return "APP_GET_RESOURCE_LIBRARY_CATEGORIES";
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
        String[] Fileds = {"RESOURCE_ID", "CATEGORY_ID"};
        ReqFilds = Fileds;
    }
}
