/*
 * Sets up the inherited MainDB fields for a NEWS table keyed on NewsID and maps its rows back to
 * FetchNews beans. inisializeMainDB sets the table name, key list, record tag and excluded element
 * names. InsertDefaultValues derives a plain-text List_Desc from the Article column of each row
 * being inserted. getNews reads one row by ID through FetchFromID and converts it with
 * CursorToObj.
 */
package com.fenvario.mobile.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.bean.FetchNews;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

import org.jsoup.Jsoup;

public class FetchNewsParser extends MainDB {	
	public FetchNewsParser(Context context) {
		super(context);
	}	
	
	/**
	 * Reads each column by name from the cursor's current row, so the cursor must already be
	 * positioned on a row.
	 */
	public static Object CursorToObj(Cursor Cursor , boolean isList){
		FetchNews newsData = new FetchNews();
		newsData.NewsID = getString(Cursor, "NewsID");
		newsData.Title = getString(Cursor, "Title");
        newsData.Security = getInt(Cursor, "Security");
        newsData.ImagePath = getString(Cursor, "ImagePath");        
        newsData.List_Desc = getString(Cursor, "List_Desc");
        newsData.Author = getString(Cursor, "Author");
        newsData.StartDate = getDate(Cursor, "StartDate");
        newsData.EndDate = getDate(Cursor, "EndDate");
        newsData.Article = getString(Cursor, "Article");
        newsData.VideoPath = getString(Cursor, "VideoPath");
        newsData.TINY_URL = getString(Cursor, "TINY_URL");        
		return newsData;
	}	

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_NEWS_DETAILResult", "TO_DELETE", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");
		ObjEndTag = "ITEM";
		tblTable = "NEWS";		
		// Clearing first means repeated initialisation leaves NewsID as the only key.
		PrimaryKey.clear();
		PrimaryKey.add("NewsID");
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
		// Article text with HTML is reduced to its visible text by Jsoup and cut to at most 500
		// characters. For example, 1,200 characters of text become the first 500, and 80
		// characters stay whole. Any exception leaves List_Desc unset.
		String Article = objContent.getAsString("Article");
		try{
			if(CommonFunctions.HasValue(Article)){
				Article = Jsoup.parse(Article).text();
				Article = Article.substring(0, Math.min(500, Article.length()));
				objContent.put("List_Desc",Article);
			}
		}catch(Exception e){}
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

	@Override
	public void SetRequiredFields() {
		// Declares List_Desc, the value derived in InsertDefaultValues, as the required field.
		ReqFilds = new String[]{"List_Desc"};	
	}
	
	/**
	 * Returns null when no row matches. The finally block closes the cursor on both the return and
	 * the exception paths.
	 */
	public FetchNews getNews(String NewsID){
		Cursor c = FetchFromID(NewsID);
		try{
			if(c != null && c.moveToFirst()){
				return (FetchNews)CursorToObj(c, false);
			}
			return null;
		}finally{
			if(c != null) c.close();
		}
	}
}
