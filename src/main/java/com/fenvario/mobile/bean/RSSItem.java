/*
 * One feed item whose five string fields all start empty rather than null.
 */
package com.fenvario.mobile.bean;

public class RSSItem {

	public String title = "";
	public String description = "";
	public String link = "";
	public String pubDate = "";
	public String Content = "";

}
