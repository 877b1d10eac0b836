/*
 * Serializable news item kept in public fields. The Date fields hold references to mutable
 * objects, so changing a shared Date elsewhere also changes it here.
 */
package com.fenvario.mobile.bean;

import java.util.Date;

public class LocalFetchNews  implements java.io.Serializable {
	
	private static final long serialVersionUID = 1L;
	public String NewsID;
	public String LocalCode;
	public String Title;
	public String Author;
	public Date StartDate;
	public Date EndDate;
	public Date LastUpdateDate;
	public String Article;
	public boolean IsPublished;
	public String VideoPath;
	public Date CreatedDate;
	public String List_Desc;
}
