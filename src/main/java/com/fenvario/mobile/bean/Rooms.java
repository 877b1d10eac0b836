/*
 * Serializable room record; its four Date fields hold mutable references and start null, like the
 * six strings.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;
import java.util.Date;

public class Rooms implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String ROOM_NUMBER, ROOM_LOCATION, UD_FIELD1, UD_FIELD2, UD_FIELD3, FLOORMAP_NUMBER;
	public Date APPOINT_START, APPOINT_END, AVAIL_START, AVAIL_END;

}
