/*
 * Plain record of one attendee with public mutable fields. Every String field starts as an empty
 * string and CONNECT_ID starts at 0, so an unset field reads as empty rather than null.
 */
package com.fenvario.mobile.bean;

public class Attendees {

    public String ID = "";
    public String FIRST_NAME = "";
    public String LAST_NAME = "";
    public String FULL_NAME = "";
    public String COMPANY = "";
    public String EMAIL = "";
    public String PHONE = "";
    public int CONNECT_ID = 0;
    public String STATUS = "";
    public String TITLE = "";
    public String CITY = "";
    public String STATE_PROVINCE = "";
}
