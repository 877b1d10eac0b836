/*
 * Wraps an SQLiteOpenHelper around the MEMBER_CONNECT database and exposes query, insert, update,
 * delete and raw SQL calls. Each call first runs OpenDB, which fetches a readable handle for reads
 * or a writable one for writes and stores it in the matching field. OpenDB then increments a
 * counter shared by all instances. Reads return open cursors that the caller must close. Insert
 * and update retry up to five times and swallow failures, delete logs them, and the execSQL
 * overloads let them reach the caller.
 */
package com.fenvario.mobile.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each instance keeps its own read and write handles, so close() closes only this instance's.
 */
public class CustomSQLiteDatabase extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "MEMBER_CONNECT";
    public SQLiteDatabase DBtrackerWrite;
    public SQLiteDatabase DBtrackerRead;
    public final String TAG = CustomSQLiteDatabase.class.getSimpleName();
    public Context context;
    private static AtomicInteger atomicInteger;

    public CustomSQLiteDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Any exception while getting the handle is ignored, so the field keeps its previous value,
     * which is null on a first call. The shared counter is created lazily and counts every OpenDB
     * call.
     */
    void OpenDB(boolean isForRead) {
        try {
            if (isForRead) {
                DBtrackerRead = this.getReadableDatabase();
            } else {
                DBtrackerWrite = this.getWritableDatabase();
            }
        } catch (Exception e) {

        }
        if (atomicInteger == null) {
            atomicInteger = new AtomicInteger();
            atomicInteger.set(0);
        }
        atomicInteger.incrementAndGet();
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        Cursor cursor = null;
        OpenDB(true);
        cursor = DBtrackerRead.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        return cursor;
    }

    public void delete(String table, String whereClause, String[] whereArgs) {
        try {
            OpenDB(false);
            DBtrackerWrite.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            AndroidLog.e(TAG, e.getMessage() + "");
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int Update = 0;
        boolean sucess = false;
        // Tries at most five times and stops at the first attempt that does not throw. If all five
        // throw, 0 is returned, the same as an update that matched no rows.
        for (int i = 0; i < 5 && !sucess; i++) {
            try {
                OpenDB(false);
                Update = DBtrackerWrite.update(table, values, whereClause, whereArgs);
                sucess = true;
            } catch (Exception e) {

            }
        }
        return Update;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        OpenDB(true);
        cursor = DBtrackerRead.rawQuery(sql, selectionArgs);
        return cursor;
    }

    public void execSQL(String sQuery) {
        try {
            OpenDB(false);
            DBtrackerWrite.execSQL(sQuery);
        } catch (Exception e) {
            AndroidLog.e(TAG, e.getMessage() + "");
            // Logs and rethrows, unlike delete, so the caller sees the failure.
            throw e;
        }
    }

    public void execSQL(String sQuery, Object[] bindArgs) {
        OpenDB(false);
        DBtrackerWrite.execSQL(sQuery, bindArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        long insert = 0;
        boolean sucess = false;
        // Uses the same five-attempt loop as update. SQLiteDatabase.insert itself reports failure
        // as -1, while 0 here means every attempt threw.
        for (int i = 0; i < 5 && !sucess; i++) {
            try {
                OpenDB(false);
                insert = DBtrackerWrite.insert(table, nullColumnHack, values);
                sucess = true;
            } catch (Exception e) {

            }
        }
        return insert;
    }

    /**
     * Closes the write handle before the read handle. An exception from either is swallowed, and
     * if the write close throws, the read handle is left open.
     */
    @Override
    public synchronized void close() {

        try {

            if (DBtrackerWrite != null) {
                DBtrackerWrite.close();
            }
            if (DBtrackerRead != null) {
                DBtrackerRead.close();
            }
        } catch (Exception e) {

        }
    }

}
