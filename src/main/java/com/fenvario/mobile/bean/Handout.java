/*
 * Holds one handout record: its ID, content, title, type, SESSION_OR_EXB, and three flags that
 * start false.
 */
package com.fenvario.mobile.bean;

public class Handout {
	
	public String HANDOUT_ID;
	public String HANDOUT;
	public String TITLE;
	public String HANDOUT_TYPE;
	public boolean REG_REQUIRED;
	public boolean REG_REQUIRED_SES;
	public boolean ADDL_SECURITY;
	public String SESSION_OR_EXB;

}
