package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MemberLocatorDB extends MainDB{

    public MemberLocatorDB(Context context) {
        super(context);

    }
    /**
     * This method retrieves members whose FULL_NAME or COMPANY matches the search string,
     * grouped by ID with their category numbers joined into MAP_PINS and ordered by LAST_NAME.
     *
     * @param Search The search query string.
     * @return A Cursor over the matching members.
     */
    public Cursor GetList(String Search) {
        // GROUP BY ID gives one row per member, with all its category numbers joined by '|' into
        // MAP_PINS, e.g. "3|7". Search is matched against lowercased columns, so it must already
        // be lowercase to match. Rows with an empty FULL_NAME or LAST_NAME are never returned.
        String Query = "select DISTINCT *, LAST_NAME AS sortcolumn,GROUP_CONCAT(CATEGORY_NO,'|') AS MAP_PINS from " + tblTable + " Where (FULL_NAME is not null and FULL_NAME != '' AND LAST_NAME is not null and LAST_NAME !=  '' ) AND (LOWER(FULL_NAME) like '%"+escapeQuotes(Search)+"%' OR LOWER(COMPANY) like '%"+escapeQuotes(Search)+"%')GROUP BY  ID order by sortcolumn";
        Cursor c = ExecuteRawQuery(Query);
        return c;
    }
    public Cursor GetList(String Search,String order) {
        String Query = "select DISTINCT *, LAST_NAME AS sortcolumn,GROUP_CONCAT(CATEGORY_NO,'|') AS MAP_PINS from " + tblTable + " Where (FULL_NAME is not null and FULL_NAME != '' AND LAST_NAME is not null and LAST_NAME !=  '' ) AND (LOWER(FULL_NAME) like '%"+escapeQuotes(Search)+"%' OR LOWER(COMPANY) like '%"+escapeQuotes(Search)+"%')GROUP BY  ID ";
        // order must not be null, since it is dereferenced here before HasValue. Sorting by
        // CATEGORY drops the grouping, so a member appears once per category and has no MAP_PINS.
        if(order.equalsIgnoreCase("CATEGORY"))
            Query = "select DISTINCT *, LAST_NAME AS sortcolumn from " + tblTable + " Where (FULL_NAME is not null and FULL_NAME != '' AND LAST_NAME is not null and LAST_NAME !=  '' ) AND (LOWER(FULL_NAME) like '%"+escapeQuotes(Search)+"%' OR LOWER(COMPANY) like '%"+escapeQuotes(Search)+"%')";
        if (CommonFunctions.HasValue(order)) {
            // Quoting makes order read as one column name rather than as SQL text.
            String orderColumn = quoteIdentifier(order);
            // (col = '') is 0 for filled values and 1 for empty ones, so members without a value
            // sort after the others. Ties are then broken by the column and then by last name.
            Query = Query + "ORDER BY (" + orderColumn + " = ''),("+orderColumn+"),(sortcolumn) ASC";
        } else {
            Query = Query + "ORDER BY sortcolumn";
        }
        Cursor c = ExecuteRawQuery(Query);
        return c;
    }

    /**
     * This method retrieves a page of members from the database based on a search query.
     * The list includes members whose FULL_NAME or COMPANY matches the search query.
     *
     * @param Search The search query to filter members by their FULL_NAME or COMPANY.
     * @param limit The maximum number of results to return.
     * @param offset The number of results to skip.
     * @return A Cursor over the matching members, limited by the specified number.
     */
    public Cursor GetList(String Search,int limit,int offset) {
       String Query = "select *,LAST_NAME AS sortcolumn from " + tblTable + " Where (FULL_NAME is not null and FULL_NAME != '' AND LAST_NAME is not null and LAST_NAME !=  '' ) AND (LOWER(FULL_NAME) like '%"+escapeQuotes(Search)+"%' OR LOWER(COMPANY) like '%"+escapeQuotes(Search)+"%')";
        // For example, limit 20 with offset 40 gives the third page of 20. There is no ORDER BY,
        // so what a page holds depends on the row order SQLite returns.
        Query = Query + " LIMIT " + limit + " OFFSET " + offset;
        Cursor c = ExecuteRawQuery(Query);
        c.moveToFirst();
        return c;
    }
    
    @Override
    public UserInfo getFromID(String userID) {
        try {
        String Query = "select * from " + tblTable + " where ID=" + DatabaseUtils.sqlEscapeString(String.valueOf(userID));
        Cursor c = ExecuteRawQuery(Query);
        try {
        c.moveToFirst();
        UserInfo userInfo = UserCursorToObj(c);
        return userInfo;
        } finally {
            c.close();
        }
      }catch (Exception e)
        {e.printStackTrace();
      }
        return null;
    }

    public List<UserInfo> GetListObj(String Search,int limit,int offset) {
        List<UserInfo> list = new ArrayList<UserInfo>();
        Cursor C = GetList(Search,limit,offset);
        // moveToFirst returning false means no rows, and the list is then returned empty.
        if ((C != null) && (C.moveToFirst())) {
            do {
                list.add(UserCursorToObj(C));
            } while (C.moveToNext());
        }
        if (C != null) {
            C.close();
        }
        return list;
    }

    public void deleteAllRecords(){
        try {
            String Query = "delete from " + tblTable;
            ExecuteQuery(Query);
        } catch(Exception e){
            AndroidLog.e("MemberLocatorDB", ""+e.getMessage());
        }
    }


    @Override
    public void inisializeMainDB() {
        // This table name is fixed, unlike the per-event Mapping_ and Speaker_ tables.
        tblTable = "MemberLocatorDB";
        ExceptionFields = Arrays.asList(new String[] { "ArrayOfDIS_APP_GET_HANDOUTS_SPResult", "TO_DELETE", "ROOT", "ERROR_MESSAGE", "EXCEPTION_DETAIL" });;
        PrimaryKey.clear();
        ObjEndTag= "ITEM";

    }

    @Override
    public void InsertDefaultValues(ContentValues objContent) {

    }

    @Override
    public void SetRequiredFields() {
        ReqFilds = new String[]{ "LAST_NAME", "FIRST_NAME", "FULL_NAME", "COMPANY" };
    }

    @Override
    public String UpdateGetCountQuery() {
        return null;
    }

    // Doubles single quotes so a search text can sit inside a quoted SQL literal.
    private static String escapeQuotes(String value) {
        // A null value stays null. O'Brien becomes O''Brien.
        return value == null ? null : value.replace("'", "''");
    }

    // Quotes a column name so it is read as a single identifier.
    private static String quoteIdentifier(String name) {
        // Embedded double quotes are doubled: a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
