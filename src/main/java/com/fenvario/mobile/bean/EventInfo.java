/*
 * Public-field record of one event: identity, dates, address, images, colors, display switches,
 * category text and sort settings. There are no methods, so callers read and write fields
 * directly. Some strings, such as TITLE, CITY and MOBILE_OPTIONS, start empty, while others, such
 * as MEETING_URL, EVENT_COLOR and the SORT fields, start null.
 */
package com.fenvario.mobile.bean;

import java.util.Date;

public class EventInfo {
    public int Event_Type;
    public String MEETING_CODE = "";
    public String TITLE = "";
    public String DESCRIPTION = "";
    /**
     * BEGIN_DATE, END_DATE, REG_DATE and CREATED_DATE start null, and nothing here requires
     * END_DATE to follow BEGIN_DATE.
     */
    public Date BEGIN_DATE;
    public Date END_DATE;
    public String ADDRESS_1 = "";
    public String ADDRESS_2 = "";
    public String CITY = "";
    public String STATE_PROVINCE = "";
    public String ZIP = "";
    public String COUNTRY = "";
    public String MEET_IMAGE = "";
    public String MEET_LOGO = "";
    public String MEETING_URL;
    public String EVENT_COLOR;
    public String FOOTER_COLOR;
    public String IMAGE_COLOR;
    public String MEET_FILE1;
    public String MEET_FILE2;
    public String EXB_MAP;
    public String MEET_MAP;
    public String MEET_TAG;
    public String USER_ID = "";
    public boolean IS_REG;
    public Date REG_DATE;
    public boolean IS_DEFAULT;
    public boolean DISPLAY_CONNECT;
    public boolean DISPLAY_EXBS;
    public boolean DISPLAY_SESSIONS;
    public boolean DISPLAY_SPEAKERS;
    public String EVALUATION_URL;
    public int POLL_SURVEY_ID;
    public String MOBILE_OPTIONS = "";
    public String CATEGORY_TEXT = "";
    public String CATEGORY_IMAGE = "";
    public boolean IsWSCalled;
    /**
     * LATITUDE and LONGITUDE are strings that start null, so any numeric use must check for null
     * and parse them first.
     */
    public String LATITUDE;
    public String LONGITUDE;
    public String FULL_BANNER_LAND;
    public String FULL_BANNER_PORT;
    public String FULL_BANNER_SQUARE;
    public String SORT_SPKRS;
    public String SORT_EXBS;
    public String SORT_ATTENDEES;
    public String SORT_TRACKS;
    public boolean MY_SESSION_LOGIN;
    public Date CREATED_DATE;
    public boolean CATEGORY_VISIBILITY;
}
