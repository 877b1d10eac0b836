/*
 * Shows an event's sessions in a fragment with two tabs, all sessions and the user's own sessions,
 * sorted by date, by track or by note, and opens a detail fragment for the chosen session. Date
 * sort shows one day at a time: responceToList loads the list of days and picks the current index,
 * BindEventSessionList resets the adapter and the arrows, and RebindData queries that day through
 * EventSessionDB. The inner ListAdapter draws each row, its group header and the fast-scroll
 * sections. CurrDate, CurrentShort, CurrentTab, LastID and lastid are shared by all of these, so
 * the day list must be loaded before a date-sorted bind. Menu actions copy my sessions into the
 * device calendar, start booking screens, and add or remove my-session entries, locally or through
 * a web service.
 */
package com.fenvario.mobile.Events;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.EventSessionDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MyPersonalSessionDB;
import com.fenvario.mobile.Databases.MySessionDB;
import com.fenvario.mobile.Databases.NotesDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.TabStacker.FragmentInfo;
import com.fenvario.mobile.bean.EventSessions;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.TextViewPlus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A list fragment whose behaviour depends on arguments set through newInstance and on inherited
 * state such as CurrentTab, LastID, lastid, detail, listview and Search.
 */
public class EventSessionActivity extends BaseEventDetailFragment implements View.OnClickListener {

    /**
     * Lets OnTabClick open the login screen only once when My Sessions needs a login. It is saved
     * and restored with the instance state, and a local variable with the same name in RebindData
     * does not touch it.
     */
    public boolean firstTime = true;

    /**
     * The three sort modes stored in CurrentShort; ListAdapter and RebindData branch on these
     * values.
     */
    private int ByDate = 1;
    private int ByTrack = 2;
    private int ByNote = 3;
    private int CurrentShort = ByDate;

    /**
     * CurrDate is the index into sessionDates for the day on screen, and -1 means no day is chosen
     * yet. AllCurrDate and MyCurrDate keep that index for each tab so OnTabClick can restore it.
     */
    private int MyCurrDate = -1, AllCurrDate = -1, CurrDate = -1;
    private ListAdapter adapter;
    private ImageView imgPre, imgNxt, imgMore;
    /**
     * Distinct session days for the current tab, filled by responceToList; the arrows and the
     * jump-to dialog move through this list.
     */
    private List<Date> sessionDates = new ArrayList<>();
    /**
     * Session waiting for the server's answer to a delete request; runDelete reads it when the
     * response arrives.
     */
    private EventSessions sessionDelete;
    /**
     * Maps each track header to the cursor position of its first row. Built for the jump-to-track
     * dialog, and tacksCal holds its keys sorted for display.
     */
    private HashMap<String, Integer> tracks = new HashMap<>();
    private String[] tacksCal;

    /**
     * List position restored from saved state; RebindData scrolls to it once when no current-time
     * position is found, then resets it to 0.
     */
    private int Pos = 0;
    private boolean onSessionClick = false;
    private boolean fromTrackModule = false;
    private String trackID = "";
    private String trackTitle = "";
    LinearLayout llHeader;

    /**
     * is5050View is assigned before super.onCreate runs, so it is already set while the
     * superclass's onCreate executes.
     */
    @Override
    public void onCreate(Bundle icicle) {

        is5050View = true;
        super.onCreate(icicle);

    }

    /**
     * Restores the values written by onSaveInstanceState under the same keys, before the
     * superclass restores the view state.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            CurrentShort = savedInstanceState.getInt("CurrentShort");
            CurrDate = savedInstanceState.getInt("CurrDate");
            Pos = savedInstanceState.getInt("Pos");
            firstTime = savedInstanceState.getBoolean("firstTime");

        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle arg0) {

        arg0.putInt("CurrentShort", CurrentShort);
        arg0.putInt("CurrDate", CurrDate);
        // Rows get the id 500 plus their cursor position in bindView, so subtracting 500 from
        // lastid gives the selected row's position; a row at position 7 has id 507 and saves Pos
        // 7.
        arg0.putInt("Pos", (lastid - 500));
        arg0.putBoolean("firstTime", firstTime);

        super.onSaveInstanceState(arg0);
    }

    /**
     * Stores the arguments on this instance and returns it rather than a new object.
     * onSessionClick is always true, and the track id and title are empty.
     */
    public EventSessionActivity newInstance(boolean fromTrackModule) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("fromTrackModule", fromTrackModule);
        bundle.putBoolean("onSessionClick", true);
        bundle.putString("trackID", "");
        bundle.putString("trackTitle", "");
        setArguments(bundle);
        return this;
    }

    /**
     * Same as the other overload, but keeps the track id and title so the list shows only that
     * track's sessions under the track's title.
     */
    public EventSessionActivity newInstance(boolean fromTrackModule, String trackID, String trackTitle) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("fromTrackModule", fromTrackModule);
        bundle.putBoolean("onSessionClick", true);
        bundle.putString("trackID", trackID);
        bundle.putString("trackTitle", trackTitle);
        setArguments(bundle);
        return this;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        trackView("Sessions - " + GetEventCode());

        // Arguments are read in onCreateView, so a fragment created without newInstance keeps the
        // field defaults: not from the track module, with empty track values.
        if (getArguments() != null) {
            onSessionClick = getArguments().getBoolean("onSessionClick");
            fromTrackModule = getArguments().getBoolean("fromTrackModule");
            trackID = getArguments().getString("trackID");
            trackTitle = getArguments().getString("trackTitle");
        }
        // Sets SubModule and SubCode from the source of the list: a track view records the track
        // id, otherwise the module is Session.
        if (fromTrackModule) {
            SubModule = "Track";
            SubCode = trackID;
        } else {
            SubModule = "Session";
        }

        View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        llHeader =(LinearLayout) v.findViewById(R.id.llHeader);

        if (isTablet) {

            LinearLayout llTitle = (LinearLayout) v.findViewById(R.id.llTitle);
            llTitle.addView(addTitle(getMessage(getContext(), "APP_Sessions")));
            llTitle.addView(addVerticleLine());


        }
        // A track view titles the screen with the track name. It always sorts by date, because it
        // has no sort menu: RebindData hides imgMore in that case.
        Header = fromTrackModule ? trackTitle : getMessage(getContext(), "APP_Sessions");
        ChangeFontSize = false;
        showHideBack();
        if (fromTrackModule)
            CurrentShort = ByDate;

        return v;
    }

    /**
     * Runs only on tablets with a context, and only when HomeScreen.CurrentModule is 30 or 3. The
     * track view shows the back button and hides the menu icon with INVISIBLE, which keeps its
     * space; the normal list does the opposite.
     */
    private void showHideBack() {
        if (isTablet && getContext() != null)

            if (HomeScreen.CurrentModule == 30 || HomeScreen.CurrentModule == 3) {
                getContext().findViewById(R.id.llBackButton).setVisibility(fromTrackModule ? View.VISIBLE : View.GONE);
                getContext().findViewById(R.id.imgMenu).setVisibility(fromTrackModule ? View.INVISIBLE : View.VISIBLE);
            }
    }

    /**
     * After the superclass updates the buttons, shows the menu button when the current tab of
     * mTabStacker has an empty name, otherwise the back button on tablets.
     */
    @Override
    public void toggleEventButtons() {
        super.toggleEventButtons();
        if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("")) {
            getHomeInstance().ShowMenuButton();
        } else {
            if (isTablet) {
                getHomeInstance().ShowBackButton();
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Sets up the arrows and the sort button and decides which tab opens first. This needs
     * getView(), so it must run after the view exists.
     */
    @Override
    public void performOncreate() {
        imgPre = (ImageView) getView().findViewById(R.id.imgPre);
        imgNxt = (ImageView) getView().findViewById(R.id.imgNxt);

        imgPre.setOnClickListener(EventSessionActivity.this);
        imgNxt.setOnClickListener(EventSessionActivity.this);

        MySessionDB s = new MySessionDB(getContext());
        int count = s.GetMySessionCount();

        // My Sessions (tab 1) opens first only when the view is not being re-created with a tab
        // already chosen, a user ID exists, MySessionDB has at least one session, and this is not
        // a track view. Otherwise the current tab is kept, or set to 0 when none is chosen or this
        // is a track view. onStop clears isViewCreated, so a stopped fragment goes through this
        // choice again.
        if (isViewCreated && CurrentTab != -1 || !CommonFunctions.HasValue(GetUserID()) || count <= 0 || fromTrackModule) {
            if (CurrentTab == -1 || fromTrackModule)
                CurrentTab = 0;
        } else {
            CurrentTab = 1;
        }
        s.close();
        sessionDates = new ArrayList<Date>();
        imgMore = (ImageView) getView().findViewById(R.id.imgMore);
        imgMore.setOnClickListener(EventSessionActivity.this);
        // Only the normal list gets the two tab headers; a track view has no tabs, so on phones it
        // loads tab 0 directly through OnTabClick.
        if (!fromTrackModule) {
            getView().findViewById(R.id.llHeader).setVisibility(View.VISIBLE);

            AddTab(R.id.llHeader, getMessage(getContext(), "APP_All_Sessions"), CurrentTab == 0);
            AddTab(R.id.llHeader, getMessage(getContext(), "APP_My_Sessions"), CurrentTab == 1);

            AddLine(R.id.llHeader);
        } else {
            if (!isTablet)
                OnTabClick(0);

        }
        // On tab 0 the sort button is moved to the front of the header with a divider line;
        // OnTabClick does the same move when tabs change.
        if (CurrentTab == 0) {
            imgMore.setImageDrawable(GetDrawable(R.drawable.ic_event_sort, brandcolor));
            LinearLayout main = (LinearLayout) getView().findViewById(R.id.llHeader);
            main.removeView(imgMore);
            main.addView(imgMore, 0);
            AddLine(main, 0);
        } else
            imgMore.setImageDrawable(GetDrawable(R.drawable.ic_event_sort, brandcolor));

    }

    @Override
    public LinearLayout GetListParantView() {
        return (LinearLayout) getView().findViewById(R.id.LLlist);
    }

    @Override
    public LinearLayout GetTabView() {
        return (LinearLayout) getView().findViewById(R.id.llHeader);
    }

    /**
     * A search clears the selected session, reloads the day list and rebuilds the list from
     * scratch, then lets the superclass handle the search itself.
     */
    @Override
    public void PerformListSearch(String Search, boolean Clear) {
        LastID = "";
        responceToList();
        BindEventSessionList();

        super.PerformListSearch(Search, Clear);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void ShowButtons() {

        // On phones the showAdds preference is set to true before the superclass shows the
        // buttons.
        if (!isTablet)
            AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
        super.ShowButtons();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The sort popup is dismissed on rotation, so it is not left showing against the old
        // layout.
        if (pwMore != null && pwMore.isShowing()) {
            pwMore.dismiss();
        }
    }

    /**
     * Each filter sets CurrentShort, rebuilds the list with a new adapter, and closes the sort
     * popup if one exists. Date sort lets BindEventSessionList decide whether the day bar shows.
     */
    public void performDateFilter() {

        CurrentShort = ByDate;
        BindEventSessionList();
        if (pwMore != null)
            pwMore.dismiss();

    }

    public void performTrackfilter() {

        // Track and note sorts list sessions across all days, so the day bar is hidden.
        getView().findViewById(R.id.LLDate).setVisibility(View.GONE);
        CurrentShort = ByTrack;
        BindEventSessionList();
        if (pwMore != null)
            pwMore.dismiss();

    }

    public void performNotefilter() {

        getView().findViewById(R.id.LLDate).setVisibility(View.GONE);
        CurrentShort = ByNote;

        BindEventSessionList();
        if (pwMore != null)
            pwMore.dismiss();

    }

    @Override
    public void onClick(View v) {
        HideKeyBoard();

        switch (v.getId()) {

            // The arrows clear the selected session and detail before changing the day, so the
            // next bind does not try to show a session from the previous day, then scroll the list
            // back to the top.
            case R.id.imgPre:
                LastID = "";
                detail = null;
                getPreSession();
                listview.setSelectionAfterHeaderView();

                break;

            case R.id.imgNxt:
                LastID = "";
                detail = null;
                getNxtSession();
                listview.setSelectionAfterHeaderView();

                break;

            case R.id.imgMore:

                // LinkedHashMap keeps the menu ids in insertion order, so the popup shows the
                // entries in the order they are added below.
                LinkedHashMap<Integer, String> menuList = new LinkedHashMap<>();

                // Tab 0 offers the two sorts plus a jump entry that matches the current sort: jump
                // to track under track sort, jump to day under date sort, and none under note
                // sort.
                if (CurrentTab == 0) {
                    menuList.put(R.id.sortbydate, "sortDate");
                    menuList.put(R.id.sortbytrack, "sortTrack");
                    if (CurrentShort == ByTrack)
                        menuList.put(R.id.jumpto, "jumpToTrack");
                    else if (CurrentShort == ByDate)
                        menuList.put(R.id.jumpto, "jumptoDay");
                } else {
                    // Tab 1 always offers the calendar export. Room reservation needs registration
                    // in the event, an event not in the past and the APP_Room_Display message
                    // equal to "1". Personal sessions need APP_PSession_Display equal to "1".
                    menuList.put(R.id.addtocalendar, "AddToDeviceCalender");

                    String strRoomDis = getMessage(getContext(), "APP_Room_Display");
                    boolean shouldShowRoom = CommonFunctions.HasValue(strRoomDis) && strRoomDis.equalsIgnoreCase("1");

                    if (isREGInEvent() && getEventInfo() != null && !getEventInfo().IS_PAST && shouldShowRoom) {
                        menuList.put(R.id.reserveroom, "roomReservation");
                    }

                    String strPerSes = getMessage(getContext(), "APP_PSession_Display");
                    boolean shouldShowPSession = CommonFunctions.HasValue(strPerSes) && strPerSes.equalsIgnoreCase("1");

                    if (shouldShowPSession)
                        menuList.put(R.id.addtopersonal, "AddPersonalSession");
                    // The day jump is offered on tab 1 except in note sort; under track sort on
                    // this tab, the jump runs the track branch of onMenuClick.
                    if (CurrentShort != ByNote)
                        menuList.put(R.id.jumpto, "jumptoDay");
                    menuList.put(R.id.sortbydate, "sortDate");
                    menuList.put(R.id.sortbynote, "sortNotes");

                }

                showPopUpWindow(v, menuList);
                break;

        }

    }

    /**
     * Handles the entries chosen from the popup built in onClick.
     */
    @Override
    public void onMenuClick(int id) {
        super.onMenuClick(id);

        switch (id) {
            case R.id.addtocalendar:
                // Without calendar permission the export stops here;
                // PerformCalendarPermissionGrant resumes it once the user grants access.
                if (!CommonActivity.isCalendarGranted()) {
                    requestCalenderPermission();
                    return;
                }
                addToCalenderClick();
                break;

            case R.id.addtopersonal:
                if (!CommonFunctions.HasValue(GetUserID())) {
                    startLoginActivityForResult();
                } else {
                    if (CommonFunctions.checkNetworkRechability(getContext())) {
                        // The booking screens are started for a result; onActivityResult catches
                        // the request codes and reloads my sessions.
                        startActivityForResult(new Intent(getContext(), AddAppointment.class), Constants.AddSession);
                    } else {
                        ShowAlert(getMessage(getContext(), "internetUnavailable"));
                    }
                }

                break;

            case R.id.reserveroom:
                if (!CommonFunctions.HasValue(GetUserID())) {
                    startLoginActivityForResult();
                } else {
                    if (CommonFunctions.checkNetworkRechability(getContext())) {
                        startActivityForResult(new Intent(getContext(), BookAppointment.class), Constants.BookSession);
                    } else {
                        ShowAlert(getMessage(getContext(), "internetUnavailable"));
                    }
                }

                break;

            case R.id.jumpto:

                // In date sort the dialog lists every loaded day as a weekday and date in the
                // app's format. Picking one makes it the current day for this tab and clears the
                // search, so the whole day shows.
                if (CurrentShort == ByDate) {
                    String[] Dates = new String[sessionDates.size()];
                    int i = 0;
                    for (Date d : sessionDates) {
                        Dates[i] = new SimpleDateFormat("EEEE, " + getCurrentDateFormat(), setLocale()).format(d);
                        i++;
                    }

                    if (Dates.length > 0) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getMessage(getContext(), "APP_Jump_To"));

                        builder.setItems(Dates, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                CurrDate = which;
                                if (CurrentTab == 0)
                                    AllCurrDate = CurrDate;
                                else
                                    MyCurrDate = CurrDate;

                                Search = "";
                                LastID = "";
                                listview.SetSearchText("");

                                performDateFilter();

                            }

                        });
                        builder.show();
                    } else {
                        ShowAlert(getMessage(getContext(), "noSession"));
                    }

                } else {

                    // Walks the adapter's cursor once and records the first position of each track
                    // header. A null adapter or cursor throws inside the try and leaves tracks as
                    // it is, so the dialog may be empty.
                    try {
                        tracks.clear();
                        adapter.getCursor().moveToFirst();
                        do {
                            String GroupCurr = adapter.getCursor().getString(adapter.getCursor().getColumnIndex("Track_Head"));
                            // A header of "zzz" is listed as "#", matching what bindView shows for
                            // that value.
                            if (GroupCurr.equalsIgnoreCase("zzz"))
                                GroupCurr = "#";
                            if (!tracks.keySet().contains(GroupCurr))
                                tracks.put(GroupCurr, adapter.getCursor().getPosition());

                        } while (adapter.getCursor().moveToNext());
                        adapter.getCursor().moveToFirst();

                        tacksCal = new String[tracks.keySet().size()];
                        int i = 0;
                        for (String key : tracks.keySet()) {
                            tacksCal[i] = key;
                            i++;
                        }
                    } catch (Exception e) {
                    }

                    // The dialog items are the map keys in String order. For rows with headers A,
                    // A, B, zzz the map is {A:0, B:2, #:3} and the items read #, A, B, because '#'
                    // sorts before letters.
                    tacksCal = new String[tracks.keySet().size()];
                    int i = 0;
                    for (String key : tracks.keySet()) {
                        tacksCal[i] = key;
                        i++;
                    }

                    Arrays.sort(tacksCal);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getMessage(getContext(), "APP_Jump_To"));
                    builder.setItems(tacksCal, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking a track scrolls the list to the first row recorded for it.
                            listview.setSelection(tracks.get(tacksCal[which]));
                        }
                    });
                    builder.show();
                }

                break;

            // Each sort entry clears the selection, detail and search before applying the sort, so
            // the new list starts unfiltered and with nothing selected.
            case R.id.sortbydate:
                LastID = "";
                detail = null;
                Search = "";
                listview.SetSearchText("");
                performDateFilter();
                break;

            case R.id.sortbynote:
                LastID = "";
                detail = null;
                Search = "";
                listview.SetSearchText("");
                performNotefilter();
                break;

            case R.id.sortbytrack:
                LastID = "";
                detail = null;
                Search = "";
                listview.SetSearchText("");

                performTrackfilter();
                break;
        }
    }

    @Override
    public void PerformCalendarPermissionGrant() {
        super.PerformCalendarPermissionGrant();
        if (getContext() != null) {
            addToCalenderClick();
        }
    }

    /**
     * Copies every my-session entry from EventSessionDB into the device calendar through
     * saveNativeCalendar. The success message shows whenever the list has at least one entry; an
     * empty list shows the not-registered message.
     */
    public void addToCalenderClick() {
        List<EventSessions> eventMySessionList = new ArrayList<>();
        EventSessionDB sp = new EventSessionDB(getContext());
        eventMySessionList = sp.GetMysessions("");
        sp.close();
        if (eventMySessionList.size() > 0) {
            int insert = 0;
            for (EventSessions eventSession : eventMySessionList) {
                if (saveNativeCalendar(eventSession)) {
                    insert++;
                }
            }
            Toast.makeText(getContext(), getMessage(getContext(), "eventAddSuccess"), Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(getContext(), getMessage(getContext(), "notRegisterInSession"), Toast.LENGTH_LONG).show();
    }

    @SuppressLint("InlinedApi")
    public boolean saveNativeCalendar(EventSessions eventSession) {
        try {

            Calendar cal = Calendar.getInstance();
            ContentResolver cr = getContext().getContentResolver();
            ContentValues values = new ContentValues();
            // Start, end and last date are epoch milliseconds from the session's Date fields; the
            // time zone is the device default.
            values.put(Events.DTSTART, eventSession.BEGIN_DATE_TIME.getTime());
            values.put(Events.DTEND, eventSession.END_DATE_TIME.getTime());
            values.put(Events.LAST_DATE, eventSession.END_DATE_TIME.getTime());
            values.put(Events.TITLE, eventSession.TITLE);
            // HTML in the description is reduced to plain text with Html.fromHtml; an empty
            // description becomes an empty string.
            values.put(Events.DESCRIPTION, CommonFunctions.HasValue(eventSession.DESCRIPTION) ? Html.fromHtml(eventSession.DESCRIPTION).toString() : "");
            values.put(Events.EVENT_LOCATION, "");
            values.put(Events.EVENT_TIMEZONE, cal.getTimeZone().getID());

            Uri attendeesUri = null;

            // The events URI depends on the API level: level 8 and above use the
            // com.android.calendar authority.
            if (Build.VERSION.SDK_INT >= 8) {
                attendeesUri = Uri.parse("content://com.android.calendar/events");
            } else if (Build.VERSION.SDK_INT < 8) {
                attendeesUri = Uri.parse("content://calendar/events");
            }

            String[] projection = new String[]{"_id", "account_name"};
            Cursor cursor1 = cr.query(Uri.parse("content://com.android.calendar/calendars"), projection, null, null, null);

            // Fetching calendars id
            int calIds[] = {1};
            // The event goes into the first calendar the query returns. The array starts as {1},
            // so id 1 is used when the query finds no calendars.
            if (cursor1.moveToFirst()) {
                String calNames[] = new String[cursor1.getCount()];
                calIds = new int[cursor1.getCount()];
                for (int i = 0; i < calNames.length; i++) {
                    calIds[i] = cursor1.getInt(0);
                    calNames[i] = cursor1.getString(1);
                    cursor1.moveToNext();
                }


            }
            values.put(Events.CALENDAR_ID, calIds[0] + "");


            //Check if event is already exist
            String proj[] = {"_id"};
            // The duplicate check matches title, start and end exactly, using the same millisecond
            // values that are about to be inserted.
            Cursor cursor = getContext().getContentResolver().query(attendeesUri, proj, CalendarContract.Events.TITLE + " = ? AND "
                    + CalendarContract.Events.DTSTART + " = ? AND " + CalendarContract.Events.DTEND + " = ? AND (" + CalendarContract.Events.DELETED + " != 1 )", new String[]{eventSession.TITLE, eventSession.BEGIN_DATE_TIME.getTime() + "", eventSession.END_DATE_TIME.getTime() + ""}, null);
            if (cursor == null || cursor.getCount() == 0) {

                cr.insert(attendeesUri, values);

                return true;
            } else {
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            return false;
        }

    }

    /**
     * Loads the days that have sessions for the current tab (or the track) and sets CurrDate. It
     * also greys the previous arrow, and the next arrow when fewer than two days exist, until
     * BindEventSessionList recolours them.
     */
    void responceToList() {

        EventSessionDB eventSessionParser = new EventSessionDB(getContext());
        sessionDates = eventSessionParser.FetchAllDates(CurrentTab == 1, fromTrackModule, trackID);

        eventSessionParser.close();

        imgPre.setImageDrawable(GetDrawable(R.drawable.prev_icon, getColor(R.color.btn_disable)));

        // With no day chosen, picks the first day for which CommonFunctions.daysBetween from now
        // is zero or more, or the first day if none qualifies. For the days Mon, Tue and Wed, with
        // that check first passing for Tue, CurrDate becomes 1.
        if (sessionDates.size() > 0 && CurrDate == -1) {
            int i = 0;
            CurrDate = i;
            for (Date date : sessionDates) {

                if (CommonFunctions.daysBetween(new Date(), date) >= 0) {
                    CurrDate = i;
                    break;
                }

                i++;
            }

        }

        // Keeps CurrDate inside the list when it shrinks: a restored index of 5 with three days
        // becomes 2, and an empty list gives -1.
        CurrDate = Math.min(CurrDate, sessionDates.size() - 1);


        if (sessionDates.size() < 2) {
            imgNxt.setImageDrawable(GetDrawable(R.drawable.next_icon, getColor(R.color.btn_disable)));
        }
    }

    /**
     * On My Sessions the day list is reloaded every time, because entries can be added or removed;
     * on tab 0 the existing adapter only gets a new cursor.
     */
    @Override
    public void goSessionBind() {
        if (CurrentTab == 1) {
            responceToList();
            BindEventSessionList();
        } else {
            if (adapter == null)
                BindEventSessionList();
            else
                RebindData();
        }
    }

    /**
     * After the superclass step, rebuilds the current tab through OnTabClick, which reloads the
     * days and reapplies the sort.
     */
    @Override
    public void goNxt() {
        super.goNxt();
        OnTabClick(CurrentTab);
    }

    /**
     * Moves to the next day and rebuilds the list. On the last day it only shows the end message,
     * for example with three days and CurrDate 2. The index is then stored for the current tab
     * either way.
     */
    void getNxtSession() {

        if (CurrDate != sessionDates.size() - 1) {
            CurrDate++;
            BindEventSessionList();
        } else {
            ShowAlert(getMessage(getContext(), "sessionEndNext"));
        }

        if (CurrentTab == 0)
            AllCurrDate = CurrDate;
        else
            MyCurrDate = CurrDate;

    }

    /**
     * Mirror of getNxtSession: stops at day 0 with the start message, otherwise steps back one day
     * and rebuilds.
     */
    void getPreSession() {

        if (CurrDate != 0) {
            CurrDate--;
            BindEventSessionList();
        } else {
            ShowAlert(getMessage(getContext(), "sessionEndPrev"));
        }
        if (CurrentTab == 0)
            AllCurrDate = CurrDate;
        else
            MyCurrDate = CurrDate;

    }

    /**
     * Rebuilds the list from scratch: clearing adapter makes RebindData create a new ListAdapter,
     * so the fast-scroll sections are recomputed for the new rows.
     */
    public void BindEventSessionList() {

        if (CurrentShort == ByDate) {
            // The day bar is hidden while searching, when there are no days, or when no day is
            // chosen.
            if (CommonFunctions.HasValue(Search) || sessionDates.size() == 0 || CurrDate == -1)
                getView().findViewById(R.id.LLDate).setVisibility(View.GONE);
            else
                getView().findViewById(R.id.LLDate).setVisibility(View.VISIBLE);
        }


        // Resetting lastid to -1 lets bindView mark the first row as selected on tablets when no
        // session is remembered in LastID.
        lastid = -1;
        listview.setSelectionAfterHeaderView();
        adapter = null;
        RebindData();

        // The header shows the chosen day as a short weekday and date in the brand colour, only
        // when CurrDate points inside the list.
        if (CurrentShort == ByDate)
            if (sessionDates.size() > CurrDate && CurrDate != -1) {
                TextView txtDate = (TextView) getView().findViewById(R.id.txtHeaderDate);
                txtDate.setText(new SimpleDateFormat("EEE " + getCurrentDateFormat(), setLocale()).format(sessionDates.get(CurrDate)));
                txtDate.setTextColor(brandcolor);
            }
        refreshLastView();


        imgPre.setImageDrawable(GetDrawable(R.drawable.prev_icon, brandcolor));
        imgNxt.setImageDrawable(GetDrawable(R.drawable.next_icon, brandcolor));


        imgPre.setVisibility(View.VISIBLE);
        imgNxt.setVisibility(View.VISIBLE);
        // Both arrows start visible in the brand colour, then the one that would leave the list is
        // hidden. With a single day CurrDate is 0 and also the last index, so both are hidden.
        if (CurrDate == sessionDates.size() - 1) {
            imgNxt.setImageDrawable(GetDrawable(R.drawable.next_icon, getColor(R.color.btn_disable)));
            imgNxt.setVisibility(View.INVISIBLE);

        }
        if (CurrDate == 0) {
            imgPre.setImageResource(R.drawable.prev_icon_disable);
            imgPre.setImageDrawable(GetDrawable(R.drawable.prev_icon, getColor(R.color.btn_disable)));
            imgPre.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Removes the session from the local my-session table once the server has confirmed the
     * delete, then refreshes the list.
     */
    void DeleteMySession(EventSessions session) {

        MySessionDB sd = new MySessionDB(getContext());
        sd.MySessionDelete(session.SESSION);
        sd.close();
        sessionDelete = null;
        RebindData();

    }

    /**
     * Callback for the delete request sent from the row button. When the response is empty it does
     * nothing; ERROR_CODE "00" deletes the session held in sessionDelete, and any other code shows
     * the server's ERROR_MESSAGE through getMessage.
     */
    RunnableResponce runDelete = new RunnableResponce() {
        public void run() {

            if (CommonFunctions.HasValue(Response)) {
                String Error = CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE");
                if (Error.equalsIgnoreCase("00"))
                    DeleteMySession(sessionDelete);
                else
                    ShowAlert(HomeScreen.getMessage(EventSessionActivity.this.c,
                            CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE")));

            }

        }
    };

    /**
     * Runs on every pause and at the start of every RebindData, so NotesDB's decrypted notes are
     * emptied each time the list is left or redrawn.
     */
    private void emptyDecryptedNotes() {
        NotesDB notesDB = new NotesDB(getContext());
        notesDB.emptyDecryptedNotes();
    }

    @Override
    public void onPause() {
        super.onPause();
        emptyDecryptedNotes();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing this makes performOncreate choose the opening tab again when the view comes
        // back.
        isViewCreated = false;
    }

    /**
     * Chooses the cursor for the current tab and sort, then sets it on the adapter or on a new
     * one. In date sort on tablets, also scrolls to the session that matches the current time, and
     * shows a no-items message when the list is empty.
     */
    public void RebindData() {
        hideSessionDetailButtons();
        emptyDecryptedNotes();

        // A track view never shows the sort button.
        getView().findViewById(R.id.imgMore).setVisibility(fromTrackModule ? View.GONE : View.VISIBLE);

        GetListParantView().setVisibility(View.VISIBLE);
        listview.SetNoItemMessage("");
        listview.ShowHideSearchBar(true);

        listview.setFastScrollEnabled(true);

        EventSessionDB ep = new EventSessionDB(getActivity());

        // In a track view, a remembered session that EventSessionDB no longer finds is dropped, so
        // no detail is opened for it.
        if (CommonFunctions.HasValue(LastID)) {
            EventSessions s = ep.FetchSession(LastID);
            if (s == null && fromTrackModule) {
                LastID = "";
                detail = null;
            }
        }

        Cursor c = null;
        // Track sort applies only on tab 0. Date sort queries the chosen day, or the search text
        // with an empty day string when searching. Every other case, note sort or track sort on
        // tab 1, uses FetchNoteSortForMySession.
        if (CurrentTab == 0 && CurrentShort == ByTrack) {
            c = ep.FetchTrackSort(Search, CurrentTab == 1);
        } else if (CurrentShort == ByDate) {

            if (sessionDates.size() > CurrDate && CurrDate != -1) {

                if (CurrentTab == 1) {
                    if (sessionDates.size() > CurrDate && CurrDate != -1) {
                        c = ep.FetchForDate(CommonFunctions.HasValue(Search) ? "" : CommonFunctions.convertDateToString("yyyy-MM-dd", sessionDates.get(CurrDate)), Search, false, CurrentTab == 1, fromTrackModule, trackID);

                        // On My Sessions an empty day is removed and the list rebuilt. For the
                        // days D0, D1, D2 with D1 empty, D1 is removed, CurrDate stays 1 and shows
                        // D2. This repeats until a day has rows or no days remain, which leaves
                        // CurrDate at -1 and the cursor null.
                        if (sessionDates.size() > 0 && (c == null || c.getCount() == 0)) {
                            sessionDates.remove(CurrDate);
                            CurrDate = Math.min(Math.max(CurrDate, 0), sessionDates.size() - 1);

                            BindEventSessionList();
                            return;
                        }
                    }


                } else

                    c = ep.FetchForDate(CommonFunctions.HasValue(Search) ? "" : CommonFunctions.convertDateToString("yyyy-MM-dd", sessionDates.get(CurrDate)), Search, false, CurrentTab == 1, fromTrackModule, trackID);

            }

        } else {

            c = ep.FetchNoteSortForMySession(Search, CurrentTab == 1);
        }

        boolean ShowError = false;
        // The first bind creates the adapter and sets it on the list; later binds swap the cursor,
        // which ListAdapter.changeCursor also passes to its alphabet indexer.
        if (adapter == null) {
            adapter = new ListAdapter(getContext(), c);
            listview.setAdapter(adapter);
        } else {
            adapter.changeCursor(c);

        }
        EventSessions session;
        int position = 0;
        String hrFormat, minFormat;
        // This local variable shadows the field of the same name; here it marks the start of a run
        // of sessions that begin at the same minute.
        boolean firstTime = true;
        int storePos = -1;

        // The scroll to the current time runs only when the day shown is today, the sort is by
        // date, the fragment was opened with onSessionClick set, and the cursor has rows.
        if (isDateSame() && CurrentShort == ByDate && onSessionClick && c != null && c.moveToFirst()) {

            //Get the very first positon!!
            c.moveToFirst();

            hrFormat = "k";
            minFormat = "m";

            // i counts the rows read so far, including the current one, so a match on the second
            // row gives position 2.
            int i = 0;
            int sessionHour = 0, sessionMin, nextMin, nextHr;

            Calendar cal = Calendar.getInstance();
            int currHour = cal.get(Calendar.HOUR_OF_DAY);
            int currMinute = cal.get(Calendar.MINUTE);


            SimpleDateFormat hourFormat = new SimpleDateFormat(hrFormat, setLocale());
            SimpleDateFormat minuteFormat = new SimpleDateFormat(minFormat, setLocale());


            //Get the curret position!!
            do {
                nextMin=-1;
                nextHr=-1;

                session = EventSessionDB.cursorToSession(c, EventSessionDB.ReadForList);
                // If the hour cannot be parsed, sessionHour keeps the value from the previous row.
                try {
                    sessionHour = Integer.parseInt(hourFormat.format(session.BEGIN_DATE_TIME));

                } catch (Exception e1) {
                }
                ++i;

                // Times 10:20 with sessions at 9:00, 10:00, 10:30 and 11:00: the 9:00 row is
                // skipped. At the 10:00 row i is 2, the next row gives 10:30, and 20 falls between
                // 0 and 30, so the position becomes 2.
                if (sessionHour == currHour) {      //find current hour.
                    sessionMin = Integer.parseInt(minuteFormat.format(session.BEGIN_DATE_TIME));


                    // Peeks at the next row's start and steps back, so the do-while loop's
                    // moveToNext still reaches every row. nextMin and nextHr stay -1 on the last
                    // row.
                    if (c.moveToNext()) {       //more sessions
                        nextMin = Integer.parseInt(minuteFormat.format(MainDB.getDate(c, "BEGIN_DATE_TIME")));
                        nextHr = Integer.parseInt(hourFormat.format(MainDB.getDate(c, "BEGIN_DATE_TIME")));
                        c.moveToPrevious();
                    }

                    // storePos records the first row of a group that shares a start minute with
                    // the following row. The later branches then select that first row instead of
                    // the current one.
                    if (sessionMin == nextMin && firstTime) {
                        storePos = i;
                        firstTime = false;
                    } else if (sessionMin != nextMin) {
                        firstTime = true;
                    }

                    // The row is chosen when its minute equals now, when now falls before the next
                    // row's minute, when the next row starts in a later hour, or when it is the
                    // last row.
                    if (sessionMin == currMinute) {
                        position = i;
                        break;
                    } else if (nextMin != -1 && currMinute > sessionMin && currMinute < nextMin) {
                        position = storePos != -1 ? storePos : i;
                        break;
                    } else if (nextHr != -1 && nextHr > currHour) {
                        position = storePos != -1 ? storePos : i;
                        break;
                    }else if (nextHr == -1 && nextMin == -1) {
                        position = storePos != -1 ? storePos : i;
                        break;
                    }
                } else if (sessionHour > currHour) {
                    position = i;

                    break;
                }
            } while (c.moveToNext());

        }
        // Refreshes the list, then scrolls to the current-time row, or else to a restored
        // position. Pos is consumed once so later binds do not jump back to it.
        listview.changeCursor();
        if (position != 0) {
            listview.setSelection(position);
        } else if (Pos > 0)
            listview.setSelection(Pos);
        Pos = 0;
        // The empty-list message depends on the context: the search message while searching,
        // otherwise no sessions on tab 0 or not registered on tab 1. Tab 1 also hides the day bar.
        if (adapter == null || adapter.getCursor() == null || adapter.getCursor().getCount() < 1)
            ShowError = true;
        if (ShowError) {
            String Message;
            if (CommonFunctions.HasValue(Search))
                Message = getMessage(getContext(), "APP_No_Result");
            else {
                if (CurrentTab == 0)
                    Message = getMessage(getContext(), "noSession");
                else
                    Message = getMessage(getContext(), "notRegisterInSession");
                if (CurrentTab == 1)
                    getView().findViewById(R.id.LLDate).setVisibility(View.GONE);

            }
            // The search bar stays visible only while a search is active, so the user can clear a
            // search that found nothing; on tablets the detail pane is reset with an empty
            // session.
            listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));

            listview.SetNoItemMessage(Message);
            if (isTablet)
                addview("");
        }

    }

    /**
     * Brings the detail in line with the list. On tablets it opens the remembered session unless
     * the detail stack already shows it, or opens the first row's session when none is remembered.
     * On phones it rebuilds an open detail. A null adapter does nothing.
     */
    void refreshLastView() {
        if (adapter != null) {

            if (isTablet) {
                if (CommonFunctions.HasValue(LastID)) {

                    ArrayList<FragmentInfo> list = getHomeInstance().mTabStacker_Detail.mStacks.get(getHomeInstance().mTabStacker_Detail.getCurrentTabName());

                    boolean isTabStackFound = isStackContainsSession(LastID);

                    if (!isTabStackFound)
                        addview(LastID);

                } else {

                    Cursor c = adapter.getCursor();
                    if (c != null && c.moveToFirst()) {

                        addview(MainDB.getString(c, "SESSION"));
                    }
                }
            } else {
                if (detail != null)
                    detail.performOncreate();
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Searches the current detail stack for a fragment whose eventSession argument equals the id,
     * ignoring case. The first match returns true and, when it is an EventSessionDetailActivity,
     * gets toggleSession called; no match returns false.
     */
    private boolean isStackContainsSession(String sessionID) {

        ArrayList<FragmentInfo> list = getHomeInstance().mTabStacker_Detail.mStacks.get(getHomeInstance().mTabStacker_Detail.getCurrentTabName());

        boolean isTabStackFound = false;

        if (list != null && list.size() > 0) {

            for (FragmentInfo info : list) {
                if (info.mFragment.getArguments() != null) {
                    if (info.mFragment.getArguments().containsKey("eventSession")) {
                        String session = info.mFragment.getArguments().getString("eventSession");
                        if (session.equalsIgnoreCase(sessionID)) {
                            if (info.mFragment instanceof EventSessionDetailActivity) {

                                ((EventSessionDetailActivity) info.mFragment).toggleSession();
                            }
                            return true;
                        }
                    }
                }
            }
        }

        return isTabStackFound;
    }

    /**
     * True only when the chosen day and the device date give the same dd/MM/yyyy string; false
     * when no day is chosen.
     */
    private boolean isDateSame() {
        boolean isSame = false;

        if (CurrDate != -1) {
            String dateFormat = "dd/MM/yyyy";
            String date1 = CommonFunctions.getDeviceDate(dateFormat);
            String date2 = CommonFunctions.convertDateToString(dateFormat, sessionDates.get(CurrDate));
            if (date1.equals(date2)) {
                isSame = true;
            }
        }

        return isSame;
    }

    /**
     * Opens the detail for a session id, or an empty id to clear the pane. It pops this fragment's
     * back stack unless in the track view, empties the detail tab stack, and on tablets remembers
     * the id in LastID. The detail is told whether it came from My Sessions.
     */
    public void addview(String event) {
        if (isAdded() && getBackStackEntryCount() > 0 && !fromTrackModule) {
            popBackStackInclusive();
        }
        if (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() > 0)
            getHomeInstance().mTabStacker_Detail.clearTabStack();
        if (isTablet)
            LastID = event;

        detail = new EventSessionDetailActivity().newInstance(CommonFunctions.HasValue(event) ? event : "", CurrentTab != 0);

        ShowDetailView(detail, getMessage(getContext(), "APP_Details"), fromTrackModule, fromTrackModule && isTablet);

    }

    /**
     * Passes the login to the open detail before the superclass handles it.
     */
    @Override
    public void PerformLogin() {

        if (detail != null) {
            detail.PerformLogin();
        }

        super.PerformLogin();
    }

    /**
     * On phones with a detail open on My Sessions, logging out returns to the list, hides the
     * handout and tweet buttons and forgets the selection. On tab 0 the detail gets the logout
     * instead.
     */
    @Override
    public void PerformLogout() {

        if (!isTablet && inDetail()) {
            if (CurrentTab == 1) {
                ShowList(true);
                if (!isTablet) {
                    if (getContext() != null) {
                        getContext().findViewById(R.id.imgHandOut).setVisibility(View.GONE);
                        getContext().findViewById(R.id.imgNewTweet).setVisibility(View.GONE);
                    }
                }
                LastID = "";
                detail = null;
            } else if (detail != null) {
                detail.PerformLogout();
            }
        }
        super.PerformLogout();
    }

    /**
     * With a single fragment in the main stack and at most one detail, back clicks LLMoreButton
     * and consumes the event; otherwise the superclass handles back.
     */
    @Override
    public boolean performBack() {
        if (getHomeInstance().mTabStacker.getCurrentTabSize() == 1) {
            if (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() > 1) {
                return super.performBack();
            } else {
                getHomeInstance().findViewById(R.id.LLMoreButton).performClick();
                return true;

            }
        } else {
            return super.performBack();
        }
    }

    /**
     * Only successful results are handled. A new personal session or room booking shows its own
     * success message, an edited booking shows none, and all three reload my sessions. Every
     * successful result is also passed to the open detail.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.AddSession || requestCode == Constants.BookSession || requestCode == Constants.BookEditSession) {

                if (requestCode != Constants.BookEditSession)
                    Toast.makeText(getContext(), getMessage(getContext(), requestCode == Constants.BookSession ? "roomReservationSucc" : "appointmentSaveSucc"), Toast.LENGTH_LONG).show();
                GetMySessions();
            }
            if (detail != null) {
                detail.onActivityResult(requestCode, resultCode, data);

            }

        }
    }

    /**
     * Clears any items already in the menu before the superclass builds it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void PerformTabClick(int ParentID, int Tab) {

        super.PerformTabClick(ParentID, Tab);

    }

    /**
     * Switches tabs. Each tab restores its own day index and reloads the day list before binding,
     * and any open detail is dropped.
     */
    @Override
    public void OnTabClick(int Tab) {
        detail = null;
        switch (Tab) {
            case 0: {

                // The search is cleared only when the user tapped the tab (Tabclicked); a rebuild
                // through goNxt keeps it.
                if (Tabclicked) {
                    Search = "";
                    listview.SetSearchText("");
                }
                CurrDate = AllCurrDate;
                imgMore.setImageDrawable(GetDrawable(R.drawable.ic_event_sort_flip, brandcolor));
                LinearLayout main = (LinearLayout) getView().findViewById(R.id.llHeader);
                // On tab 0 the sort button moves to the front of the header, after a divider line
                // is inserted there.
                main.removeView(imgMore);
                AddLine(main, 0);
                main.addView(imgMore, 0);


                responceToList();

                // A tapped tab always returns to date sort; otherwise the sort that was active is
                // reapplied.
                if (Tabclicked || CurrentShort == ByDate) {

                    performDateFilter();
                } else {
                    if (CurrentShort == ByTrack) {
                        performTrackfilter();
                    } else {
                        performNotefilter();
                    }
                }

                break;
            }
            case 1:

                try {

                    // On tab 1 the sort button moves to the end of the header; exceptions in this
                    // branch are caught and ignored.
                    imgMore.setImageDrawable(GetDrawable(R.drawable.ic_event_sort, brandcolor));
                    LinearLayout main = (LinearLayout) getView().findViewById(R.id.llHeader);
                    main.removeView(imgMore);
                    main.addView(imgMore);

                    // Reduces to: the MY_SESSION_LOGIN preference is off, or a user ID exists. In
                    // that case my sessions are fetched from the server once, when
                    // MyPersonalSessionDB is empty and the MyWS_ preference for this event and
                    // user is still false.
                    if (!AppSharedPref.getBoolean("MY_SESSION_LOGIN", false) || (AppSharedPref.getBoolean("MY_SESSION_LOGIN", false) && CommonFunctions.HasValue(GetUserID()))) {


                        boolean WSCalled = AppSharedPref.getBoolean("MyWS_" + GetEventCode() + "_" + GetUserID(), false);

                        MyPersonalSessionDB md = new MyPersonalSessionDB(getContext());
                        int count = md.GetCount();
                        md.close();
                        if (count == 0 && !WSCalled) {
                            if (CommonFunctions.HasValue(GetUserID())) {

                                GetMySessions();

                            }

                        }

                        if (Tabclicked) {
                            Search = "";
                            listview.SetSearchText("");
                        }
                    } else if (firstTime) {
                        // When a login is required and missing, the login screen opens only the
                        // first time; the field firstTime keeps it from opening again.
                        startLoginActivityForResult();
                        firstTime = false;

                    }
                    // My Sessions always binds in date sort, whatever sort was active on tab 0.
                    CurrDate = MyCurrDate;

                    responceToList();

                    performDateFilter();
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Cursor adapter for the session rows and the fast-scroll index. Track sort on tab 0 uses an
     * AlphabetIndexer on Track_Head; the other modes use labels built from the session start
     * times.
     */
    public class ListAdapter extends CursorAdapter implements SectionIndexer {

        /**
         * Default hour labels, replaced in initDateTimeSection by the labels actually found in the
         * cursor.
         */
        String section12[] = {"12a", "1a", "2a", "3a", "4a", "5a", "6a", "7a", "8a", "9a", "10a", "11a", "12p", "1p",
                "2p", "3p", "4p", "5p", "6p", "7p", "8p", "9p", "10p",
                "11p"};

        String section24[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
                "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22",
                "23"};

        AlphabetIndexer mAlphabetIndexer;

        /**
         * The sort mode is read once here, so BindEventSessionList creates a new adapter whenever
         * the mode changes. The indexer gets column -1 when the cursor is null.
         */
        public ListAdapter(Context context, Cursor c) {
            super(context, c, false);

            if (CurrentTab == 0 && CurrentShort == ByTrack) {
                mAlphabetIndexer = new AlphabetIndexer(c, c != null ? c.getColumnIndex("Track_Head") : -1, "#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
                mAlphabetIndexer.setCursor(c);
            } else {
                initDateTimeSection();
            }

        }

        /**
         * Collects the distinct start-time labels of the rows in cursor order, from the sortdate
         * column. The 24-hour form "H" groups rows by hour, while "h:mma" also includes minutes,
         * as in 9:30AM. It runs only in the constructor, so a cursor swapped in later keeps these
         * labels.
         */
        void initDateTimeSection() {

            if (getCursor() != null && getCursor().moveToFirst()) {

                ArrayList<String> sections = new ArrayList<>();
                for (int i = 0; i < getCursor().getCount(); i++) {
                    getCursor().moveToPosition(i);
                    Date dt = CommonFunctions.convertStringToDate("yyyy-MM-dd HH:mm:ss", getCursor().getString(getCursor().getColumnIndex("sortdate")));
                    String hourFormat;
                    if (is24HourFormat()) {
                        hourFormat = "H";
                    } else {
                        hourFormat = "h:mma";
                    }
                    String sec = new SimpleDateFormat(hourFormat, setLocale()).format(dt);

                    if (!sections.contains(sec))
                        sections.add(sec);
                }
                if (is24HourFormat())
                    section24 = sections.toArray(new String[sections.size()]);
                else
                    section12 = sections.toArray(new String[sections.size()]);
            }
        }

        /**
         * In date sort without a search, scans the rows for the first one whose label equals the
         * chosen section and returns the row after it, capped at the last row. With the labels 9
         * and 10 and the first 10 o'clock row at index 3, section 1 gives 4. If no label matches,
         * it returns the last index; other modes return 0 or the indexer's answer.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {

            if (!CommonFunctions.HasValue(Search) && CurrentShort == ByDate) {
                int position = 0;
                if (getCursor() != null) {
                    for (int i = 0; i < getCursor().getCount(); i++) {
                        getCursor().moveToPosition(i);

                        Date dt = CommonFunctions.convertStringToDate("yyyy-MM-dd HH:mm:ss", getCursor().getString(getCursor().getColumnIndex("sortdate")));
                        String hourFormat;
                        if (is24HourFormat()) {
                            hourFormat = "H";
                        } else {
                            hourFormat = "h:mma";
                        }
                        String sec = new SimpleDateFormat(hourFormat, setLocale()).format(dt);

                        if (is24HourFormat()) {
                            if (section24[sectionIndex].equals(sec)) {
                                return Math.min(i + 1, getCursor().getCount() - 1);
                            }
                            position = i;
                        } else {
                            if (section12[sectionIndex].equals(sec)) {
                                return Math.min(i + 1, getCursor().getCount() - 1);
                            }
                            position = i;
                        }
                    }
                }
                return position;
            } else if (CurrentTab == 0 && CurrentShort == ByTrack) {
                return mAlphabetIndexer.getPositionForSection(sectionIndex);
            }

            return 0;
        }

        /**
         * Only track sort maps rows to sections; every other mode reports section 0.
         */
        @Override
        public int getSectionForPosition(int position) {
            if (CurrentTab == 0 && CurrentShort == ByTrack) {
                return mAlphabetIndexer.getSectionForPosition(position);
            }
            return 0;

        }

        /**
         * CursorAdapter.changeCursor closes the old cursor, so the indexer is moved to the new one
         * first and never reads a closed cursor.
         */
        @Override
        public void changeCursor(Cursor cursor) {

            if (mAlphabetIndexer != null) {
                mAlphabetIndexer.setCursor(cursor);
            }

            super.changeCursor(cursor);

        }

        /**
         * Returns the alphabet sections only for track sort on tab 0 with rows present; date sort
         * without a search, note sort, and empty lists return null.
         */
        @Override
        public Object[] getSections() {

            if (getCursor() != null && getCursor().getCount() > 0) {
                if (CurrentShort == ByDate && !CommonFunctions.HasValue(Search))
                    return null;
                if (CurrentTab == 0 && CurrentShort == ByTrack) {
                    return mAlphabetIndexer.getSections();
                }
            }
            return null;
        }


        /**
         * Builds a row and its two click listeners once per view. Because views are reused, the
         * listeners read the session id from the view tags set in bindView rather than capturing a
         * session.
         */
        @Override
        public View newView(final Context context, final Cursor cursor, ViewGroup parent) {
            View retView;

            retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_item, parent, false);

            TextView txtEventName = (TextView) retView.findViewById(R.id.txtEventSessionName);
            TextView txtStartTime = (TextView) retView.findViewById(R.id.txtStartTime);
            TextView txtTrack = (TextView) retView.findViewById(R.id.txtTrack);
            TextView txtHeader = (TextView) retView.findViewById(R.id.txtListHeader);

            txtStartTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
            txtTrack.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
            txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
            txtEventName.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : (Constants.FontSize + 2));

            ImageView imgMySessions = (ImageView) retView.findViewById(R.id.imgMySessions);
            imgMySessions.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View buttonView) {


                    EventSessionDB sDb = new EventSessionDB(getContext());

                    // The button's tag holds the session id set in bindView; the session is loaded
                    // fresh so the flags below are current.
                    final EventSessions session = sDb.FetchSessionForCheckbox(buttonView.getTag().toString());
                    sDb.close();

                    // A locally created session is removed only after confirmation, through the
                    // server; runDelete then deletes it locally.
                    if (session.isLocalyCreated) {

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                        dialog.setTitle(getMessage(getContext(), "alertTitle"));
                        dialog.setMessage(getMessage(getContext(), "deleteSessionAlert"));

                        dialog.setPositiveButton(getMessage(getContext(), "APP_Yes"),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        WSResponce WS = new WSResponce(
                                                getContext());
                                        WSRequest wreqL = new WSRequest(
                                                Constants.WSUrl + "/InsertUpdateRecord", "",
                                                runDelete, WSResponce.METHOD_POST);

                                        String userID = GetUserID();
                                        sessionDelete = session;

                                        // The user suffix is removed from the id before sending: a
                                        // session id of S12_u7 with user u7 is sent as S12.
                                        String params = CommonFunctions.getDeleteUserSessionParam(sessionDelete.SESSION.replace("_" + userID, ""), userID);
                                        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.DeleteSession, EventSessionActivity.this), "", "", params);
                                        wreqL.AddParameters("request body", requestBody);
                                        wreqL.SetUploadJsonResponce(true);
                                        WS.AddRequest(wreqL);


                                        WS.Start();
                                    }
                                });
                        dialog.setNegativeButton(getMessage(getContext(), "APP_No"), null);
                        dialog.show();
                    } else if (session.CONFIGURABLE) {

                        // Configurable sessions can be toggled only when complimentary; paid and
                        // non-configurable sessions only show an alert.
                        if (!session.COMPLIMENTARY) {
                            ShowAlert(getMessage(getContext(), "paidSession"));

                        } else {

                            // Reduces to: the MY_SESSION_LOGIN preference is on and there is no
                            // user ID.
                            if (AppSharedPref.getBoolean("MY_SESSION_LOGIN", false) && (!AppSharedPref.getBoolean("MY_SESSION_LOGIN", false) || !CommonFunctions.HasValue(GetUserID()))) {
                                ShowAlert(getMessage(getContext(), "sessionWithoutLogin"));
                            } else {
                                MySessionDB sd = new MySessionDB(getContext());
                                // Flips membership in MySessionDB and updates the icon at once,
                                // then rebinds. When the toggled session is the one shown in the
                                // tablet detail, the detail is refreshed too.
                                if (!session.isInMySession) {
                                    ((ImageView) buttonView).setImageResource(R.drawable.ic_sessions_selected);
                                    sd.MySessionInsert(session.SESSION, false);
                                } else {
                                    ((ImageView) buttonView).setImageResource(R.drawable.ic_sessions);
                                    sd.MySessionDelete(session.SESSION);
                                }
                                sd.close();
                                RebindData();
                                if (LastID.equalsIgnoreCase(session.SESSION) && isTablet)
                                    refreshLastView();
                            }

                        }
                    } else {

                        ShowAlert(getMessage(getContext(), "notConfigurable"));
                    }


                }
            });

            // Opens the tapped session's detail. On tablets a second tap on the selected row does
            // nothing, and the rebind moves the highlight to the new row.
            retView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String SESSION = v.getTag().toString();

                    if (isTablet && lastid == v.getId())
                        return;

                    lastid = v.getId();
                    addview(SESSION);
                    if (isTablet)

                        RebindData();

                }
            });

            return retView;
        }

        /**
         * Every row reports item id 0.
         */
        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Fills one row: the title is bold until the session ends, a header shows when the group
         * changes from the previous row, date sort also shows badges, and each row carries the
         * session tag and a 500-based id. Note sort reads the full record, because its grouping
         * uses session.Notes.
         */
        @Override
        public void bindView(View viewItem, Context context, Cursor cursor) {
            int pos = cursor.getPosition();
            int Type;

            if (CurrentShort == ByNote) {
                Type = EventSessionDB.ReadFull;
            } else {
                Type = EventSessionDB.ReadForList;
            }

            EventSessions session = EventSessionDB.cursorToSession(cursor, Type);

            TextViewPlus txtEventName = (TextViewPlus) viewItem.findViewById(R.id.txtEventSessionName);
            TextView txtStartTime = (TextView) viewItem.findViewById(R.id.txtStartTime);
            TextView txtTrack = (TextView) viewItem.findViewById(R.id.txtTrack);

            txtEventName.setText(session.TITLE.trim());
            ImageView imgMySessions = (ImageView) viewItem.findViewById(R.id.imgMySessions);
            String GroupLast, GroupCurr;
            TextView txtHeader = (TextView) viewItem.findViewById(R.id.txtListHeader);
            boolean add = false;
            GroupCurr = "";
            // Both dates go through convertedDateFormat, so the bold check compares them only to
            // the precision of the app's date and hour formats.
            Date eventDate = convertedDateFormat(session.END_DATE_TIME);
            Date currentDate = convertedDateFormat(new Date());

            txtEventName.setCustomFont(mContext, mContext.getString(R.string.regular));

            // Sessions that have not ended yet are shown in bold
            if (eventDate.compareTo(currentDate) == 0 || eventDate.compareTo(currentDate) > 0) {
                txtEventName.setCustomFont(mContext, mContext.getString(R.string.bold));
            }

            // Headers compare this row with the previous one: the cursor steps back, reads, and
            // steps forward again to the row being bound. The first row always gets a header.
            if (CurrentTab == 0 && CurrentShort == ByTrack) {
                GroupCurr = MainDB.getString(cursor, "Track_Head");
                if (cursor.moveToPrevious()) {
                    GroupLast = MainDB.getString(cursor, "Track_Head");
                    cursor.moveToNext();
                    if (!GroupCurr.equals(GroupLast))
                        add = true;
                } else {
                    add = true;

                }
            } else if (CurrentShort == ByDate) {

                String hourFormat;
                if (is24HourFormat()) {
                    hourFormat = "H";
                } else {
                    hourFormat = "h:mma";
                }

                String DateFormat = hourFormat;

                // While searching, date-sorted rows are grouped by full weekday and date, since
                // results can span days; otherwise they are grouped by start hour.
                if (CommonFunctions.HasValue(Search)) {
                    DateFormat = "EEEE, " + AppSharedPref.getAppDateFormat();
                }
                GroupCurr = new SimpleDateFormat(DateFormat, setLocale()).format(session.BEGIN_DATE_TIME);
                if (cursor.moveToPrevious()) {
                    GroupLast = new SimpleDateFormat(DateFormat, setLocale()).format(MainDB.getDate(cursor, "BEGIN_DATE_TIME"));
                    cursor.moveToNext();
                    if (!GroupCurr.equals(GroupLast))
                        add = true;
                } else {
                    add = true;

                }
            } else {

                // Note sort splits rows into those with notes and those without; a header appears
                // where that changes. A search instead shows one search-results header above the
                // first row.
                if (!CommonFunctions.HasValue(Search)) {
                    GroupCurr = CommonFunctions.HasValue(session.Notes) ? getMessage(getContext(), "APP_withNote") : getMessage(getContext(), "APP_withoutNotes");

                    boolean isCurrRecHasNotes = CommonFunctions.HasValue(session.Notes);

                    if (cursor.moveToPrevious()) {
                        boolean isPrevRecHasNotes = CommonFunctions.HasValue(MainDB.getString(cursor, "Notes"));

                        cursor.moveToNext();

                        if ((isCurrRecHasNotes && !isPrevRecHasNotes) || (!isCurrRecHasNotes && isPrevRecHasNotes)) {
                            add = true;
                        }
                    } else {
                        add = true;
                    }
                } else {

                    if (pos == 0) {
                        add = true;
                        GroupCurr = getMessage(getContext(), "APP_Search_Result");

                    }
                }

            }
            if (add) {

                // The track header "zzz" is displayed as "#".
                if (GroupCurr.equals("zzz"))
                    txtHeader.setText("#");
                else
                    txtHeader.setText(GroupCurr);

                txtHeader.setTextColor(MainFragment.brandcolor);

                txtHeader.setVisibility(View.VISIBLE);

            } else {
                txtHeader.setVisibility(View.GONE);

            }

            int count = 0;
            // Tablets in portrait allow 4 icons, otherwise 5. The price, handout, badge 1 and
            // badge 2 icons always show when set and count toward the limit, while badges 3 to 10
            // show only while under it. Price, handout and badge 1 reach 3 in portrait, so only
            // one more badge fits.
            int MaxBadge = (isTablet && getContext() != null && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 4 : 5;
            if (CurrentShort == ByDate) {
                // The price icon marks sessions that are neither complimentary nor locally
                // created.
                if (!session.COMPLIMENTARY && !session.isLocalyCreated) {
                    viewItem.findViewById(R.id.imgPrice).setVisibility(View.VISIBLE);
                    count++;
                } else {
                    viewItem.findViewById(R.id.imgPrice).setVisibility(View.GONE);
                }

                if (session.HANDOUT_ICON) {
                    ((ImageView) viewItem.findViewById(R.id.imgPDF)).setVisibility(View.VISIBLE);
                    count++;
                } else {
                    viewItem.findViewById(R.id.imgPDF).setVisibility(View.GONE);
                }

                if (session.BADGE1) {
                    viewItem.findViewById(R.id.imgBadge1).setVisibility(View.VISIBLE);
                    count++;
                } else {
                    viewItem.findViewById(R.id.imgBadge1).setVisibility(View.GONE);
                }

                if (session.BADGE2) {
                    viewItem.findViewById(R.id.imgBadge2).setVisibility(View.VISIBLE);
                    count++;
                } else {
                    viewItem.findViewById(R.id.imgBadge2).setVisibility(View.GONE);
                }
                if (count < MaxBadge && session.BADGE3) {
                    viewItem.findViewById(R.id.imgBadge3).setVisibility(View.VISIBLE);
                    count++;
                } else {
                    viewItem.findViewById(R.id.imgBadge3).setVisibility(View.GONE);
                }
                if (count < MaxBadge && session.BADGE4) {
                    viewItem.findViewById(R.id.imgBadge4).setVisibility(View.VISIBLE);
                    count++;
                } else {
                    viewItem.findViewById(R.id.imgBadge4).setVisibility(View.GONE);
                }
                if (count < MaxBadge && session.BADGE5) {
                    viewItem.findViewById(R.id.imgBadge5).setVisibility(View.VISIBLE);
                    count++;
                } else {
                    viewItem.findViewById(R.id.imgBadge5).setVisibility(View.GONE);
                }
                if (count < MaxBadge && session.BADGE6) {
                    viewItem.findViewById(R.id.imgBadge6).setVisibility(View.VISIBLE);
                    count++;
                } else {
                    viewItem.findViewById(R.id.imgBadge6).setVisibility(View.GONE);
                }
                if (count < MaxBadge && session.BADGE7) {
                    viewItem.findViewById(R.id.imgBadge7).setVisibility(View.VISIBLE);
                    count++;
                } else {
                    viewItem.findViewById(R.id.imgBadge7).setVisibility(View.GONE);
                }
                if (count < MaxBadge && session.BADGE8) {
                    viewItem.findViewById(R.id.imgBadge8).setVisibility(View.VISIBLE);
                    count++;
                } else {
                    viewItem.findViewById(R.id.imgBadge8).setVisibility(View.GONE);
                }
                if (count < MaxBadge && session.BADGE9) {
                    viewItem.findViewById(R.id.imgBadge9).setVisibility(View.VISIBLE);
                    count++;
                } else {
                    viewItem.findViewById(R.id.imgBadge9).setVisibility(View.GONE);
                }

                if (count < MaxBadge && session.BADGE10) {
                    viewItem.findViewById(R.id.imgBadge10).setVisibility(View.VISIBLE);
                } else {
                    viewItem.findViewById(R.id.imgBadge10).setVisibility(View.GONE);
                }
            }

            // The room line shows only for a non-empty location that does not start with "http".
            if (CommonFunctions.HasValue(session.LOCATION) && !session.LOCATION.startsWith("http") && (CurrentShort == ByDate || CurrentShort != ByDate)) {
                txtTrack.setText(getMessage(getContext(), "APP_Rooms") + " " + session.LOCATION);
                txtTrack.setVisibility(View.VISIBLE);
            } else {

                txtTrack.setVisibility(View.GONE);
            }

            if (session.isInMySession)
                imgMySessions.setImageDrawable(GetDrawable(R.drawable.ic_sessions_selected, brandcolor));
            else
                imgMySessions.setImageResource(R.drawable.ic_sessions);

            if (CurrentTab == 1)
                session.isInMySession = true;
            else
                imgMySessions.setVisibility(View.VISIBLE);
            imgMySessions.setFocusable(false);
            // The tag and id set here are read back by the click listeners in newView, by
            // onSaveInstanceState through lastid, and by the tablet highlight.
            imgMySessions.setTag(session.SESSION);

            // Date sort shows only start and end hours, since the day is in the header; other
            // sorts prefix the start with its date.
            txtStartTime.setText(CommonFunctions.convertDateToString((CurrentShort == ByDate) ? getCurrentHourFormat() : (getCurrentDateFormat() + " " + getCurrentHourFormat()), session.BEGIN_DATE_TIME)
                    + " - " + CommonFunctions.convertDateToString(getCurrentHourFormat(), session.END_DATE_TIME));
            viewItem.setTag(session.SESSION);
            viewItem.setId(500 + pos);
            if (isTablet) {
                viewItem.setBackgroundColor(Color.TRANSPARENT);

                // On tablets the highlighted row is the remembered session, or the first bound row
                // when nothing is remembered and lastid is -1. lastid takes that row's id so later
                // rows are not highlighted too.
                if (CommonFunctions.HasValue(LastID) == false && lastid == -1 || ((CommonFunctions.HasValue(LastID) == true) && (session.SESSION.equalsIgnoreCase(LastID)))) {
                    setBackgroundColor(viewItem, R.color.Blue);
                    lastid = viewItem.getId();

                }
            }

        }
    }

    /**
     * Formats the date with the app's date and hour formats and parses it back, so any field those
     * formats leave out is dropped before comparing.
     */
    private Date convertedDateFormat(Date date) {
        return CommonFunctions.convertStringToDate(AppSharedPref.getAppDateFormat() + " " +
                AppSharedPref.getAppHourFormat(), CommonFunctions.convertDateToString(AppSharedPref.getAppDateFormat() + " " +
                AppSharedPref.getAppHourFormat(), date));
    }

}
