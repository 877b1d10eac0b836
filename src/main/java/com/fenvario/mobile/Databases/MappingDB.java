package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.fenvario.mobile.bean.EventSessions;
import com.fenvario.mobile.bean.EventSpeakers;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MappingDB extends MainDB {

    public MappingDB(Context context) {
        super(context);
    }

    @Override
    public void inisializeMainDB() {
        ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_SESSION_SPEAKER_LIST_SPResult", "TO_DELETE", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");
        ObjEndTag = "ITEM";
        // Each event has its own table: hyphens and spaces are stripped from the event code, so a
        // code "AB-12 X" gives "Mapping_AB12X".
        tblTable = "Mapping_" + GetEventCode().replaceAll("-","").replaceAll(" ", "");
        // The list is cleared first so that running this again does not append the key columns
        // twice. A row is identified by session, speaker ID and speaker type together.
        PrimaryKey.clear();
        PrimaryKey.add("SESSION");
        PrimaryKey.add("SPEAKER_ID");
        PrimaryKey.add("SPEAKER_TYPE");
    }

    @Override
    public void InsertDefaultValues(ContentValues objContent) {

    }

    @Override
    public void SetRequiredFields() {

    }

    @Override
    public String UpdateGetCountQuery() {
        return null;
    }

    /**
     * This method retrieves speakers associated with a specific session.
     * It queries the database to fetch data and returns a Cursor containing the results.
     *
     * @param SESSION The ID of the session for which speakers are to be fetched.
     * @return A Cursor pointing to the fetched speakers data; on error it is null or deactivated.
     */
    public Cursor FetchSpeakers(String SESSION){
        Cursor c = null;
        try {
            // This is built the same way as tblTable so that it names the speaker table of the
            // same event.
            String SpkTable = "Speaker_" + GetEventCode().replaceAll("-","").replaceAll(" ", "");
            // SESSION is compared with LIKE, so % or _ inside the value act as wildcards and ASCII
            // case is ignored. A null SESSION becomes the quoted text 'null'.
            String orderBy = getSortingOrder("SORT_SES_SPK", false,"S");
            c = ExecuteRawQuery("select S.*,SS.* from "+SpkTable+" S ,"+tblTable+" SS where S.ID = SS.SPEAKER_ID and SESSION like "+DatabaseUtils.sqlEscapeString(String.valueOf(SESSION))+(CommonFunctions.HasValue(orderBy) ? " Order by " + orderBy : ""));
            c.moveToFirst();
            return c;
        } catch(Exception e) {
            // If the query itself threw, c is still null here, so callers must check for null
            // before use.
            this.cursorDeactivate(c);
            return c;
        }
    }

    /**
     * This method retrieves sessions associated with a specific speaker.
     * It queries the database to fetch data and returns a Cursor containing the results.
     *
     * @param SPEAKER_ID The ID of the speaker for which sessions are to be fetched.
     * @return A Cursor pointing to the fetched sessions data; on error it is null or deactivated.
     */
    public Cursor FetchSessions(String SPEAKER_ID){
        Cursor c = null;
        try {
            String SessionTable = "Session_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
            c = ExecuteRawQuery("select * from "+SessionTable+" WHERE SESSION IN(SELECT SESSION FROM "+tblTable+" WHERE SPEAKER_ID like "+DatabaseUtils.sqlEscapeString(String.valueOf(SPEAKER_ID))+") ORDER BY datetime(BEGIN_DATE_TIME), datetime(END_DATE_TIME)");
            c.moveToFirst();
            return c;
        } catch(Exception e) {
            this.cursorDeactivate(c);
            return c;
        }
    }

    /**
     * This method deletes all records associated with a specific MEETING ID from the database.
     * It removes all entries in the tblTable where the MEETING column matches the specified MEETING.
     *
     * @param MEETING The MEETING ID for which all associated records are to be deleted.
     */
    @Override
    public void DeleteAllOrg(String MEETING) {
        try {
            // The meeting ID is bound as an argument, so it is never parsed as SQL.
            DBtracker.delete(tblTable, "MEETING=?", new String[] { MEETING });
        } catch (Exception e) {
        }
    }

    /**
     * This method retrieves a list of EventSession objects associated with a specific SPEAKER_ID.
     * It queries the database and converts each row from the Cursor into an EventSession object,
     * adding it to a list which is returned as the result.
     *
     * @param SPEAKER_ID The ID of the speaker for which sessions are to be fetched.
     * @return A List containing EventSession objects associated with the specified SPEAKER_ID.
     */
    public List<EventSessions> FetchSession(String SPEAKER_ID) {
        List<EventSessions> eventSessionList = new ArrayList<>();
        Cursor c = FetchSessions(SPEAKER_ID);
        if(c!=null){
            try {
                // do/while runs its body once even on an empty cursor, so the row count is checked
                // first.
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        // Each row has its own try, so a row that fails to convert is skipped and
                        // the rest are still read.
                        try {
                            EventSessions eventSessions = null;
                            eventSessions = EventSessionDB.cursorToSession(c, EventSessionDB.ReadForList);
                            if (eventSessions != null) {
                                eventSessionList.add(eventSessions);
                            }
                        } catch (Exception e) {
                        }
                    } while (c.moveToNext());
                }
            } catch (Exception e) {

            } catch (Throwable e) {
                // Exceptions are already caught above, so only Errors reach this branch. The
                // cursor is closed before the Error is rethrown.
                this.cursorDeactivate(c);
                throw e;
            }
        }
        // This is reached on success or after a swallowed Exception, in which case the rows read
        // so far are returned.
        this.cursorDeactivate(c);
        return eventSessionList;
    }

    /**
     * This method retrieves a list of EventSpeakers objects associated with a specific Session.
     * It queries the database and converts each row from the Cursor into an EventSpeakers object,
     * adding it to a list which is returned as the result.
     *
     * @param Session The ID of the session for which speakers are to be fetched.
     * @return A List containing EventSpeakers objects associated with the specified SESSION.
     */
    public List<EventSpeakers> FetchSpeaker(String Session) {
        List<EventSpeakers> eventSpeakersList = new ArrayList<>();
        Cursor c = FetchSpeakers(Session);
        if(c!=null){
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        // There is no per-row try here, so a failing row ends the loop and keeps
                        // the speakers read before it.
                        EventSpeakers spk = SpeakersDB.cursorToSpeaker(c);
                        if (spk != null) {
                            eventSpeakersList.add(spk);
                        }
                    } while (c.moveToNext());
                }
            } catch (Exception e) {

            } catch (Throwable e) {
                this.cursorDeactivate(c);
                throw e;
            }
        }
        this.cursorDeactivate(c);
        return eventSpeakersList;
    }
}
