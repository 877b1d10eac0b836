/*
 * Serializable tweet record; only text starts empty, while the other strings and created_at start
 * null.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;
import java.util.Date;

public class Twitter implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String text="", name, from_user_name, profile_image_url, id_str, has_user, at_user;
	 public Date created_at;
	 
	 
}
