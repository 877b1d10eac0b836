/*
 * Holds one floor map hotspot in public, unchecked fields: its IDs and codes, title, colour code,
 * type, status and four int edges.
 */
package com.fenvario.mobile.bean;

public class FloorMapCoordinateItem {

	public  String IMAGE_MAP_ID;
	public  String MAPPING_CODE;
	public  String HOTSPOT_TITLE;
	public 	String COLOR_CODE;
	public  int TOP;
	public  int LEFT; 
	public  int RIGHT;
	public  int BOTTOM;
	public  String TYPE;
	public  String HOTSPOT_ID;
	public  int Status;
	
}
