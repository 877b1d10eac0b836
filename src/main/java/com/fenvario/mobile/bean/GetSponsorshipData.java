/*
 * Holds one sponsor image record in public fields: image and tablet image paths and types,
 * description, link, order and display flags.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;

public class GetSponsorshipData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String IMAGE_ID;
	public String IMAGE_NAME;
	public String IMAGE_PATH;
	public String IMAGE_TYPE;
	public String IMAGE_TABLET_PATH;
	public String TABLET_IMAGE_TYPE;
	public String IMAGE_DESCRIPTION;
	/**
	 * IMAGE_LINK alone starts as an empty string; the other strings start null, and every flag
	 * starts false.
	 */
	public String IMAGE_LINK="";
	public boolean IMAGE_ENABLED;
	public boolean LOCATOR_ENABLED;
	public boolean IS_FIXED;
	public boolean IS_NATIVE;
	public boolean OVERRIDEN;
	public String TYPE;
	public String IMAGE_ORDER;
	
	
}
