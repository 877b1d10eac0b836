/*
 * Stores news articles in the NewsDetail table through its own CustomSQLiteDatabase, without
 * extending MainDB. The constructor creates the table if it is missing, so a new instance is ready
 * to use. NewsInsert replaces any row with the same NewsID, first adding the Security column when
 * the table lacks it. Query and write failures are caught inside each method, so callers get 0,
 * null or a closed cursor instead of an exception.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.FetchNews;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.CustomSQLiteDatabase;

public class NewsSelectedDB
{
    public final String NewsDetail = "NewsDetail";
    private final String NewsDetail_CREATE = "create table if not exists NewsDetail(_id INTEGER,NewsID text,StartDate text,ImagePath text,Article text,Selected text,Title text,VideoPath text,List_Desc text, Security text) ";
    public CustomSQLiteDatabase DBtracker;
    public NewsSelectedDB(Context context)
    {
        DBtracker =  new CustomSQLiteDatabase(context);
        // The table must exist before any query, so it is created here with IF NOT EXISTS.
        create();
    }
    public int GetCount()
    {
        int number = 0;
        Cursor c = null;
        try
        {
            String Query = "select count(*) from " + NewsDetail;
            c = ExecuteRawQuery(Query);
            // If ExecuteRawQuery returned null, this throws, the catch runs and the count stays 0.
            c.moveToFirst();
            if(c != null)
            {
                number = c.getInt(0);
            }
            cursorDeactivate(c);
        }
        catch (Exception ex)
        {
            cursorDeactivate(c);
        }
        return number;
    }
    public Cursor NewsFetch()
    {
        Cursor c = null;
        try
        {
            c = DBtracker.query(NewsDetail, null, null, null, null, null, null);
            c.moveToFirst();
            return c;
        }
        catch (Exception ex)
        {
            cursorDeactivate(c);
        }
        return c;
    }

    public Cursor NewsFetch(String NewsID)
    {
        Cursor c = null;
        try
        {
            // LIKE without wildcards matches the whole NewsID, ignoring ASCII case in SQLite.
            c = DBtracker.query(NewsDetail, null, "NewsID like ?", new String[]{ String.valueOf(NewsID) }, null, null, null);
            c.moveToFirst();
            return c;
        }
        catch (Exception ex)
        {
            cursorDeactivate(c);
        }
        return c;
    }
    // Reads the column names from an empty result set
    public boolean field_exists(String columnToCheck)
    {
        boolean isFound = false;
        // The condition 1=2 returns no rows, yet the cursor still reports every column name; the
        // comparison ignores case.
        Cursor mCursor = DBtracker.query(NewsDetail,null,"1=2",null,null,null,null);
        if (mCursor != null) {
            String[] columns = mCursor.getColumnNames();
            for (String string : columns) {
                if (string.equalsIgnoreCase(columnToCheck)) {
                    isFound = true;
                    break;
                }
            }
            mCursor.close();
        }
        if(!isFound)
        {

            return false;

        }

        return true;
    }

    public int NewsInsert(FetchNews news, String Selected)
    {
        // Deleting first keeps one row per NewsID, so a repeat insert replaces the stored article.
        NewsDelete(news.NewsID);
        int value = 0;
        try
        {
            // Tables created before the Security column existed gain it here, before the insert
            // refers to it.
            if(!field_exists("Security"))
            {
                ExecuteQuery("alter table NewsDetail add column Security text");
            }
            ContentValues objContent = new ContentValues();
            objContent.put("NewsID",news.NewsID);
            // StartDate is stored as text in the same pattern MySessionDB uses for GMT_DATE.
            objContent.put("StartDate", CommonFunctions.convertDateToString("yyyy-MM-dd'T'HH:mm:ss",news.StartDate));
            objContent.put("ImagePath",news.ImagePath);
            objContent.put("Article",news.Article);
            objContent.put("List_Desc",news.List_Desc);
            objContent.put("Selected",Selected);
            objContent.put("Title",news.Title);
            objContent.put("VideoPath", news.VideoPath);
            objContent.put("Security",news.Security);
            DBtracker.insert(NewsDetail,null,objContent);
            objContent.clear();
            // The result is 1 on success; it stays 0 only when an exception was thrown.
            value = 1;
        }
        catch (Exception ex)
        {

        }
        return value;
    }
    public void NewsDelete(String NewsID)
    {
        try
        {
            DBtracker.delete(NewsDetail, "NewsID=?", new String[]{ NewsID});

        }
        catch (Exception ex)
        {

        }
    }
    public void NewsDeleteAll()
    {
        try
        {
            // A null WHERE clause removes every row.
            DBtracker.delete(NewsDetail, null, null);

        }
        catch (Exception ex)
        {

        }
    }
    public void create()
    {
        ExecuteQuery(NewsDetail_CREATE);
    }
    public void upgrade()
    {
        // create uses IF NOT EXISTS, so existing rows are kept; the Security column is added later
        // in NewsInsert.
        create();
    }
    public void ExecuteQuery(String sQuery)
    {
        try
        {
            DBtracker.execSQL(sQuery);
        }
        catch (Exception ex)
        {
        }
    }

    public Cursor ExecuteRawQuery(String sQuery)
    {
        Cursor c = null;
        try
        {
            c = DBtracker.rawQuery(sQuery, null);
            // The cursor is returned on its first row and open, and null when the query throws.
            c.moveToFirst();
            return c;
        }
        catch (Exception ex)
        {
        }
        return null;
    }


    /**
     * This does nothing, so DBtracker stays open after close().
     */
    public void close()
    {
    }
    public void cursorDeactivate(Cursor c)
    {
        if(c != null)
        {
            // The cursor is deactivated and then closed; null is ignored, so failed queries can
            // pass their cursor straight in.
            c.deactivate();
            c.close();
        }
    }
}
