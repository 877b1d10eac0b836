/*
 * Public-field record linking a speaker to a session and sub-session; all fields start null.
 */
package com.fenvario.mobile.bean;

public class EventSubSessionsSpeakerDetails {
    public String SESSION;
    public String SUBSESSION;
    public String SPEAKER_ID;
    public String FULL_NAME;
    public String EMAIL;
    public String PHONE;
    public String MEETING;
 }
