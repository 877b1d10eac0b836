/*
 * Serializable event record kept in public fields with no methods; the ten location strings on the
 * first line start empty while the other strings and both Dates start null.
 */
package com.fenvario.mobile.bean;

import java.util.Date;

public class LocEventInfo  implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	
	public String MEETING = "", TITLE="", MEET_SOURCE="", ADDRESS_1="", ADDRESS_2="", ADDRESS_3="", ZIP="", CITY="", STATE_PROVINCE="", COUNTRY="";
	public boolean MY_SESSION_LOGIN;
	
	public Date BEGIN_DATE, END_DATE;
	public String DESCRIPTION, LATITUDE, LONGITUDE, MEET_IMAGE, CATEGORY_ID, MEETING_URL;
	
	public String UD_FIELD1, UD_FIELD2, UD_FIELD3, UD_FIELD4, UD_FIELD5, UD_FIELD6;
	public String UD_FIELD7, UD_FIELD8, UD_FIELD9, UD_FIELD10;
	
	public String EVENT_APP_URL_ANDROID;
	
	/**
	 * Only MAX_REGISTRANTS gets the empty-string initializer; TOTAL_REGISTRANTS and
	 * TOTAL_CANCELATIONS on the same line start null.
	 */
	public String MAX_REGISTRANTS = "", TOTAL_REGISTRANTS, TOTAL_CANCELATIONS;
	
	public String MOBILE_OPTIONS;

}
