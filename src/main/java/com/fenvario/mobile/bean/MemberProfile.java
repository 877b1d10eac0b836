/*
 * Holds an id, a name and an int image value for one entry. Both ints start at 0 and the name
 * starts null. The fields are public, so they can be changed directly as well as through the
 * accessors.
 */
package com.fenvario.mobile.bean;

public class MemberProfile {
	
	public int fieldID,fieldImage;
	public String fieldName;
	
	public String getFieldName() {
		return fieldName;
	}
	public int getFieldImage() {
		return fieldImage;
	}
	public int getFieldID() {
		return fieldID;
	}
	
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public void setFieldImage(int fieldImage) {
		this.fieldImage = fieldImage;
	}
	
	public void setFieldID(int fieldID) {
		this.fieldID = fieldID;
	}

}
