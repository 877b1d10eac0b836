/*
 * HELP_ID, HELP_NAME and HELP_URL start empty rather than null, while content and logo start null
 * and IS_ACTIVE starts false.
 */
package com.fenvario.mobile.bean;

/**
 * Public class holding help information
 */
public class GetHelp {

	public String HELP_ID 		= "";
    public String HELP_NAME 	= "";
    public String HELP_URL 		= "";
    public boolean IS_ACTIVE;
    public String HELP_CONTENT;
    public String HELP_LOGO;
   
}
