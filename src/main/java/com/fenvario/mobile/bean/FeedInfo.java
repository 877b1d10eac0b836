/*
 * Holds one feed post as plain values: its identity and type, text, attachment details, timing,
 * counts, author details, paging position and a like flag. Every field is private and passes
 * unchanged through its getter and setter. No value is parsed, checked or derived from another,
 * and a whole post can be written by Java serialization.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;

public class FeedInfo implements Serializable{
	
	private String POST_ID;
	private String POST_TYPE;
	private String MESSAGE;
	private String CAPTION;
	/**
	 * Its accessors are getATTACHEMNT and setATTACHEMNT, matching this field name exactly, so code
	 * looking for another spelling will not find them.
	 */
	private String ATTACHEMNT;
	private String ATTACHMENT_TYPE;
	private String IMAGE_THUMBNAIL_PATH;
	private String TITLE;
	/**
	 * CREATED_ON and LAST_UPDATED are strings, so whatever date format is set is kept as given,
	 * and nothing here compares or parses them.
	 */
	private String CREATED_ON;
	/**
	 * TOTAL_COMMENTS and TOTAL_LIKES start at 0, and their setters accept any int, negative values
	 * included.
	 */
	private int TOTAL_COMMENTS;
	private int TOTAL_LIKES;
	private String LAST_UPDATED;
	private String USER_ID;
	private String USER_NAME;
	/**
	 * IS_ALLOWED is held as a string, unlike the boolean IS_LIKED, so its getter and setter pass
	 * text rather than a flag.
	 */
	private String IS_ALLOWED;
	/**
	 * Paging values are strings that start null; nothing here turns them into numbers.
	 */
	private String ROW_NUM;
	private String TOTAL_COUNT;
	private String SUB_ROW_NUM;
	private String FEED_PAGE_ID;
	private String COMPANY;
	private String USER_PICTURE;
	/**
	 * IS_LIKED starts false and is read with isIS_LIKED.
	 */
	private boolean IS_LIKED;
	/**
	 * ATTACHMENT_SIZE is a string, so no unit or number is derived from it here.
	 */
	private String ATTACHMENT_SIZE;
	
	public String getPOST_ID() {
		return POST_ID;
	}

	public void setPOST_ID(String pOST_ID) {
		POST_ID = pOST_ID;
	}

	public String getPOST_TYPE() {
		return POST_TYPE;
	}

	public void setPOST_TYPE(String pOST_TYPE) {
		POST_TYPE = pOST_TYPE;
	}

	public String getMESSAGE() {
		return MESSAGE;
	}

	public void setMESSAGE(String mESSAGE) {
		MESSAGE = mESSAGE;
	}

	public String getCAPTION() {
		return CAPTION;
	}

	public void setCAPTION(String cAPTION) {
		CAPTION = cAPTION;
	}

	public String getATTACHEMNT() {
		return ATTACHEMNT;
	}

	public void setATTACHEMNT(String aTTACHEMNT) {
		ATTACHEMNT = aTTACHEMNT;
	}
	
	public String getATTACHMENT_TYPE() {
		return ATTACHMENT_TYPE;
	}

	public void setATTACHMENT_TYPE(String aTTACHMENT_TYPE) {
		ATTACHMENT_TYPE = aTTACHMENT_TYPE;
	}

	public String getIMAGE_THUMBNAIL_PATH() {
		return IMAGE_THUMBNAIL_PATH;
	}

	public void setIMAGE_THUMBNAIL_PATH(String iMAGE_THUMBNAIL_PATH) {
		IMAGE_THUMBNAIL_PATH = iMAGE_THUMBNAIL_PATH;
	}

	public String getCREATED_ON() {
		return CREATED_ON;
	}

	public void setCREATED_ON(String cREATED_ON) {
		CREATED_ON = cREATED_ON;
	}

	public int getTOTAL_COMMENTS() {
		return TOTAL_COMMENTS;
	}

	public void setTOTAL_COMMENTS(int tOTAL_COMMENTS) {
		TOTAL_COMMENTS = tOTAL_COMMENTS;
	}

	public int getTOTAL_LIKES() {
		return TOTAL_LIKES;
	}

	public void setTOTAL_LIKES(int tOTAL_LIKES) {
		TOTAL_LIKES = tOTAL_LIKES;
	}

	public String getLAST_UPDATED() {
		return LAST_UPDATED;
	}

	public void setLAST_UPDATED(String lAST_UPDATED) {
		LAST_UPDATED = lAST_UPDATED;
	}

	public String getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(String uSER_ID) {
		USER_ID = uSER_ID;
	}

	public String getUSER_NAME() {
		return USER_NAME;
	}

	public void setUSER_NAME(String uSER_NAME) {
		USER_NAME = uSER_NAME;
	}

	public String getIS_ALLOWED() {
		return IS_ALLOWED;
	}

	public void setIS_ALLOWED(String iS_ALLOWED) {
		IS_ALLOWED = iS_ALLOWED;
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

	public String getSUB_ROW_NUM() {
		return SUB_ROW_NUM;
	}

	public void setSUB_ROW_NUM(String sUB_ROW_NUM) {
		SUB_ROW_NUM = sUB_ROW_NUM;
	}

	public String getFEED_PAGE_ID() {
		return FEED_PAGE_ID;
	}

	public void setFEED_PAGE_ID(String fEED_PAGE_ID) {
		FEED_PAGE_ID = fEED_PAGE_ID;
	}

	public String getUSER_PICTURE() {
		return USER_PICTURE;
	}

	public void setUSER_PICTURE(String uSER_PICTURE) {
		USER_PICTURE = uSER_PICTURE;
	}

	public boolean isIS_LIKED() {
		return IS_LIKED;
	}

	public void setIS_LIKED(boolean iS_LIKED) {
		IS_LIKED = iS_LIKED;
	}

	public String getATTACHMENT_SIZE() {
		return ATTACHMENT_SIZE;
	}

	public void setATTACHMENT_SIZE(String aTTACHMENT_SIZE) {
		ATTACHMENT_SIZE = aTTACHMENT_SIZE;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getCOMPANY() {
		return COMPANY;
	}

	public void setCOMPANY(String cOMPANY) {
		COMPANY = cOMPANY;
	}
	
}
