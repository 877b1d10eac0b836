/*
 * Serializable media entry made only of strings, RSS_COUNT and IS_ACTIVE included, so no number or
 * flag is parsed here.
 */
package com.fenvario.mobile.bean;

public class SocialDetail implements java.io.Serializable {
	
	private static final long serialVersionUID = 1L;
	public String MEDIA_ID, MEDIA_NAME;
	public String MEDIA_LOGO ;
	public String MEDIA_URL;
	public String RSS_COUNT ;
	public String IS_ACTIVE;
}
