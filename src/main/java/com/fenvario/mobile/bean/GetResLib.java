/*
 * Holds one resource record with its remote and local locations, type, size, update time and state
 * flags.
 */
package com.fenvario.mobile.bean;

import java.io.File;
import java.util.Date;

public class GetResLib {
	
	/**
	 * Only RESOURCE_URL takes the empty-string initializer on this line, so RESOURCE_ID starts
	 * null.
	 */
	public String RESOURCE_ID,RESOURCE_URL ="";
	public String TITLE ="";
	public String DESCRIPTION ="";
	public String RESOURCE_TIED_TO ="";
	public String RESOURCE_TYPE ="";
	public Date LAST_UPDATED;
	public String FILE_SIZE;
	public boolean IS_LOCKED;
	public File RESOURCE_PATH;
	public boolean ISNEW;
	public boolean TO_DELETE;
	public boolean DOWNLOADED;
	public String LOCAL_FILE_PATH;
	public String THUMBNAIL ="";

}
