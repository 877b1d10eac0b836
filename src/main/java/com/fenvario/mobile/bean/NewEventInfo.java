/*
 * Serializable event record in public fields with no initializers, so its strings and Dates start
 * null, booleans false and numbers 0.
 */
package com.fenvario.mobile.bean;

import java.util.Date;

public class NewEventInfo  implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	
	public String TITLE, ADDRESS_1, ADDRESS_2, ADDRESS_3, CITY, STATE_PROVINCE, COUNTRY , DESCRIPTION, WEBSITE, EVENT_APP_URL_ANDROID, EMAIL, PHONE;
	public boolean MY_SESSION_LOGIN;

	
	public String POST_ID, FULL_BANNER_PORT, FULL_BANNER_LAND, MEET_LOGO, MEETING_CODE, MEETING_URL, MEET_TYPE, SORT_EXBS, EVALUATION_URL, EVENT_EVAL_URL, ZIP;
	public Date REG_DATE;
	public Date BEGIN_DATE, END_DATE;
	public String LATITUDE, LONGITUDE, MEET_IMAGE;
	public boolean FEED_PAGE_ALLOWED, IS_PAST, FEATURED_EVENT, IS_REG;
	/**
	 * Unlike the all-String UD_FIELD set in LocEventInfo, 1 to 5 are text, 6 to 8 booleans and 9
	 * and 10 doubles here.
	 */
	public String UD_FIELD1, UD_FIELD2, UD_FIELD3, UD_FIELD4, UD_FIELD5; 
	public boolean UD_FIELD6, UD_FIELD7, UD_FIELD8; 
	public double UD_FIELD9, UD_FIELD10;
	
	public boolean POLL_COMPLETED;
	public String  FEED_PAGE_ID;
	
	public int POLL_SURVEY_ID;
}
