/*
 * Stores a user's personal sessions in a per-event table named "Session_" plus the event code with
 * dashes and spaces removed. InsertDefaultValues and addLocalPrimaryKeyvalue both add "_" and the
 * user ID to the SESSION value. InsertDefaultValues also registers the suffixed session in
 * MySessionDB's table. DeleteAll clears the user's rows from both tables. The query helpers call
 * close() when the database call throws.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

public class MyPersonalSessionDB extends MainDB
{
    public MyPersonalSessionDB(Context context)
    {
        super(context);
    }
    @Override
    public void inisializeMainDB() {
        ExceptionFields = Arrays.asList("ArrayOfDIS_APP_INSERT_GET_USER_SESSIONS_SPResult","TO_DELETE","ROOT", "ERROR_MESSAGE", "ERROR_CODE");
        ObjEndTag = "ITEM";
        // For event code "AB-12 X" this gives "Session_AB12X", the same name GetTableName builds
        // from a meeting code.
        tblTable = "Session_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
        PrimaryKey.clear();
        PrimaryKey.add("SESSION");
        PrimaryKey.add("ID");
    }
    // Personal sessions are keyed by the session ID suffixed with the user ID
    public void addLocalPrimaryKeyvalue()
    {
        // Index 0 is SESSION, the first key added in inisializeMainDB; session "S1" for user "U7"
        // becomes "S1_U7" before the base method runs.
        PrimaryKeyValues[0] = PrimaryKeyValues[0] + "_" + GetUserID();
        super.addLocalPrimaryKeyvalue();
    }
    public static  String GetTableName(String MeetingCode)
    {
        return "Session_" + MeetingCode.replaceAll("-", "").replaceAll(" ", "");
    }
    @Override
    public void ExecuteQuery(String sQuery)
    {
        try
        {
            DBtracker.execSQL(sQuery);
        }
        catch (Exception ex)
        {
            close();
        }
    }

    @Override
    public Cursor ExecuteRawQuery(String sQuery)
    {
        Cursor c = null;
        try
        {
            // The cursor is left on its first row and returned open, so the caller must close it;
            // null means the query threw.
            c = DBtracker.rawQuery(sQuery, null);
            c.moveToFirst();
            return c;
        }
        catch (Exception ex)
        {
            close();
        }
        return null;
    }

    @Override
    public void InsertDefaultValues(ContentValues objContent) {
        String SESSION = objContent.getAsString("SESSION");
        objContent.remove("SESSION");
        // Session "S1" for user "U7" is stored as "S1_U7", matching the key rule in
        // addLocalPrimaryKeyvalue.
        objContent.put("SESSION",SESSION + "_" + GetUserID());
        // This flag is the only required field named in SetRequiredFields.
        objContent.put("isLocalyCreated","1");
        MySessionDB mdb = new MySessionDB(context);
        // The suffixed session is written to MySessionDB's table as a local entry, and the
        // temporary helper is closed straight after.
        mdb.MySessionInsert(objContent.getAsString("SESSION"),true);
        mdb.close();
    }

    @Override
    public void SetRequiredFields() {
        ReqFilds = new String[]{"isLocalyCreated"};
    }


    public void DeleteAll()
    {
        try {
            // If this delete throws, the MySessionDB cleanup below is skipped as well, because
            // both steps share one try block.
            DBtracker.delete(tblTable, "SESSION  like '%_" + GetUserID() + "%'", null);
            MySessionDB mdb = new MySessionDB(context);
            mdb.MySessionDeletePersonalSessions();
            mdb.close();

        } catch (Exception ex) {

        }
    }
    @Override
    public String UpdateGetCountQuery() {
        String s = "";
        // The result is a WHERE clause for the count query; with no user ID it matches rows whose
        // ID is null.
        if(CommonFunctions.HasValue(GetUserID()))
        {
            s = "where ID like '" + GetUserID() + "'";
        }
        else
        {
            s = "where ID is null";
        }
        return s;
    }
}
