/*
 * Public-field record whose int ids start at 0 and whose two flags start false until assigned.
 */
package com.fenvario.mobile.bean;

import java.util.Date;

public class ManageUserRes {
	public int RESOURCE_ID;
	public int ITEM_ID;
	public int MEMBER_ID;
	public boolean DOWNLOADED;
	public boolean FAVOURITE;
	public Date LAST_UPDATED;
}
