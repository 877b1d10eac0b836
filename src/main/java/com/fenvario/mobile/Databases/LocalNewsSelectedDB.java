/*
 * Keeps a per-user local copy of news items in a table whose name ends with the user ID; the table
 * is created if absent when the object is built. Callers insert items (replacing any row with the
 * same NewsID), fetch all of them or one, count them or delete them. Each method swallows
 * exceptions and returns 0, null or a closed cursor instead.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.bean.LocalFetchNews;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.CustomSQLiteDatabase;

public class LocalNewsSelectedDB{

	/**
	 * Computed once when the object is built, so a change of user needs a new instance to reach
	 * the other user's table.
	 */
	public final String LocalNewsDetail = "LocalNewsDetail_" + GetUserID();
	private final String LocalNewsDetail_CREATE = "create table if not exists " + LocalNewsDetail + "(_id INTEGER,NewsID text,StartDate text,Article text,"
													+ "Selected text,Title text,VideoPath text,List_Desc text) ";
	public CustomSQLiteDatabase DBtracker;


	public LocalNewsSelectedDB(Context context){
		DBtracker = new CustomSQLiteDatabase(context);
		create();
	}

	/**
	 * Returns 0 when the count query fails or yields no cursor.
	 */
	public int GetCount(){
		int count = 0;
		try{
			String Query = "select count(*) from " + LocalNewsDetail;
			Cursor c = ExecuteRawQuery(Query);
			c.moveToFirst();
			if (c != null){
				count = c.getInt(0);
			}
			cursorDeactivate(c);
		}catch (Exception e) {}

		return count;
	}

	//fetches news items from local table.
	public Cursor NewsFetch(){
		Cursor c = null;
		try{
			c = DBtracker.query(LocalNewsDetail, null, null, null, null, null, null);
			c.moveToFirst();
		}
		catch (Exception e) {
			cursorDeactivate(c);
		}

		return c;
	}

	//fetches the selected news.
	public Cursor NewsFetch(String NewsID){
		Cursor c = null;
		try{
			// LIKE without wildcards matches in SQLite ignoring ASCII case, and any % or _ in the
			// ID acts as a wildcard.
			c = DBtracker.query(LocalNewsDetail, null, "NewsID like ?", new String[] { String.valueOf(NewsID) }, null, null, null);
			c.moveToFirst();
		}
		catch (Exception e) {
			cursorDeactivate(c);
		}

		return c;
	}

	public int NewsInsert(LocalFetchNews news, String Selected){
		// Removing the old row first makes this a replace keyed on NewsID; the delete stays done
		// even if the insert then throws.
		NewsDelete(news.NewsID);

		int value = 0;
		try{
			ContentValues objContent = new ContentValues();
			objContent.put("NewsID", news.NewsID);
			objContent.put("StartDate", CommonFunctions.convertDateToString("yyyy-MM-dd'T'HH:mm:ss",news.StartDate));
			objContent.put("Article", news.Article);
			objContent.put("List_Desc", news.List_Desc);
			objContent.put("Selected", Selected);
			objContent.put("Title", news.Title);
			objContent.put("VideoPath", news.VideoPath);
			DBtracker.insert(LocalNewsDetail, null, objContent);
			objContent.clear();
			// 1 means the insert call returned without throwing; 0 means an exception was
			// swallowed.
			value = 1;
		}catch (Exception e) {}

		return value;
	}

	public void NewsDelete(String NewsID){
		try{
			DBtracker.delete(LocalNewsDetail, "NewsID=?", new String[] { NewsID });
		}catch (Exception e) {}
	}

	public void NewsDeleteAll(){
		try{
			DBtracker.delete(LocalNewsDetail, null, null);
		}catch (Exception e) {}
	}

	/*
	 * Basic manager methods
	 */
	public void create(){
		ExecuteQuery(LocalNewsDetail_CREATE);
	}

	/**
	 * The create statement uses "if not exists", so upgrading only makes sure the table exists.
	 */
	public void upgrade(){
		create();
	}

	public void ExecuteQuery(String sQuery){
		try {
			DBtracker.execSQL(sQuery);
		} catch (Exception e) {}
	}

	/**
	 * Returns a cursor already moved to its first row, or null on any failure.
	 */
	public Cursor ExecuteRawQuery(String sQuery){
		try {
			Cursor c = DBtracker.rawQuery(sQuery, null);
			c.moveToFirst();
			return c;
		} catch (Exception e) {
			return null;
		}
	}

	public void close(){}

	public void cursorDeactivate(Cursor c){
		if (c != null){
			c.deactivate();
			c.close();
		}
	}

	public String GetUserID(){
		String UserID = "";
		try{
			UserID = AppSharedPref.getUserID();
		}catch(Exception e) {}

		return UserID;
	}
}
