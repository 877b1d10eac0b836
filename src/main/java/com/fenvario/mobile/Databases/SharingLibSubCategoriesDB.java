/*
 * Reads resource subcategories, keyed by subcategory and category ID, from the
 * APP_GET_RESOURCE_SUBCATEGORIES table and turns the rows of one category into dropdown items.
 * inisializeMainDB and SetRequiredFields set the inherited table name, primary key, item end tag
 * and required fields. getSubCategoryDropdownList then queries that table directly.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.ValidationDropDown;

import java.util.ArrayList;
import java.util.List;

public class SharingLibSubCategoriesDB extends MainDB {

    public SharingLibSubCategoriesDB(Context myContext) {
        super(myContext);
    }

    @Override
    public void inisializeMainDB() {
        tblTable = "APP_GET_RESOURCE_SUBCATEGORIES";
        // Clearing first keeps the key to exactly these two columns, even if initialization runs
        // again on the same instance.
        PrimaryKey.clear();
        PrimaryKey.add("SUBCATEGORY_ID");
        PrimaryKey.add("CATEGORY_ID");
        ObjEndTag = "ITEM";
    }

    @Override
    public void SetRequiredFields() {
        ReqFilds = new String[] { "SUBCATEGORY_ID", "SUBCATEGORY", "CATEGORY_ID" };
    }

    @Override
    public void InsertDefaultValues(ContentValues objContent) {

    }

    /**
     * Builds one item per row whose CATEGORY_ID equals categoryId. The list is created before the
     * query and exceptions are swallowed, so the result is empty, never null, when nothing matches
     * or the read fails.
     */
    public List<ValidationDropDown> getSubCategoryDropdownList(int categoryId) {
        List<ValidationDropDown> SubCategoryList = new ArrayList<ValidationDropDown>();

        try {
            Cursor c = DBtracker.query(tblTable, null, "CATEGORY_ID = " + categoryId, null,
                    null, null, null);

            // A null or empty cursor skips the do-while, so the loop never reads from an empty
            // result.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    ValidationDropDown obj = new ValidationDropDown();
                    obj.SUBCATEGORY_ID = getInt(c, "SUBCATEGORY_ID");
                    obj.SUBCATEGORY = getString(c, "SUBCATEGORY");
                    obj.CATEGORY_ID = getInt(c, "CATEGORY_ID");
                    obj.CATEGORY = getString(c, "CATEGORY");


                    SubCategoryList.add(obj);
                } while (c.moveToNext());
            }
            cursorDeactivate(c);
        } catch (Exception e) {

        }

        return SubCategoryList;
    }

    @Override
    public String UpdateGetCountQuery() {
        return null;
    }
}
