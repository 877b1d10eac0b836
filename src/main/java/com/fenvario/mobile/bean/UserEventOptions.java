/*
 * Four role flags start false, and the constructor sets ID to empty, so it reads as empty, not
 * null, until reassigned.
 */
package com.fenvario.mobile.bean;

public class UserEventOptions  {
	
	public String ID; 
	public boolean STAFF;
	public boolean SPEAKER;
	public boolean EXHIBITOR;
	public boolean ATTENDEE;
	
	public UserEventOptions(){
		ID = "";
	}

}
