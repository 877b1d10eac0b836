/*
 * Holds one news item in public fields that are set and read directly. Security starts at 0, and
 * the fixed serialVersionUID pins the serialized class version.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;
import java.util.Date;

public class FetchNews implements Serializable{

private static final long serialVersionUID = 1L;
	
	public String NewsID;
	public String Title;
	public String List_Desc;
	public String Author;
	public Date 	StartDate;
	public Date   EndDate;
	public String 	Article;
	public String 	RelatedNewsIDs;
	public String ImagePath;
	public String VideoPath;
	public int Security=0;
	public String  TINY_URL;
	
}
