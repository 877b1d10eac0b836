/*
 * Holds one message record: its key, sent time, subject and body, box and read flags, paging
 * position, and the sender's ID, names, picture and company flag. Every field is private and
 * passes unchanged through a getter and setter. Boolean getters use the get prefix, as in
 * getIS_READ, instead of the usual is prefix. Instances can be written by Java serialization.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;

public class HLMessageInfo implements Serializable{
	
	private String MESSAGE_KEY;
	/**
	 * SENT_ON is a string, so no date parsing or ordering happens here.
	 */
	private String SENT_ON;
	private String SUBJECT;
	private String MESSAGE;
	/**
	 * Both flags start false until they are set.
	 */
	private boolean IS_IN_SENT_BOX;
	private boolean IS_READ;
	/**
	 * ROW_NUM, SUB_ROW_NUM and TOTAL_COUNT are strings, and nothing here converts them to numbers.
	 */
	private String ROW_NUM;
	private String SUB_ROW_NUM;
	private String TOTAL_COUNT;
	
	/**
	 * The sender details are stored on each message record, so every record carries its own copy
	 * of them.
	 */
	private String SENDERID;
	private String FIRST_NAME;
	private String LAST_NAME;
	private String DISPLAY_NAME;
	private String PICTURE;
	/**
	 * Starts false and is read with getIS_COMPANY_RECORD.
	 */
	private boolean IS_COMPANY_RECORD;
	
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

	public String getROW_NUM() {
		return ROW_NUM;
	}

	public void setROW_NUM(String rOW_NUM) {
		ROW_NUM = rOW_NUM;
	}

	public String getMESSAGE_KEY() {
		return MESSAGE_KEY;
	}

	public void setMESSAGE_KEY(String mESSAGE_KEY) {
		MESSAGE_KEY = mESSAGE_KEY;
	}

	public String getSENT_ON() {
		return SENT_ON;
	}

	public void setSENT_ON(String sENT_ON) {
		SENT_ON = sENT_ON;
	}

	public String getSUBJECT() {
		return SUBJECT;
	}

	public void setSUBJECT(String sUBJECT) {
		SUBJECT = sUBJECT;
	}

	public String getMESSAGE() {
		return MESSAGE;
	}

	public void setMESSAGE(String mESSAGE) {
		MESSAGE = mESSAGE;
	}

	public boolean getIS_IN_SENT_BOX() {
		return IS_IN_SENT_BOX;
	}

	public void setIS_IN_SENT_BOX(boolean iS_IN_SENT_BOX) {
		IS_IN_SENT_BOX = iS_IN_SENT_BOX;
	}

	public boolean getIS_READ() {
		return IS_READ;
	}

	public void setIS_READ(boolean iS_READ) {
		IS_READ = iS_READ;
	}
	
	public String getSENDERID() {
		return SENDERID;
	}

	public void setSENDERID(String sENDERID) {
		SENDERID = sENDERID;
	}

	public String getFIRST_NAME() {
		return FIRST_NAME;
	}

	public void setFIRST_NAME(String fIRST_NAME) {
		FIRST_NAME = fIRST_NAME;
	}

	public String getLAST_NAME() {
		return LAST_NAME;
	}

	public void setLAST_NAME(String lAST_NAME) {
		LAST_NAME = lAST_NAME;
	}

	public String getDISPLAY_NAME() {
		return DISPLAY_NAME;
	}

	public void setDISPLAY_NAME(String dISPLAY_NAME) {
		DISPLAY_NAME = dISPLAY_NAME;
	}

	public String getPICTURE() {
		return PICTURE;
	}

	public void setPICTURE(String pICTURE) {
		PICTURE = pICTURE;
	}

	public boolean getIS_COMPANY_RECORD() {
		return IS_COMPANY_RECORD;
	}

	public void setIS_COMPANY_RECORD(boolean iS_COMPANY_RECORD) {
		IS_COMPANY_RECORD = iS_COMPANY_RECORD;
	}

}
