/*
 * Reads and updates cached news feed posts in the fixed table APP_NEWS_FEED_POSTS, keyed by ID.
 * getNewsFeedList returns either every row or a ROW_NUM window, and cursorToObj turns each row
 * into a NewsFeedInfo. updateNewsPost writes back one post's like and bookmark flags and its like
 * and comment totals, matched by POST_ID. The required-fields, default-values and count-query
 * overrides add nothing.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.NewsFeedInfo;

import java.util.ArrayList;
import java.util.Arrays;

public class NewsFeedDB extends MainDB {
    private static final String TAG = NewsFeedDB.class.getSimpleName();

    public NewsFeedDB(Context context) {
        super(context);
    }

    @Override
    public void SetRequiredFields() {

    }

    @Override
    public void inisializeMainDB() {
        ExceptionFields = Arrays.asList("TO_DELETE", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");
        ObjEndTag = "ITEM";
        // The table name has no event code, so one feed table is shared across events.
        tblTable = "APP_NEWS_FEED_POSTS";
        PrimaryKey.clear();
        PrimaryKey.add("ID");
    }

    @Override
    public void InsertDefaultValues(ContentValues objContent) {

    }


    @Override
    public String UpdateGetCountQuery() {
        return null;
    }

    public void updateNewsPost(NewsFeedInfo newsFeedInfo) {
        try {
            ContentValues objContent = new ContentValues();
            // Flags are stored as 1 or 0, and cursorToObj reads only 1 back as true.
            if (newsFeedInfo.isIS_LIKED())
                objContent.put("IS_LIKED", 1);
            else
                objContent.put("IS_LIKED", 0);
            if (newsFeedInfo.isIS_BOOKMARKED())
                objContent.put("IS_BOOKMARKED", 1);
            else
                objContent.put("IS_BOOKMARKED", 0);
            objContent.put("TOTAL_LIKES", newsFeedInfo.getTOTAL_LIKES());
            objContent.put("TOTAL_COMMENTS", newsFeedInfo.getTOTAL_COMMENTS());
            // Rows are matched by POST_ID rather than by the ID primary key set in
            // inisializeMainDB.
            DBtracker.update(tblTable, objContent, "POST_ID='" + newsFeedInfo.getPOST_ID() + "'", null);
            objContent.clear();
        } catch (Exception ex) {

        }
    }

    public ArrayList<NewsFeedInfo> getNewsFeedList() {
        // The result is null, not an empty list, when the table is empty or the query throws.
        ArrayList<NewsFeedInfo> eventMoreList = null;
        Cursor c = null;
        try {
            c = DBtracker.query(tblTable, null, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                eventMoreList = new ArrayList<NewsFeedInfo>();
                c.moveToFirst();
                int counter = 0;
                do {
                    NewsFeedInfo moreDetail = cursorToObj(c);
                    eventMoreList.add(moreDetail);
                    counter++;
                } while (c.moveToNext());
            }
            cursorDeactivate(c);
        } catch (Exception ex) {
            cursorDeactivate(c);
        }


        return eventMoreList;
    }

    public ArrayList<NewsFeedInfo> getNewsFeedList(int start, int end) {
        ArrayList<NewsFeedInfo> eventMoreList = null;
        Cursor c = null;
        try {
            // CAST forces a numeric comparison, because as text "10" would sort before "9". With
            // start 10 and end 20, rows 11 to 20 are returned.
            String Query = "SELECT * FROM " + tblTable + " WHERE CAST (ROW_NUM AS INTEGER) > " + start + " AND CAST (ROW_NUM AS INTEGER) <= " + end;
            c = ExecuteRawQuery(Query);
            if (c != null && c.getCount() > 0) {
                eventMoreList = new ArrayList<NewsFeedInfo>();
                c.moveToFirst();
                int counter = 0;
                do {
                    NewsFeedInfo moreDetail = cursorToObj(c);
                    eventMoreList.add(moreDetail);
                    counter++;
                } while (c.moveToNext());
            }
            cursorDeactivate(c);
        } catch (Exception ex) {
            cursorDeactivate(c);
        }
        // As in the other overload, no rows or a failure gives null.
        return eventMoreList;
    }

    /**
     * The mapping is static and needs only a cursor positioned on a row; missing values fall back
     * to whatever MainDB's getInt and getString return.
     */
    public static NewsFeedInfo cursorToObj(Cursor cursor) {
        NewsFeedInfo moreDetail = new NewsFeedInfo();
        moreDetail.setROW_NUM(getInt(cursor, "ROW_NUM"));
        moreDetail.setTOTAL_COUNT(getInt(cursor, "TOTAL_COUNT"));
        moreDetail.setSUB_ROW_NUM(getInt(cursor, "SUB_ROW_NUM"));
        moreDetail.setPOST_ID(getString(cursor, "POST_ID"));
        moreDetail.setPOST_TYPE(getString(cursor, "POST_TYPE"));
        moreDetail.setTITLE(getString(cursor, "TITLE"));
        moreDetail.setSHORT_DESCRIPTION(getString(cursor, "SHORT_DESCRIPTION"));
        moreDetail.setCAPTION(getString(cursor, "CAPTION"));
        // The ATTACHMENT column is read into setATTACHEMNT.
        moreDetail.setATTACHEMNT(getString(cursor, "ATTACHMENT"));
        moreDetail.setATTACHMENT_TYPE(getString(cursor, "ATTACHMENT_TYPE"));
        moreDetail.setATTACHMENT_SIZE(getString(cursor, "ATTACHMENT_SIZE"));
        moreDetail.setATTACHMENT_TITLE(getString(cursor, "ATTACHMENT_TITLE"));
        moreDetail.setIMAGE_THUMBNAIL_PATH(getString(cursor, "IMAGE_THUMBNAIL_PATH"));
        moreDetail.setATTACHMENT_URL(getString(cursor, "ATTACHMENT_URL"));
        moreDetail.setCHAPTER_LOGO(getString(cursor, "CHAPTER_LOGO"));
        moreDetail.setTOTAL_COMMENTS(getInt(cursor, "TOTAL_COMMENTS"));
        moreDetail.setTOTAL_LIKES(getInt(cursor, "TOTAL_LIKES"));
        moreDetail.setTOTAL_VIEWS(getInt(cursor, "TOTAL_VIEWS"));
        moreDetail.setCREATED_ON(getString(cursor, "CREATED_ON"));
        moreDetail.setLAST_UPDATED(getString(cursor, "LAST_UPDATED"));
        moreDetail.setCHAPTER_CODE(getString(cursor, "CHAPTER_CODE"));
        moreDetail.setCHAPTER_NAME(getString(cursor, "CHAPTER_NAME"));
        moreDetail.setTAGS(getString(cursor, "TAGS"));
        moreDetail.setSTATUS(getString(cursor, "STATUS"));
        moreDetail.setLINK_URL(getString(cursor, "LINK_URL"));

        // Only the stored value 1 counts as true; 0, or any other number, becomes false.
        moreDetail.setIS_LIKED(getInt(cursor, "IS_LIKED") == 1 ? true : false);
        moreDetail.setIS_BOOKMARKED(getInt(cursor, "IS_BOOKMARKED") == 1 ? true : false);
        return moreDetail;
    }

}
