/*
 * Holds job listings in the APP_GET_JOBS table, keyed by JOB_ID, and turns rows into JobsModel
 * objects. Some readers return raw cursors that the caller must close. Others build lists through
 * the static cursorToObj and release the cursor themselves. The paged getJobsFeedList(start, end)
 * relies on each row carrying a numeric ROW_NUM, and deleteJobData empties the table.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.JobsModel;

import java.util.ArrayList;
import java.util.Arrays;

public class JobsDB extends MainDB {

    @Override
    public void SetRequiredFields() {

    }

    public JobsDB(Context context) {
        super(context);
    }

    @Override
    public void inisializeMainDB() {
        ExceptionFields = Arrays.asList("ROOT", "ERROR_MESSAGE", "ERROR_CODE");
        tblTable = "APP_GET_JOBS";
        PrimaryKey.clear();
        PrimaryKey.add("JOB_ID");
        ObjEndTag = "ITEM";
    }

    /**
     * count(title) skips rows whose title is null, so it can be lower than getCount; 0 is returned
     * if the query throws.
     */
    public int jobCount() {
        Cursor c;
        int count = 0;
        try {
            String Query = "SELECT count(title) from " + tblTable;
            c = ExecuteRawQuery(Query);
            c.moveToFirst();
            if (c != null)
                count = c.getInt(0);

            cursorDeactivate(c);
        } catch (Exception err) {
        }
        return count;
    }

    public void deleteJobData(){
        // A null where clause deletes every row in the table.
        DBtracker.delete(tblTable,null,null);
    }

    @Override
    public void InsertDefaultValues(ContentValues objContent) {

    }

    @Override
    public String UpdateGetCountQuery() {
        return null;
    }

    /**
     * Returns every row of the table; the caller owns the cursor and must close it.
     */
    public Cursor getList(String Search) {
        Cursor c;
        String Query = "select * from " + tblTable;
        c = ExecuteRawQuery(Query);
        return c;
    }

    /**
     * stateFilter is bound as a parameter and compared exactly with state_province. The caller
     * must close the returned cursor.
     */
    public Cursor getFilterList(String stateFilter) {
        Cursor c;
        String filterQuery = "select * from " + tblTable;
        filterQuery+=" WHERE state_province = ?";
        c = DBtracker.rawQuery(filterQuery, new String[] { stateFilter });
        return c;
    }

    /**
     * Returns null rather than an empty list when the table has no rows or the query throws, so
     * callers must check for null.
     */
    public ArrayList<JobsModel> getJobsList() {
        ArrayList<JobsModel> jobList = null;
        Cursor c = null;
        try {
            c = DBtracker.query(tblTable, null, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                jobList = new ArrayList<>();
                c.moveToFirst();
                int i = 0;
                do {
                    JobsModel jobDetail = cursorToObj(c);
                    jobList.add(jobDetail);
                    i++;
                } while (c.moveToNext());
            }
            cursorDeactivate(c);

        } catch (Exception e) {
            cursorDeactivate(c);
        }
        return jobList;
    }

    /**
     * Counts all rows, including those with a null title, and closes the cursor itself.
     */
    public int getCount() {
        Cursor c = getList("");
        int count = c.getCount();
        c.close();
        return count;
    }

    public static JobsModel cursorToObj(Cursor c) {
        JobsModel jobsModel = new JobsModel();
        jobsModel.setROW_NUM(getInt(c, "ROW_NUM"));
        jobsModel.setTOTAL_COUNT(getInt(c, "TOTAL_COUNT"));
        jobsModel.setSUB_ROW_NUM(getInt(c, "SUB_ROW_NUM"));
        jobsModel.setJOB_ID(getString(c, "JOB_ID"));
        jobsModel.setSOURCE(getString(c, "SOURCE"));
        jobsModel.setEXTERNAL_ID(getString(c, "EXTERNAL_ID"));
        jobsModel.setTITLE(getString(c, "TITLE"));
        jobsModel.setSUMMARY(getString(c, "SUMMARY"));
        jobsModel.setJOB_TYPE(getString(c, "JOB_TYPE"));
        jobsModel.setJOB_SUB_TYPE(getString(c, "JOB_SUB_TYPE"));
        jobsModel.setEXPERIENCE(getString(c, "EXPERIENCE"));
        jobsModel.setQUALIFICATIONS(getString(c, "QUALIFICATIONS"));
        jobsModel.setCITY(getString(c, "CITY"));
        jobsModel.setSTATE_PROVINCE(getString(c, "STATE_PROVINCE"));
        jobsModel.setLOCATION(getString(c, "LOCATION"));
        jobsModel.setCOMPANY(getString(c, "COMPANY"));
        jobsModel.setLOGO(getString(c, "LOGO"));
        jobsModel.setURL(getString(c, "URL"));
        jobsModel.setPOSTED_DATE(getString(c, "POSTED_DATE"));
        jobsModel.setSTATUS(getString(c, "STATUS"));
        jobsModel.setCREATED_BY(getString(c, "CREATED_BY"));
        jobsModel.setUPDATED_BY(getString(c, "UPDATED_BY"));
        jobsModel.setDATE_CREATED(getString(c, "DATE_CREATED"));
        jobsModel.setLAST_UPDATED(getString(c, "LAST_UPDATED"));
        // FEATURED becomes true only when the stored value is exactly 1.
        jobsModel.setFEATURED(getInt(c, "FEATURED") == 1);
        return jobsModel;
    }

    /**
     * Like getJobsList, returns null when no row falls in the range or the query throws.
     */
    public ArrayList<JobsModel> getJobsFeedList(int start, int end) {
        ArrayList<JobsModel> eventMoreList = null;
        Cursor c = null;
        try {
            // ROW_NUM is cast to integer so the comparison is numeric rather than textual. The
            // range excludes start and includes end, so (0, 20) returns rows 1 to 20 and (20, 40)
            // returns rows 21 to 40.
            String Query = "SELECT * FROM " + tblTable + " WHERE CAST (ROW_NUM AS INTEGER) > " + start + " AND CAST (ROW_NUM AS INTEGER) <= " + end;
            c = ExecuteRawQuery(Query);
            if (c != null && c.getCount() > 0) {
                eventMoreList = new ArrayList<>();
                c.moveToFirst();
                int i = 0;
                do {
                    JobsModel moreDetail = cursorToObj(c);
                    eventMoreList.add(moreDetail);
                    i++;
                } while (c.moveToNext());
            }
            cursorDeactivate(c);
        } catch (Exception e) {
            cursorDeactivate(c);
        }
        return eventMoreList;
    }

    /**
     * Works like getJobsList: all rows in table order, or null when the table is empty or the
     * query throws.
     */
    public ArrayList<JobsModel> getJobsFeedList() {
        ArrayList<JobsModel> eventMoreList = null;
        Cursor c = null;
        try {
            c = DBtracker.query(tblTable, null, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                eventMoreList = new ArrayList<>();
                c.moveToFirst();
                int i = 0;
                do {
                    JobsModel moreDetail = cursorToObj(c);
                    eventMoreList.add(moreDetail);
                    i++;
                } while (c.moveToNext());
            }
            cursorDeactivate(c);
        } catch (Exception e) {
            cursorDeactivate(c);
        }
        return eventMoreList;
    }
}
