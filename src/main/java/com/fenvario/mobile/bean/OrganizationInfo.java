/*
 * Serializable organization settings in public fields. Most strings start empty,
 * ANDROID_ACKNOLEDGEMENT starts null, and the two font sizes default to 16 and 14.
 */
package com.fenvario.mobile.bean;

public class OrganizationInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Org_ID, UserId and isDefault are boxed, so they can hold null, and unboxing a null throws
	 * NullPointerException.
	 */
	public Integer Org_ID = 0;
	public String Org_Name = "";
	public String Org_Prefix = "";
	public String Org_Logo = "";
	public String Org_Address = "";
	public String Org_Phone = "";
	public String Org_Fax = "";
	public String Org_Website = "";

	public String WebService_Url = "";
	public String User_Reg_Url = "";
	public String Login_Help_Url = "";
	public String Org_Email = "";
	public String Org_Description = "";
	public String Event_Reg_Url = "";
	
	public String Cancellation_Policy = "";
	public String User_Join_Url = "";
	public String User_Renew_Url = "";
	
	public Boolean isDefault = true;
	public Integer UserId = 0;
	
	public String GoogleSenderProjectID = "";
	
	public int TABLET_FONT_SIZE = 16;
	public int FONT_SIZE = 14;
	
	public String ANDROID_ACKNOLEDGEMENT;
}
