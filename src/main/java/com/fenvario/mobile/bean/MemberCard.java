/*
 * Pairs a card name with an int code. The fields are public, so the getters and setters add no
 * control, and direct writes bypass them.
 */
package com.fenvario.mobile.bean;

public class MemberCard {
	
	public String membCardName;
	public int membCardCode;

	
	public String getMembCardName() {
		return membCardName;
	}
	public int getMembCardCode() {
		return membCardCode;
	}
	
	public void setMembCardCode(int membCardCode) {
		this.membCardCode = membCardCode;
	}
	public void setMembCardName(String membCardName) {
		this.membCardName = membCardName;
	}

}
