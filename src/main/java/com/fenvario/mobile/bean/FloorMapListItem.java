/*
 * Holds one floor map list entry in public string fields, with a fixed serialVersionUID for Java
 * serialization.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;

public class FloorMapListItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String IMAGE_MAP_ID;
	public String MAP_TITLE;
	public String IMAGE_PATH;
	public String DESCRIPTION;
	public String ITEM_TYPE;
	public String ITEM_CODE;
	
}
