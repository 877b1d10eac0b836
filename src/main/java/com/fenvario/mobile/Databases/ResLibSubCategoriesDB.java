/*
 * Maps resource library rows that link a resource to a category and a subcategory onto the
 * APP_GET_RESOURCE_LIBRARY_SUBCATEGORIES table, keyed by all three IDs together, so a resource can
 * appear under several subcategories.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;

//APP_GET_RESOURCE_LIBRARY_SUBCATEGORIES Table
public class ResLibSubCategoriesDB extends MainDB {

    public ResLibSubCategoriesDB(Context context) {
        super(context);
    }

    @Override
    public void inisializeMainDB() {
        tblTable = "APP_GET_RESOURCE_LIBRARY_SUBCATEGORIES";
        PrimaryKey.clear();
        PrimaryKey.add("RESOURCE_ID");
        PrimaryKey.add("CATEGORY_ID");
        PrimaryKey.add("SUBCATEGORY_ID");
        ObjEndTag = "ITEM";
    }

    /**
     * Gives the table name without an instance, so it must stay equal to the name set in
     * inisializeMainDB.
     */
    public static String getTableName() {
        return "APP_GET_RESOURCE_LIBRARY_SUBCATEGORIES";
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
        String[] Fileds = {"RESOURCE_ID", "CATEGORY_ID", "SUBCATEGORY_ID"};
        ReqFilds = Fileds;
    }
}
