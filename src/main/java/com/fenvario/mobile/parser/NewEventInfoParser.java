/*
 * Stores event rows in the local EventList_Locator table and reads them back as cursors or
 * NewEventInfo beans, building most SQL by string concatenation on top of the inherited MainDB
 * helpers. inisializeMainDB and SetRequiredFields configure the inherited table name, key and
 * required-field state, which later queries read through tblTable. Fetch and FetchForMap share one
 * free-text clause from getSearchQuery and add the same three chapter/registration filters chosen
 * by a resource id. cursorToObj turns the current cursor row into a bean, and the per-meeting
 * lookups query by MEETING_CODE and then release their cursor.
 */
package com.fenvario.mobile.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.NewEventInfo;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewEventInfoParser extends MainDB {
    public static String getTableName() {
        return "EventList_Locator";
    }

    public NewEventInfoParser(Context c) {
        super(c);
    }

    @Override
    public void inisializeMainDB() {
        // Sets the inherited MainDB configuration; MEETING_CODE becomes the only primary key
        // column.
        ExceptionFields = Arrays.asList("ROOT", "ERROR_MESSAGE", "ERROR_CODE");
        tblTable = "EventList_Locator";
        // Clearing first means running this setup more than once still leaves exactly one key
        // column.
        PrimaryKey.clear();
        PrimaryKey.add("MEETING_CODE");
        ObjEndTag = "ITEM";
    }

    /**
     * Returns an event-list cursor already moved to its first row, or null if building or running
     * the query throws before c is assigned.
     */
    public Cursor Fetch(boolean isPast, String Search, String CHAPTER, int sortOption) {
        Cursor c = null;
        try {
            String Query = "SELECT *,datetime(BEGIN_DATE) as sortdate FROM "
                    + tblTable
                    + " WHERE (IS_PAST like '" + isPast
                    + "' OR IS_PAST = "+(isPast? 1:0)+")"
                    + " AND DISPLAY_IN_LIST = " + (true ? 1 : 0)
                    + " AND ";
            // sortOption is a view resource id; any id other than these three cases adds no extra
            // filter, and the base string already ends in AND.
            switch (sortOption) {
                case R.id.sortChapEvents:
                    Query += "CHAPTER!=''"+" AND ";
                    break;
                case R.id.sortMyChapEvents:
                    // With no chapter supplied this matches only rows whose CHAPTER is empty;
                    // single quotes are doubled so O'Hare becomes 'O''Hare' inside the literal.
                    Query += (CommonFunctions.HasValue(CHAPTER)) ? "CHAPTER='" + CHAPTER.replace("'", "''") + "'" : "CHAPTER=''";
                    Query +="" + " AND ";
                    break;
                case R.id.sortMyEvents:
                    Query += "IS_REG='1'"  + " AND ";
                    break;
            }

            // The search clause closes the trailing AND left by the base string or by the chosen
            // filter.
            Query += getSearchQuery(Search);
            // Collapses rows sharing a MEETING_CODE into one row per meeting.
            Query += " GROUP BY MEETING_CODE";

            // Past events list the newest first; upcoming ones list featured events first and then
            // the soonest start date.
            if (isPast) Query += " ORDER BY BEGIN_DATE DESC, END_DATE DESC";
            else Query += " ORDER BY FEATURED_EVENT DESC" + ", BEGIN_DATE ASC";

            c = ExecuteRawQuery(Query);
            c.moveToFirst();

        } catch (Exception e) {
            cursorDeactivate(c);
        }
        return c;
    }

    /**
     * Collects every row of the map query into beans; an empty list comes back when the cursor is
     * null or has no rows.
     */
    public List<NewEventInfo> GetMapList(String Search, String CHAPTER, int sortOption) {
        List<NewEventInfo> list = new ArrayList<NewEventInfo>();
        Cursor C = FetchForMap(Search, CHAPTER, sortOption);
        if (C != null && C.moveToFirst()) {
            do {
                list.add(cursorToObj(C));
            } while (C.moveToNext());
        }
        return list;
    }

    public Cursor FetchForMap(String Search, String CHAPTER, int sortOption) {
        Cursor c = null;
        try {
            // Unlike Fetch this covers only upcoming events flagged DISPLAY_IN_MAP = 1 and applies
            // no grouping or ordering; each filter below brings its own leading AND.
            String Query = "SELECT * FROM "
                    + tblTable
                    + " WHERE " + getSearchQuery(Search)
                    + " AND (IS_PAST like 'false' OR IS_PAST = 0)"
                    + " and (" +
                    "DISPLAY_IN_MAP" + " = " + (true ? 1 : 0) + ")";

            switch (sortOption) {
                case R.id.sortChapEvents:
                    Query += " AND CHAPTER!=''";
                    break;
                case R.id.sortMyChapEvents:
                    Query += (CommonFunctions.HasValue(CHAPTER))
                            ? " AND CHAPTER='" + CHAPTER.replace("'", "''") + "'"
                            : " AND CHAPTER=''";
                    break;
                case R.id.sortMyEvents:
                    Query += " AND IS_REG='1'";
                    break;
            }
            c = ExecuteRawQuery(Query);
            c.moveToFirst();

        } catch (Exception e) {
            cursorDeactivate(c);
        }
        return c;
    }

    /**
     * Builds a case-insensitive OR match on title and meeting code plus a raw match on BEGIN_DATE;
     * Bob's becomes bob''s and yields LOWER(TITLE) like '%bob''s%', while an empty search gives
     * '%%', which matches any non-null value.
     */
    private String getSearchQuery(String Search) {
        String s = CommonFunctions.convertStringToLowerCase(Search);
        s = s.replace("'", "''");
        return "(" +
                "LOWER(" + "TITLE" + ") like '%" + s + "%'" +
                " OR " +
                "BEGIN_DATE" + " like '%" + s + "%'" +
                " OR " +
                "LOWER(" + "MEETING_CODE" + ") like '%" + s + "%'" +
                ")";
    }

    /**
     * Parameterized lookup of one event; returns null when no row matches or the query fails, and
     * the cursor is released in finally either way.
     */
    public NewEventInfo getEventFromMeetingCode(String MeetingCode) {
        NewEventInfo eventInfo = null;
        Cursor c = null;
        try {
            c = DBtracker.query(tblTable, null, "MEETING_CODE=?", new String[]{MeetingCode}, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                eventInfo = cursorToObj(c);
            }
        } catch (Exception e) {
        } finally {
            cursorDeactivate(c);
        }
        return eventInfo;
    }

    /**
     * Reads only the row the cursor currently points at, so callers must position it first.
     */
    public static NewEventInfo cursorToObj(Cursor c) {
        NewEventInfo eventInfo = new NewEventInfo();
        eventInfo.MEETING_CODE = getString(c, "MEETING_CODE");
        eventInfo.TITLE = getString(c, "TITLE");
        eventInfo.DESCRIPTION = getString(c, "DESCRIPTION");
        eventInfo.BEGIN_DATE = getDate(c, "BEGIN_DATE");
        eventInfo.END_DATE = getDate(c, "END_DATE");
        eventInfo.ADDRESS_1 = getString(c, "ADDRESS_1");
        eventInfo.ADDRESS_2 = getString(c, "ADDRESS_2");
        eventInfo.ADDRESS_3 = getString(c, "ADDRESS_3");
        eventInfo.CITY = getString(c, "CITY");
        eventInfo.STATE_PROVINCE = getString(c, "STATE_PROVINCE");
        eventInfo.ZIP = getString(c, "ZIP");
        eventInfo.COUNTRY = getString(c, "COUNTRY");
        eventInfo.MEET_IMAGE = getString(c, "MEET_IMAGE");
        eventInfo.MEET_LOGO = getString(c, "MEET_LOGO");
        eventInfo.IS_REG = getBoolean(c, "IS_REG");
        eventInfo.REG_DATE = getDate(c, "REG_DATE");
        eventInfo.MEETING_URL = getString(c, "MEETING_URL");
        eventInfo.EVALUATION_URL = getString(c, "EVALUATION_URL");
        eventInfo.MY_SESSION_LOGIN = getBoolean(c, "MY_SESSION_LOGIN");
        eventInfo.SORT_EXBS = getString(c, "SORT_EXBS");
        eventInfo.FULL_BANNER_PORT = getString(c, "FULL_BANNER_PORT");
        eventInfo.FULL_BANNER_LAND = getString(c, "FULL_BANNER_LAND");
        eventInfo.POLL_SURVEY_ID = getInt(c, "POLL_SURVEY_ID");
        eventInfo.MEET_TYPE = getString(c, "MEET_TYPE");
        eventInfo.FEATURED_EVENT = getBoolean(c, "FEATURED_EVENT");
        // Coordinates are read as doubles and turned into text, so a stored 12.5 becomes the
        // string 12.5.
        eventInfo.LATITUDE = String.valueOf(getDouble(c, "LATITUDE"));
        eventInfo.LONGITUDE = String.valueOf(getDouble(c, "LONGITUDE"));
        eventInfo.IS_PAST = getBoolean(c, "IS_PAST");
        eventInfo.UD_FIELD2 = getString(c,"UD_FIELD2");
        eventInfo.UD_FIELD5 = getString(c,"UD_FIELD5");
        eventInfo.EVENT_APP_URL_ANDROID = getString(c,"EVENT_APP_URL_ANDROID");
        eventInfo.EMAIL = getString(c, "EMAIL");
        eventInfo.WEBSITE = getString(c, "WEBSITE");
        eventInfo.PHONE = getString(c, "PHONE");
        eventInfo.POLL_COMPLETED =  getBoolean(c, "POLL_COMPLETED");
        eventInfo.EVENT_EVAL_URL = getString(c, "EVENT_EVAL_URL");
        eventInfo.FEED_PAGE_ID = getString(c, "FEED_PAGE_ID");
        eventInfo.FEED_PAGE_ALLOWED = getBoolean(c, "FEED_PAGE_ALLOWED");
        eventInfo.POST_ID = getString(c, "POST_ID");
        return eventInfo;
    }

    /**
     * Reads one flag column for a meeting; false is returned when the meeting is missing or the
     * read throws.
     */
    public boolean isVisible(String meetingCode, String column) {
        boolean isVisible = false;
        Cursor c = null;
        try {
            c = DBtracker.query(tblTable, null, "MEETING_CODE=?", new String[]{meetingCode}, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                isVisible = MainDB.getBoolean(c,column);
            }
        } catch (Exception e) {
        } finally {
            cursorDeactivate(c);
        }
        return isVisible;
    }


    /**
     * Returns one column of a meeting as text, or an empty string when the meeting is missing, the
     * value has nothing in it or the read fails.
     */
    public String getString(String meetingCode, String column) {
        String orderBy = "";
        Cursor c = null;
        try {
            c = DBtracker.query(tblTable, null, "MEETING_CODE=?", new String[]{meetingCode}, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                if (CommonFunctions.HasValue(getString(c, column)))
                    orderBy =
                            getString(c, column);
            }
        } catch (Exception e) {
        }
        cursorDeactivate(c);
        return orderBy;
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
        // MEETING_CODE is the only field listed as required.
        ReqFilds = new String[]{"MEETING_CODE"};
    }

    /**
     * Picks the row with the latest LAST_UPDATED as parsed by SQLite datetime; in SQLite, NULLs
     * sort last in DESC order, so values datetime cannot parse rank below valid dates, and an
     * empty table yields an empty string.
     */
    public String getLastUpdatedDate() {
        String lastUpdated = "";
        Cursor c = null;
        try {
            String Query = "SELECT *"
                    + " FROM "
                    + tblTable
                    + " order by datetime(LAST_UPDATED) desc LIMIT 1";

            c = ExecuteRawQuery(Query);
            if (c != null && c.getCount() > 0){
                c.moveToFirst();
                if (CommonFunctions.HasValue(getString(c, "LAST_UPDATED")))
                    lastUpdated = getString(c, "LAST_UPDATED");
            }
        } catch (Exception e) {
        }
        cursorDeactivate(c);
        return lastUpdated;
    }


    public void updatePollStatus(int status, String MEETING_CODE) {
        try {
            // The status number is written as a quoted literal, so 1 is stored as '1'; failures
            // are only printed.
            ExecuteQuery("Update " + tblTable + " set POLL_COMPLETED = '" + status + "' where MEETING_CODE = '"+String.valueOf(MEETING_CODE).replace("'", "''")+"'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds a text column and then fills it with empty strings in every existing row, so the new
     * column holds no NULLs.
     */
    public void addColumn(String Name) {
        ExecuteQuery("alter table "+ tblTable+" add column "+Name.trim()+" text");
        ExecuteQuery("UPDATE "+tblTable+ " SET "+Name.trim()+ " = IFNULL("+Name.trim()+",'')");
    }
}
