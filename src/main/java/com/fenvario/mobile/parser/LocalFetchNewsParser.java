/*
 * Configures MainDB storage for local news rows and maps those rows back to LocalFetchNews
 * objects. inisializeMainDB sets the table, the record tag, the exception field list and the
 * NewsID key. InsertDefaultValues fills List_Desc from Article, and getNews loads one row by
 * NewsID through CursorToObj.
 */
package com.fenvario.mobile.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.bean.LocalFetchNews;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

import org.jsoup.Jsoup;

public class LocalFetchNewsParser extends MainDB {

	public LocalFetchNewsParser(Context context) {
		super(context);
	}

	/**
	 * Reads columns by name from the row the cursor is positioned on.
	 */
	public static Object CursorToObj(Cursor c,boolean forList) {
		LocalFetchNews newsData = new LocalFetchNews();
		newsData.NewsID = getString(c, "NewsID");
		newsData.Title = getString(c, "Title");
		newsData.List_Desc = getString(c, "List_Desc");
		newsData.Author = getString(c, "Author");
		newsData.StartDate = getDate(c, "StartDate");
		newsData.EndDate = getDate(c, "EndDate");
		newsData.Article = getString(c, "Article");
		newsData.VideoPath = getString(c, "VideoPath");
		return newsData;
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList(new String[] { "ArrayOfDIS_APP_GET_NEWS_DETAILResult", "TO_DELETE", "ROOT", "ERROR_MESSAGE", "ERROR_CODE" });
		ObjEndTag = "ITEM";
		tblTable = "APP_GET_LOCAL_NEWS_DETAIL";
		PrimaryKey.clear();
		PrimaryKey.add("NewsID");
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

	@Override
	public void SetRequiredFields() {
		// List_Desc is the one required field; InsertDefaultValues fills it from Article.
		ReqFilds = new String[] { "List_Desc" };
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
		String Article = objContent.getAsString("Article");
		if (CommonFunctions.HasValue(Article)) {
			// The HTML is reduced to plain text and then cut to at most 500 characters: a
			// 1,200-character text keeps its first 500, while an 80-character one stays whole.
			Article = Jsoup.parse(Article).text();
			Article = Article.substring(0, Math.min(500, Article.length()));
			objContent.put("List_Desc", Article);
		}
	}

	public LocalFetchNews getNews(String NewsID) {
		Cursor c = FetchFromID(NewsID);
		// The row is read into an object before the finally block closes the cursor, so the
		// returned object stays usable.
		try {
			if (c != null) {
				if (c.moveToFirst()) {
					return (LocalFetchNews) CursorToObj(c,false);
				}
			}
			return null;
		} finally {
			if (c != null) c.close();
		}
	}
}
