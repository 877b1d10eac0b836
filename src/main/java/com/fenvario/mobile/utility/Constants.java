/*
 * Holds app-wide shared values as static fields: message and post type strings, analytics labels,
 * activity request codes, table and section keys, and layout defaults. The final fields are fixed
 * identifiers. The non-final ones are process-wide state that any code may read or reassign at run
 * time, so a change made in one screen is seen by every other. These include the service URL, the
 * organization settings, font sizes, colors, flags and the HomeScreen and LoadWebview references.
 */
package com.fenvario.mobile.utility;

import android.graphics.Color;

import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.LoadWebview;

import java.util.HashMap;

public class Constants {


    /**
     * Type tags are compared as exact strings, and Handout here and HANDOUT below hold the same
     * text, so a value check cannot tell which constant produced it.
     */
    public final static String Message_Type = "CONNECT_MSG";
    public final static String Request_Type = "CONNECT_REQ";
    public final static String Connect_Type = "CONNECT";
    public final static String HLCONNECT_Type = "HLCONNECT";
    public final static String Announce_Type = "ANNOUNCE";
    public final static String Handout = "HANDOUT";
    public final static String Alert_Type = "ALERT";
    public final static String Twitter = "TWEET";
    /**
     * These static references stay null until some code assigns a screen instance, so readers must
     * check for null first.
     */
    public static HomeScreen HomeInstance;
    public static LoadWebview FragmentInstance;
    /**
     * Feed item kind strings, kept separate from the attachment media kinds declared next.
     */
    public final static String FEED_POST_TYPE_POST = "POST";
    public final static String FEED_POST_TYPE_COMMENT = "COMMENT";
    public final static String FEED_POST_TYPE_REPLY = "REPLY";
    public final static String FEED_POST_TYPE_ATTACHMENT = "ATTACHMENT";

    public final static String FEED_ATTACHMENT_TYPE_IMAGE = "IMAGE";
    public final static String FEED_ATTACHMENT_TYPE_VIDEO = "VIDEO";

    public final static String Appointment_Type = "APPOINTMENTS";

    /**
     * Labels for analytics records, grouped into module, submodule and action types.
     * ANALYTIC_SUBMOD_SPONSOR and ANALYTIC_TYPE_SPONSOR share the text Sponsor, so the group must
     * come from context.
     */
    public final static String ANALYTIC_MODULE_LEFT_MENU = "Menu";
    public final static String ANALYTIC_MODULE_PROFILE = "User Profile";
    public final static String ANALYTIC_MODULE_RES_LIB = "Resource Library";
    public final static String ANALYTIC_MODULE_EVENT = "Event";

    //SubModule
    public final static String ANALYTIC_SUBMOD_INFO = "Information";
    public final static String ANALYTIC_SUBMOD_CONNECT = "Connect";
    public final static String ANALYTIC_SUBMOD_MORE = "More";
    public final static String ANALYTIC_SUBMOD_SESSION = "Session";
    public final static String ANALYTIC_SUBMOD_TRACK = "Track";
    public final static String ANALYTIC_SUBMOD_SPEAKER = "Speaker";
    public final static String ANALYTIC_SUBMOD_ATTENDEE = "Attendee";
    public final static String ANALYTIC_SUBMOD_SPONSOR = "Sponsor";
    public final static String ANALYTIC_SUBMOD_EXHIBITOR = "Exhibitor";

    //Module Type
    public final static String ANALYTIC_TYPE_APP_OPEN = "APP_OPEN";
    public final static String ANALYTIC_TYPE_EVENT_OPEN= "EVENT_OPEN";
    public final static String ANALYTIC_TYPE_LOGIN = "Login";
    public final static String ANALYTIC_TYPE_LOGOUT = "Logout";
    public final static String ANALYTIC_TYPE_REGISTER = "Register";
    public final static String ANALYTIC_TYPE_JOIN = "Join";
    public final static String ANALYTIC_TYPE_RENEW = "Renew";
    public final static String ANALYTIC_TYPE_SPONSOR = "Sponsor";
    public final static String ANALYTIC_TYPE_EDIT = "Edit";




    /**
     * These integer codes are distinct from one another, running from 2013 to 2027 with gaps, so a
     * result can be matched to the request that started it. CAMERA_REQUEST, RESULT_LOAD_IMAGE,
     * GPS_ENABLE_REQUEST and TWITTER_CODE use the separate range 122 to 125.
     */
    public final static int Login = 2013;
    public final static int Logout = 2014;
    public final static int Feedback = 2015;
    public final static int AddSession = 2016;
    public final static int BookSession = 2017;
    public final static int BookEditSession = 2018;
    public final static int EditSession = 2019;


    public final static int ScanQR = 2020;
    public final static int ScanUserID = 2021;
    public final static int FloorMap = 2022;
    public final static int EventSplash = 2025;
    public final static String AddToCalender = "ADDTOCALENDER";
    public final static String EmailNotes = "EMAILNOTES";
    public final static int DeviceSettings = 2026;
    public final static int EventSplashLocator = 2027;
    /**
     * Three distinct values 0, 1 and 2. FIXED, RND and ROT below reuse the same numbers, so the
     * two groups must not be mixed in one comparison.
     */
    public final static int Requests = 2;
    public final static int Message = 1;
    public final static int AllContact = 0;

    public static final int FIXED = 0;
    public static final int RND = 1;
    public static final int ROT = 2;
    /**
     * Held as text rather than an int, so it must be parsed before any arithmetic.
     */
    public static final String PAGE_SIZE = "20";

    public static final int CAMERA_REQUEST = 123;
    public static final int RESULT_LOAD_IMAGE = 122;

    public static String Org_Group = "ACA";
    public static String Org_Prefix = "ACA";
    public final static int TWITTER_CODE = 125;
    public static final int GPS_ENABLE_REQUEST = 124;
    /**
     * Not final, so this endpoint can be reassigned at run time.
     */
    public static String WsMainURL = "https://master.example/Service.svc";
    public static String WSUrl = "";
    public static boolean SHOW_EVENT_INFO_DEFAULT = true;
    public static final String ERROR_CODE_21 = "21";
    public static final String ERROR_CODE_00 = "00";
    /**
     * DatabaseController assigns this table name as its tblTable.
     */
    public static final String TABLE_ORGANIZATION = "tblOrganization";
    public static int DBVirsion = 2;
    public static final String EVENT = "EVENT";
    public static boolean IsWSCalled = false;
    public static final String EXHIBITORS = "EXHIBITORS";
    public static final String SPONSORS = "EVENT_SPONSORS";
    /**
     * Section keys are compared as strings; SPONSORS holds EVENT_SPONSORS, so its name and value
     * differ.
     */
    public static final String TRACKS = "TRACKS";
    public static final String EVENT_MORE = "EVENT_MORE";
    public static final String EVENT_EVAL = "EVENT_EVAL";
    public static final String EVENT_LAST_UPDATED = "EVENT_LAST_UPDATED";
    public static final String SPEAKERS = "SPEAKERS";
    public static final String SESSION = "SESSION";
    public static final String SUBSESSION = "SUBSESSION";
    public static final String HANDOUT = "HANDOUT";
    public static final String SURVEY = "SURVEY";
    public static final String SESSIONSPEAKER = "SESSIONSPEAKER";
    public static final String SUBSESSIONSPEAKER = "SUBSESSIONSPEAKER";
    public static final String INFORMATION = "INFORMATION";
    public static final String FLOORPLAN = "FLOORPLAN";
    public final static String BADGE = "BADGE";
    /**
     * FontSize starts equal to NormalFontSize at 14, while the tablet and button variants run
     * larger, from 16 to 21.
     */
    public static int FontSize = 14;
    public static int NormalFontSize = 14;
    public static int TabletFontSize = 16;
    public static int NormalTabletFontSize = 18;
    public static int NormalButtonFontSize = 18;
    /**
     * Every color field starts as Color.WHITE and keeps that value until reassigned, so anything
     * drawn before they are set uses white.
     */
    public static int MenuBackgroundColor = Color.WHITE;
    public static int NormalTabletButtonFontSize = 21;
    public static boolean useCustomFont = false;
    public static int Eventbrandcolor = Color.WHITE;
    public static int brandcolor = Color.WHITE;
    public static int Eventbrandcolor2 = Color.WHITE;
    public static int secondaryColor = Color.WHITE;
    public static int MenuBackgroundColor2 = Color.WHITE;
    public static boolean langChange = false;
    public static int EventImagecolor = Color.WHITE;
    public static boolean insertingRecords = false;
    /**
     * The progress map below is final only as a reference, so its entries can still be added,
     * changed and removed.
     */
    public final static String TAG = "test";
// Define a HashMap for storing all the progress
    public static final HashMap<Integer,Boolean> DownloadingFiles = new HashMap<>();
}
