/*
 * Holds one feed post as private fields, each exposed only through a get/set pair, with is/set for
 * the two booleans. The accessors do no checks and no conversion, and nothing is derived. Counts
 * are primitive ints and flags are primitive booleans, so they start at 0 and false; every String
 * starts null. Timestamps and the status are raw text, so parsing them is left to callers.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;

public class NewsFeedInfo implements Serializable {
	
	/**
	 * ROW_NUM, TOTAL_COUNT and SUB_ROW_NUM start at 0, so a value that was never set can't be told
	 * apart from an explicit 0.
	 */
	private int ROW_NUM;
	private int TOTAL_COUNT;

	private int SUB_ROW_NUM;
	private String POST_ID;
	private String POST_TYPE;
	private String TITLE;
	
	private String SHORT_DESCRIPTION;
	/**
	 * ATTACHEMNT, ATTACHMENT_SIZE, ATTACHMENT_TYPE, ATTACHMENT_TITLE and ATTACHMENT_URL are
	 * separate strings; setting one never fills in the others.
	 */
	private String ATTACHEMNT;
	private String ATTACHMENT_SIZE;
	private String ATTACHMENT_TYPE;
	private String IMAGE_THUMBNAIL_PATH;
	
	/**
	 * These totals are stored values, not computed ones. Nothing here changes TOTAL_LIKES when
	 * IS_LIKED flips, so keeping the count and the flag consistent is up to the caller.
	 */
	private int TOTAL_COMMENTS;
	private int TOTAL_LIKES;
	private int TOTAL_VIEWS;
	
	private String CHAPTER_NAME;
	private String CHAPTER_LOGO;
	
	/**
	 * IS_LIKED and IS_BOOKMARKED are read through isIS_LIKED and isIS_BOOKMARKED. JavaBeans
	 * introspection derives the property name from those accessors, so renaming one renames the
	 * property.
	 */
	private boolean IS_LIKED;
	
	
	private boolean IS_BOOKMARKED;
	/**
	 * TAGS is a single String; this class does not split or check any structure inside it.
	 */
	private String TAGS;
	private String ATTACHMENT_TITLE;
	
	/**
	 * LAST_UPDATED and CREATED_ON are text, so sorting them compares characters; that matches time
	 * order only when every value shares one fixed-width, most-significant-first layout.
	 */
	private String LAST_UPDATED;
	private String ATTACHMENT_URL;
	
	private String CAPTION;
	private String LINK_URL;
	
	private String STATUS;
	private String CHAPTER_CODE;
	private String CREATED_ON;
	

	public int getROW_NUM() {
		return ROW_NUM;
	}
	public void setROW_NUM(int ROW_NUM) {
		this.ROW_NUM = ROW_NUM;
	}
	public int getTOTAL_COUNT() {
		return TOTAL_COUNT;
	}
	public void setTOTAL_COUNT(int TOTAL_COUNT) {
		this.TOTAL_COUNT = TOTAL_COUNT;
	}
	public int getSUB_ROW_NUM() {
		return SUB_ROW_NUM;
	}
	public void setSUB_ROW_NUM(int SUB_ROW_NUM) {
		this.SUB_ROW_NUM = SUB_ROW_NUM;
	}
	public String getPOST_ID() {
		return POST_ID;
	}
	public void setPOST_ID(String POST_ID) {
		this.POST_ID = POST_ID;
	}
	public String getPOST_TYPE() {
		return POST_TYPE;
	}
	public void setPOST_TYPE(String POST_TYPE) {
		this.POST_TYPE = POST_TYPE;
	}
	public String getTITLE() {
		return TITLE;
	}
	public void setTITLE(String TITLE) {
		this.TITLE = TITLE;
	}
	public String getSHORT_DESCRIPTION() {
		return SHORT_DESCRIPTION;
	}
	public void setSHORT_DESCRIPTION(String SHORT_DESCRIPTION) {
		this.SHORT_DESCRIPTION = SHORT_DESCRIPTION;
	}
	public String getATTACHEMNT() {
		return ATTACHEMNT;
	}
	public void setATTACHEMNT(String ATTACHEMNT) {
		this.ATTACHEMNT = ATTACHEMNT;
	}
	public String getATTACHMENT_SIZE() {
		return ATTACHMENT_SIZE;
	}
	public void setATTACHMENT_SIZE(String ATTACHMENT_SIZE) {
		this.ATTACHMENT_SIZE = ATTACHMENT_SIZE;
	}
	public String getATTACHMENT_TYPE() {
		return ATTACHMENT_TYPE;
	}
	public void setATTACHMENT_TYPE(String ATTACHMENT_TYPE) {
		this.ATTACHMENT_TYPE = ATTACHMENT_TYPE;
	}
	public String getIMAGE_THUMBNAIL_PATH() {
		return IMAGE_THUMBNAIL_PATH;
	}
	public void setIMAGE_THUMBNAIL_PATH(String IMAGE_THUMBNAIL_PATH) {
		this.IMAGE_THUMBNAIL_PATH = IMAGE_THUMBNAIL_PATH;
	}

	public int getTOTAL_COMMENTS() {
		return TOTAL_COMMENTS;
	}
	public void setTOTAL_COMMENTS(int TOTAL_COMMENTS) {
		this.TOTAL_COMMENTS = TOTAL_COMMENTS;
	}
	public int getTOTAL_LIKES() {
		return TOTAL_LIKES;
	}
	public void setTOTAL_LIKES(int TOTAL_LIKES) {
		this.TOTAL_LIKES = TOTAL_LIKES;
	}
	public int getTOTAL_VIEWS() {
		return TOTAL_VIEWS;
	}
	public void setTOTAL_VIEWS(int TOTAL_VIEWS) {
		this.TOTAL_VIEWS = TOTAL_VIEWS;
	}
	public String getCHAPTER_NAME() {
		return CHAPTER_NAME;
	}
	public void setCHAPTER_NAME(String CHAPTER_NAME) {
		this.CHAPTER_NAME = CHAPTER_NAME;
	}
	public String getCHAPTER_LOGO() {
		return CHAPTER_LOGO;
	}
	public void setCHAPTER_LOGO(String CHAPTER_LOGO) {
		this.CHAPTER_LOGO = CHAPTER_LOGO;
	}
	public boolean isIS_LIKED() {
		return IS_LIKED;
	}
	public void setIS_LIKED(boolean IS_LIKED) {
		this.IS_LIKED = IS_LIKED;
	}
	public boolean isIS_BOOKMARKED() {
		return IS_BOOKMARKED;
	}
	public void setIS_BOOKMARKED(boolean IS_BOOKMARKED) {
		this.IS_BOOKMARKED = IS_BOOKMARKED;
	}
	public String getTAGS() {
		return TAGS;
	}
	public void setTAGS(String TAGS) {
		this.TAGS = TAGS;
	}
	public String getATTACHMENT_TITLE() {
		return ATTACHMENT_TITLE;
	}
	public void setATTACHMENT_TITLE(String ATTACHMENT_TITLE) {
		this.ATTACHMENT_TITLE = ATTACHMENT_TITLE;
	}
	public String getLAST_UPDATED() {
		return LAST_UPDATED;
	}
	public void setLAST_UPDATED(String LAST_UPDATED) {
		this.LAST_UPDATED = LAST_UPDATED;
	}
	public String getATTACHMENT_URL() {
		return ATTACHMENT_URL;
	}
	public void setATTACHMENT_URL(String ATTACHMENT_URL) {
		this.ATTACHMENT_URL = ATTACHMENT_URL;
	}
	
	public String getCREATED_ON() {
		return CREATED_ON;
	}
	public void setCREATED_ON(String CREATED_ON) {
		this.CREATED_ON = CREATED_ON;
	}
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String STATUS) {
		this.STATUS = STATUS;
	}
	public String getCHAPTER_CODE() {
		return CHAPTER_CODE;
	}
	public void setCHAPTER_CODE(String CHAPTER_CODE) {
		this.CHAPTER_CODE = CHAPTER_CODE;
	}
	public String getCAPTION() {
		return CAPTION;
	}
	public void setCAPTION(String CAPTION) {
		this.CAPTION = CAPTION;
	}
	public String getLINK_URL() {
		return LINK_URL;
	}
	public void setLINK_URL(String LINK_URL) {
		this.LINK_URL = LINK_URL;
	}	

}
