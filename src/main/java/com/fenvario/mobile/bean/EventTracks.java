/*
 * Public-field track record in which all four string fields, SORT included, start empty.
 */
package com.fenvario.mobile.bean;

public class EventTracks {

    public String TRACK_ID = "";
    public String SESSION = "";
    public String TRACK_TITLE = "";
    public String SORT = "";
}
