/*
 * Pairs a code string with its text; both start null until assigned.
 */
package com.fenvario.mobile.bean;

public class ResourceMessages {
	public String RESOURCE_CODE;
	public String RESOURCE_TEXT;
}
