/*
 * Keeps the current event's games in a per-event table keyed by GAME_ID and returns cursors for
 * one game or for a text search.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

public class GameDB extends MainDB {


    public GameDB(Context c) {
        super(c);
    }


    @Override
    public void inisializeMainDB()
    {
        ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_GAMES_SPResult", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");
        ObjEndTag = "ITEM";
        // Dashes and spaces are removed from the event code so the table name has neither.
        tblTable = "Games_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
        PrimaryKey.clear();
        PrimaryKey.add("GAME_ID");
    }

    /**
     * Returns the cursor positioned on its first row; on failure it is passed to cursorDeactivate
     * and still returned.
     */
    public Cursor GetGame(String ID)
    {
        Cursor c = null;
        try {
            // Only the GAME_ID equal to the ID matches, e.g. "12" does not match
            // "112".
            c = DBtracker.query(tblTable, null, "(GAME_ID = ?)", new String[]{ID}, null, null, null);
            c.moveToFirst();

        } catch (Exception e) {
            cursorDeactivate(c);
        }
        return c;
    }

    public Cursor Search(String search)
    {
        // The search is lowercased and its quotes are doubled before it is placed in the LIKE
        // literals.
        String s = CommonFunctions.convertStringToLowerCase(search).replace("'", "''");

        Cursor c = null;
        try {
                // A row matches when the search appears in its description, title or game type. An
                // empty search matches any row where one of these three is not NULL.
                c = DBtracker.query(tblTable, null, "(LOWER(DESCRIPTION) like '%" + s + "%' OR LOWER(TITLE) like '%" + s + "%' OR LOWER(GAME_TYPE) like '%" + s + "%')", null, null, null, null);
                c.moveToFirst();

        } catch (Exception e) {
            cursorDeactivate(c);
        }
        return c;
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
}
