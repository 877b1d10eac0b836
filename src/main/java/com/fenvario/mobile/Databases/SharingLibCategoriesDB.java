/*
 * Stores sharing library categories keyed by CATEGORY_ID in APP_GET_RESOURCE_CATEGORIES and turns
 * them into dropdown entries, hiding one category from users whose position does not match.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.ValidationDropDown;

import java.util.ArrayList;
import java.util.List;

//APP_GET_RESOURCE_CATEGORIES Table
public class SharingLibCategoriesDB extends MainDB {

    public SharingLibCategoriesDB(Context context) {
        super(context);
    }

    @Override
    public void inisializeMainDB() {
        tblTable = "APP_GET_RESOURCE_CATEGORIES";
        PrimaryKey.clear();
        PrimaryKey.add("CATEGORY_ID");
        ObjEndTag = "ITEM";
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
        String[] Fileds = {"CATEGORY_ID", "CATEGORY"};
        ReqFilds = Fileds;
    }

    /**
     * Returns each stored category as a dropdown entry, in query order. The "Leading Partners"
     * category is added only when the user position equals "Job Title: Leading Partner", both
     * compared ignoring case. If an exception is thrown, the entries gathered so far are returned.
     */
    public List<ValidationDropDown> getCategoryDropdownList() {
        List<ValidationDropDown> categoryDropDownList = new ArrayList<>();
        try {
            Cursor c = this.DBtracker.query(tblTable, null, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    ValidationDropDown categoryDropDown = new ValidationDropDown();
                    categoryDropDown.CATEGORY_ID = getInt(c, "CATEGORY_ID");
                    categoryDropDown.CATEGORY = getString(c, "CATEGORY");
                    if(categoryDropDown.CATEGORY.equalsIgnoreCase("Leading Partners")) {
                        if(GetUserPosition().equalsIgnoreCase("Job Title: Leading Partner")) {
                            categoryDropDownList.add(categoryDropDown);
                        }
                    } else {
                        categoryDropDownList.add(categoryDropDown);
                    }
                } while (c.moveToNext());
            }
            cursorDeactivate(c);
        } catch (Exception E) {
        }
        return categoryDropDownList;
    }
}
