/*
 * Address record in public fields. Every String starts empty except ADDRESS_1 and ADDRESS_2, which
 * have no initializer and start null.
 */
package com.fenvario.mobile.bean;

public class MoreAddresses {
	
	public String ADDRESS_ID = "", MODULE = "", PRODUCT_CODE = "" , ADDRESS_1, ADDRESS_2, ADDRESS_3 = "", CITY ="", STATE_PROVINCE = "", ZIP ="", COUNTRY ="", LOCATION_NAME = "", CATEGORY = "";
	
	public boolean IsActive;
}
