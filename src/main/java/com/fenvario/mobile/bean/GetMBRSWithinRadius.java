/*
 * Holds one located entry in public fields: contact and address strings, category, latitude and
 * longitude as strings, and DISTANCE as a double.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;

public class GetMBRSWithinRadius implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String DISPLAY_PIN;
	public int CATEGORY_NO;
	public String LATITUDE,LONGITUDE;
	public String ID,COMPANY,FIRST_NAME,LAST_NAME,ADDRESS_1,ADDRESS_2,CITY,STATE_PROVINCE,COUNTRY,ZIP,WORK_PHONE,EMAIL,FAX,FULL_NAME;
	public String WEBSITE,CATEGORY;
	public double DISTANCE;

}
