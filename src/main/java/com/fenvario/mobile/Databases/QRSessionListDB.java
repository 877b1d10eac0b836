package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.QRSessionList;

/**
 * Keeps a list of QR-scannable sessions in the fixed table QRSessionListDB, with ITEM as each
 * record's end tag, and offers a name search plus a row-to-object mapper. getSessionList returns a
 * cursor already at its first row, and cursorToObj reads whichever row the cursor is on, so
 * callers step through the cursor and map each row.
 */
public class QRSessionListDB extends MainDB {
    public QRSessionListDB(Context context) {
        super(context);
    }

    @Override
    public void inisializeMainDB() {
        tblTable = "QRSessionListDB";
        ObjEndTag = "ITEM";
    }

    @Override
    public void SetRequiredFields() {

    }

    @Override
    public void InsertDefaultValues(ContentValues objContent) {

    }

    @Override
    public String UpdateGetCountQuery() {
        return null;
    }

    public Cursor getSessionList(String search) {
        Cursor c = null;
        try {
            // The search text is wrapped in wildcards, so "ab" matches any non-empty NAME
            // containing "ab"; results are ordered by start time and then by name, ignoring case.
            c = DBtracker.query(tblTable, null, "NAME != '' AND NAME LIKE ?",
                    new String[]{"%" + search + "%"}, null, null, "datetime(BEGIN_DATE_TIME) ASC, NAME COLLATE NOCASE ASC");
            c.moveToFirst();
            return c;
        } catch (Exception ex) {
            cursorDeactivate(c);
        }
        return c;
    }

    /**
     * Reads the row at the cursor's current position without moving it.
     */
    public static QRSessionList cursorToObj(Cursor cursor) {
        QRSessionList sessionList = new QRSessionList();
        sessionList.ICON_PATH = getString(cursor, "ICON_PATH");
        sessionList.NAME = getString(cursor, "NAME");
        sessionList.BEGIN_DATE_TIME = getDate(cursor, "BEGIN_DATE_TIME");
        sessionList.END_DATE_TIME = getDate(cursor, "END_DATE_TIME");
        sessionList.QR_CODE = getString(cursor, "QR_CODE");
        sessionList.COMPLIMENTARY = getBoolean(cursor, "COMPLIMENTARY");
        sessionList.SUB_CODE = getString(cursor, "SUB_CODE");
        sessionList.QR_TYPE = getString(cursor, "QR_TYPE");
        sessionList.LOCATION = getString(cursor, "LOCATION");
        sessionList.FLOORMAP_NUMBER = getString(cursor, "FLOORMAP_NUMBER");
        sessionList.IS_SCANED = getBoolean(cursor, "IS_SCANED");
        return sessionList;
    }
}
