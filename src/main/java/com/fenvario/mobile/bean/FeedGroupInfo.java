/*
 * Holds one feed group record as plain values: paging position, title, icon, community key, post
 * total and two flags. Each value passes unchanged through its own getter and setter, with no
 * checks or conversion, and the class can be written by Java serialization.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;

public class FeedGroupInfo implements Serializable{
	
	/**
	 * ROW_NUM, TOTAL_COUNT, PAGE_ID and SUB_ROW_NUM are strings, and nothing here parses them, so
	 * they stay null until set.
	 */
	private String ROW_NUM;
	private String TOTAL_COUNT;
	private String PAGE_ID;
	private String SUB_ROW_NUM;
	private String TITLE;
	private String GROUP_ICON;
	private String COMMUNITY_KEY;
	/**
	 * TOTAL_POST starts at 0, and the two flags below start false.
	 */
	private int TOTAL_POST;
	private boolean IS_PUBLIC;
	private boolean ALLOWED;
	
	
	public boolean isALLOWED() {
		return ALLOWED;
	}

	public void setALLOWED(boolean aLLOWED) {
		ALLOWED = aLLOWED;
	}

	public String getROW_NUM() {
		return ROW_NUM;
	}

	public void setROW_NUM(String rOW_NUM) {
		ROW_NUM = rOW_NUM;
	}

	public String getTOTAL_COUNT() {
		return TOTAL_COUNT;
	}

	public void setTOTAL_COUNT(String tOTAL_COUNT) {
		TOTAL_COUNT = tOTAL_COUNT;
	}

	public int getTOTAL_POST() {
		return TOTAL_POST;
	}

	public void setTOTAL_POST(int tOTAL_POST) {
		TOTAL_POST = tOTAL_POST;
	}

	public String getSUB_ROW_NUM() {
		return SUB_ROW_NUM;
	}

	public void setSUB_ROW_NUM(String sUB_ROW_NUM) {
		SUB_ROW_NUM = sUB_ROW_NUM;
	}

	public String getPAGE_ID() {
		return PAGE_ID;
	}

	public void setPAGE_ID(String pAGE_ID) {
		PAGE_ID = pAGE_ID;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getGROUP_ICON() {
		return GROUP_ICON;
	}

	public void setGROUP_ICON(String gROUP_ICON) {
		GROUP_ICON = gROUP_ICON;
	}

	/**
	 * Reads IS_PUBLIC; the matching setter is setPUBLIC.
	 */
	public boolean is_PUBLIC() {
		return IS_PUBLIC;
	}

	public void setPUBLIC(boolean iS_PUBLIC) {
		IS_PUBLIC = iS_PUBLIC;
	}

	public String getCOMMUNITY_KEY() {
		return COMMUNITY_KEY;
	}

	public void setCOMMUNITY_KEY(String cOMMUNITY_KEY) {
		COMMUNITY_KEY = cOMMUNITY_KEY;
	}

}
