/*
 * Carries one captured lead as public String fields that each start empty, so they read as empty
 * rather than null unless code assigns null.
 */
package com.fenvario.mobile.bean;

public class LeadRetrieval {

	
	public String QR_ID = "";
	public String CO_ID = "";
	public String ID = "";
	public String FULL_NAME = "";
	public String COMPANY = "";
	public String FULL_ADDRESS = "";
	public String EMAIL = "";
	public String WORK_PHONE = "";
	public String NOTES = "";
	public String RECEIVER_NAME = "";
}
