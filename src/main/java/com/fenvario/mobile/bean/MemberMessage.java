/*
 * One message as public fields; its ids are strings, isRead starts false, and every other field
 * starts null.
 */
package com.fenvario.mobile.bean;

import java.util.Date;

public class MemberMessage {
	public String MESSAGE_ID;
	public String MEETING;
	public String MEMBER_ID;
	public String ALERT_TYPE;
	public Date SENT_DATE;
	public String MESSAGE_TITLE;
	public String MESSAGE_TEXT;
	public boolean isRead;
	public Date LAST_UPDATED;
}
