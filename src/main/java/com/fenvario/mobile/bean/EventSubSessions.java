/*
 * Public-field sub-session record in which every field starts null. getSession/setSession,
 * getSubSession/setSubSession and getTitle/setTitle read and write SESSION, SUBSESSION and TITLE,
 * the same values the public fields expose. The other fields have no accessors.
 */
package com.fenvario.mobile.bean;

import java.util.Date;

public class EventSubSessions {

    public String SESSION;
    public String SUBSESSION;
    public String TITLE;
    public Date BEGIN_DATE_TIME;
    public Date END_DATE_TIME;
    public String LOCATION;
    public String DESCRIPTION;
    public String MOBILE_OPTIONS;
    /**
     * UD_FIELD4 is a boxed Double and can be null, so unboxing it without a check throws.
     */
    public Double UD_FIELD4;
    public String ABSTRACT;
    public String FLOORMAP_NUMBER;
    public String MEETING;

    public String getSession() {
        return SESSION;
    }

    public void setSession(String session) {
        this.SESSION = session;
    }

    public String getSubSession() {
        return SUBSESSION;
    }

    public void setSubSession(String subSession) {
        this.SUBSESSION = subSession;
    }

    public String getTitle() {
        return TITLE;
    }

    public void setTitle(String title) {
        this.TITLE = title;
    }
}
