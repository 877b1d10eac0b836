/*
 * Public-field record of a connection's profile and privacy flags. Only ID and STATE_PROVINCE
 * start as empty strings; the other strings start null and every boolean flag starts false.
 */
package com.fenvario.mobile.bean;

public class ConnectInfo {
    public String ID = "";
    public String FIRST_NAME;
    public String MIDDLE_NAME;
    public String LAST_NAME;
    public String CONNECT_NAME;
    public String EMAIL;
    public String PHONE_NUM;
    public String PICTURE;
    public String PROFILE_DESCRIPTION;
    public String UD_FIELD1;
    public String INTERESTS;
    public String STATUS;
    public String STATE_PROVINCE = "";
    public boolean ATTENDEE_CONNECT;
    public boolean EXHIBITORS_CONNECT;
    public boolean ALLOW_MBRS_TO_CONNECT;
    public boolean SUPPRESS_PHONE;
    public boolean LIST_IN_ATTENDEE;
    public boolean LIST_IN_MBR_DIRECTORY;
    public String LINKEDIN_ID;
}
