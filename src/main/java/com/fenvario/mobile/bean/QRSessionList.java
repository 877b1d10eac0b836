/*
 * Serializable session entry in public fields; both Dates start null, and COMPLIMENTARY and
 * IS_SCANED start false until assigned.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;
import java.util.Date;

public class QRSessionList implements Serializable {
	
	private static final long serialVersionUID = 1L;
		
	public String NAME, QR_CODE, QR_TYPE;
	public String LOCATION , FLOORMAP_NUMBER;
	public String SUB_CODE ;
	public Date BEGIN_DATE_TIME;
	public String ICON_PATH;
	public Date END_DATE_TIME ;
	public boolean COMPLIMENTARY;
	public boolean IS_SCANED;

}
