/*
 * Keeps bookmarked news feed posts in the fixed table APP_NEWS_FEED_POSTS_BOOKMARKED, keyed on ID.
 * updateNewsPost writes a post's like and bookmark flags and its like and comment totals, matching
 * rows by POST_ID. The list methods read either every row or a ROW_NUM window and map each row
 * with cursorToObj. Booleans are stored as 1 or 0 and read back as true only when the value is
 * exactly 1.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.NewsFeedInfo;

import java.util.ArrayList;
import java.util.Arrays;

public class BookmarkedNewsFeedDB extends MainDB {

  private static final String TAG = BookmarkedNewsFeedDB.class.getSimpleName();

  public BookmarkedNewsFeedDB( Context context ) {
    super(context);
  }

  @Override
  public void SetRequiredFields() {

  }

  @Override
  public void inisializeMainDB() {
    ExceptionFields = Arrays.asList(
      "TO_DELETE",
      "ROOT", "ERROR_MESSAGE", "ERROR_CODE");

    // Unlike the other tables, the end tag is always reset to ITEM here.
    ObjEndTag = "ITEM";
    tblTable = "APP_NEWS_FEED_POSTS_BOOKMARKED";
    PrimaryKey.clear();
    PrimaryKey.add("ID");
  }

  @Override
  public void InsertDefaultValues( ContentValues objContent ) {

  }

  @Override
  public String UpdateGetCountQuery() {
    return null;
  }

  /**
   * Matches rows on POST_ID rather than the primary key ID, so every row with that post ID is
   * updated. Any exception is swallowed, and nothing tells the caller whether the update happened.
   */
  public void updateNewsPost( NewsFeedInfo newsFeedInfo ) {

    try {

      ContentValues objContent = new ContentValues();

      // Flags are stored as 1 or 0; cursorToObj turns them back into booleans with == 1.
      if( newsFeedInfo.isIS_LIKED() ) objContent.put("IS_LIKED", 1);
      else objContent.put("IS_LIKED", 0);

      if( newsFeedInfo.isIS_BOOKMARKED() ) objContent.put("IS_BOOKMARKED", 1);
      else objContent.put("IS_BOOKMARKED", 0);

      objContent.put("TOTAL_LIKES", newsFeedInfo.getTOTAL_LIKES());
      objContent.put("TOTAL_COMMENTS", newsFeedInfo.getTOTAL_COMMENTS());

      DBtracker.update(tblTable, objContent, "POST_ID='" + newsFeedInfo.getPOST_ID() + "'", null);

      objContent.clear();

    } catch ( Exception e ) {

    }

  }

  /**
   * Returns null rather than an empty list when the table has no rows or the query fails.
   */
  public ArrayList<NewsFeedInfo> getNewsFeedList() {
    ArrayList<NewsFeedInfo> eventMoreList = null;
    Cursor c = null;

    try {

      // Passing null for every clause reads all columns of all rows, in the database's own order.
      c = DBtracker.query( tblTable,null,null, null ,null,null,null);


      if( c != null && c.getCount() > 0 ) {
        eventMoreList = new ArrayList<>();
        int index = 0;
        c.moveToFirst();
        do {
          NewsFeedInfo moreDetail = cursorToObj(c);
          eventMoreList.add(moreDetail);
          index++;
        } while( c.moveToNext() );
      }

      // The cursor is deactivated on both the success path and the error path.
      cursorDeactivate(c);
    } catch ( Exception e ) {
      cursorDeactivate(c);
    }

    return eventMoreList;
  }

  /**
   * Returns null under the same conditions as the method above.
   */
  public ArrayList<NewsFeedInfo> getNewsFeedList(int start, int end) {
    ArrayList<NewsFeedInfo> eventMoreList = null;
    Cursor c = null;

    try {

      // ROW_NUM is cast to INTEGER so the comparison is numeric. The window excludes start and
      // includes end, so start 10 and end 20 gives rows 11 through 20.
      String Query = "SELECT * FROM "+tblTable+" WHERE CAST (ROW_NUM AS INTEGER) > "+ start+" AND CAST (ROW_NUM AS INTEGER) <= "+end;

      c = ExecuteRawQuery(Query);

      if( c != null && c.getCount() > 0 ) {
        eventMoreList = new ArrayList<>();
        int index = 0;
        c.moveToFirst();
        do {
          NewsFeedInfo moreDetail = cursorToObj(c);
          eventMoreList.add(moreDetail);
          index++;
        } while( c.moveToNext() );
      }

      cursorDeactivate(c);
    } catch ( Exception e ) {
      cursorDeactivate(c);
    }

    return eventMoreList;
  }


  /**
   * Reads the cursor's current row, which the caller positions. The ATTACHMENT column goes into
   * setATTACHEMNT.
   */
  public static NewsFeedInfo cursorToObj( Cursor cursor ) {
    NewsFeedInfo moreDetail = new NewsFeedInfo();

    moreDetail.setROW_NUM(getInt(cursor, "ROW_NUM"));
    moreDetail.setTOTAL_COUNT(getInt(cursor, "TOTAL_COUNT"));
    moreDetail.setSUB_ROW_NUM(getInt(cursor, "SUB_ROW_NUM"));
    moreDetail.setPOST_ID(getString(cursor, "POST_ID"));
    moreDetail.setPOST_TYPE(getString(cursor, "POST_TYPE"));
    moreDetail.setTITLE(getString(cursor, "TITLE"));
    moreDetail.setSHORT_DESCRIPTION(getString(cursor, "SHORT_DESCRIPTION"));
    moreDetail.setCAPTION(getString(cursor, "CAPTION"));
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
    moreDetail.setIS_LIKED(getInt(cursor, "IS_LIKED") == 1);
    moreDetail.setIS_BOOKMARKED(getInt(cursor, "IS_BOOKMARKED") == 1);

    return moreDetail;

  }

}
