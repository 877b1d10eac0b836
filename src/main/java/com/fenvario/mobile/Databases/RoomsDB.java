/*
 * Reads room rows from the Rooms table. Rows without APPOINT_START are availability windows, and
 * rows with one are appointments. GetDates turns the windows into day labels, and GetRooms parses
 * such a label back to list the windows starting that day. FetchAppointments and
 * isAppointmentExists inspect appointments for a room on a day or in a time range, and CursorToObj
 * maps one row to a Rooms bean.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.bean.Rooms;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RoomsDB extends MainDB {

    /**
     * Kept for the locale used when formatting day labels.
     */
    private Context context;
    public RoomsDB(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void inisializeMainDB() {
        ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_ROOMS_AVAILABLITY_SPResult", "TO_DELETE", "ROOM", "ERROR_MESSAGE", "ERROR_CODE");
        ObjEndTag = "ITEM";
        tblTable = "Rooms";
    }

    /**
     * Builds distinct day labels such as the weekday plus the app's date format, in first-seen
     * order, for each day that an availability window spans. Errors are swallowed and leave the
     * list as built so far.
     */
    public List<String> GetDates() {
        String DateFormat = "EEEE, " + AppSharedPref.getAppDateFormat();
        List<String> dates = new ArrayList<>();
        try {
            Cursor cur = this.DBtracker.query(tblTable, new String[]{"AVAIL_START", "AVAIL_END"}, "APPOINT_START is null OR APPOINT_START =''", null, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    Date date = CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", cur.getString(0));
                    Date dateEnd = CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", cur.getString(1));
                    // The do-while adds a window's start day even when it ends that same day. The
                    // date then moves forward one calendar day while daysBetween to the end stays
                    // positive.
                    do {
                        // The contains check drops days that an earlier, overlapping window
                        // already added.
                        if (!dates.contains(CommonFunctions.convertDateToString(DateFormat, date, CommonFunctions.setLocale(context)))) {
                            dates.add(CommonFunctions.convertDateToString(DateFormat, date, CommonFunctions.setLocale(context)));
                        }
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);
                        c.add(Calendar.DAY_OF_YEAR, 1);
                        date = c.getTime();
                    } while (CommonFunctions.daysBetween(date, dateEnd) > 0);
                } while (cur.moveToNext());
            }
            cursorDeactivate(cur);
        } catch (Exception E) {
        }
        return dates;
    }

    /**
     * Date must be a label in GetDates' format, because it is parsed with the same pattern and
     * re-formatted as yyyy-MM-dd. AVAIL_START is matched by substring, so only windows starting on
     * that day are returned, sorted by ROOM_LOCATION.
     */
    public List<Rooms> GetRooms(String Date) {
        String DateFormat = "EEEE, " + AppSharedPref.getAppDateFormat();
        List<Rooms> list = new ArrayList<>();
        try {
            Cursor c = this.DBtracker.query(tblTable, null, "AVAIL_START like ? and (APPOINT_START is null OR APPOINT_START ='')", new String[]{"%" + CommonFunctions.convertDateToString("yyyy-MM-dd", CommonFunctions.convertStringToDate(DateFormat, Date)) + "%"}, null, null, "ROOM_LOCATION");
            if (c != null && c.moveToFirst()) {
                do {
                    list.add(CursorToObj(c));
                } while (c.moveToNext());
            }
            cursorDeactivate(c);
        } catch (Exception E) {
        }
        return list;
    }

    /**
     * Returns appointments in the given room that start on the labelled day and have an end time,
     * earliest first. The caller closes the cursor, which is null if anything throws.
     */
    public Cursor FetchAppointments(String Location, String Date) {
        String DateFormat = "EEEE, " + AppSharedPref.getAppDateFormat();
        Cursor c = null;
        try {
            c = this.DBtracker.query(tblTable, null, "ROOM_NUMBER like ? and APPOINT_START like ? and (APPOINT_END is not null and APPOINT_END != '')", new String[]{Location, "%" + CommonFunctions.convertDateToString("yyyy-MM-dd", CommonFunctions.convertStringToDate(DateFormat, Date)) + "%"}, null, null, "datetime(APPOINT_START)");
        } catch (Exception E) {
        }
        return c;
    }

    /**
     * Reports whether an appointment in RoomNumber clashes with Start to End. The five clauses
     * catch an existing booking that covers Start, covers End, starts inside the range, ends
     * inside it, or matches it exactly. Example: with 10:00–11:00 booked, 10:30–11:30 matches the
     * first clause, but 11:00–12:00 matches none, so back-to-back bookings pass.
     */
    public boolean isAppointmentExists(String RoomNumber, String Start, String End) {
        boolean isExists = false;
        try {
            String Query = "(";
            Query = Query + "(datetime(APPOINT_START) < datetime(?) and datetime(APPOINT_END) > datetime(?))";
            Query = Query + " OR (datetime(APPOINT_START) < datetime(?) and datetime(APPOINT_END) > datetime(?))";
            Query = Query + " OR (datetime(?) < datetime(APPOINT_START) and datetime(?) > datetime(APPOINT_START))";
            Query = Query + " OR (datetime(?) < datetime(APPOINT_END) and datetime(?) > datetime(APPOINT_END))";
            Query = Query + " OR (datetime(?) = datetime(APPOINT_START) and datetime(?) = datetime(APPOINT_END))";

            Query = Query + ") and ROOM_NUMBER like ?";

            // Start and End are repeated in the exact order of the ten placeholders above, with
            // RoomNumber last for the LIKE.
            String[] args = new String[]{Start, Start, End, End, Start, End, Start, End, Start, End, RoomNumber};
            Cursor c = this.DBtracker.query(tblTable, null, Query, args, null, null, "datetime(AVAIL_START)");
            if (c != null && c.getCount() > 0) {
                isExists = true;
            }
            cursorDeactivate(c);
        } catch (Exception E) {
            E.printStackTrace();
        }
        return isExists;
    }

    /**
     * Reads the cursor's current row; the caller positions the cursor and closes it.
     */
    public Rooms CursorToObj(Cursor c) {
        Rooms item = new Rooms();
        item.APPOINT_START = getDate(c, "APPOINT_START");
        item.APPOINT_END = getDate(c, "APPOINT_END");
        item.AVAIL_START = getDate(c, "AVAIL_START");
        item.AVAIL_END = getDate(c, "AVAIL_END");
        item.ROOM_LOCATION = getString(c, "ROOM_LOCATION");
        item.ROOM_NUMBER = getString(c, "ROOM_NUMBER");
        item.FLOORMAP_NUMBER = getString(c, "FLOORMAP_NUMBER");
        item.UD_FIELD1 = getString(c, "UD_FIELD1");
        item.UD_FIELD2 = getString(c, "UD_FIELD2");
        item.UD_FIELD3 = getString(c, "UD_FIELD3");
        return item;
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
        String[] Fileds = {"isLocalyCreated"};
        ReqFilds = Fileds;
    }
}
