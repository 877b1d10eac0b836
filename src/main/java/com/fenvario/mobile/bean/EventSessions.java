/*
 * Serializable public-field record of one session, covering pricing, times, evaluation and poll
 * state, registration flags and ten badge switches. The fixed serialVersionUID keeps the stream
 * identifier from being recomputed when fields change.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;
import java.util.Date;

public class EventSessions implements Serializable {

    private static final long serialVersionUID = 1L;
    public String SOURCE;
    /**
     * QUANTITY and UNIT_PRICE are doubles, so totals computed from them carry floating-point
     * rounding; for example, 3 × 0.1 gives 0.30000000000000004.
     */
    public double QUANTITY;
    public String LOCATION;
    public double UNIT_PRICE;
    public String TITLE = "";
    public Date BEGIN_DATE_TIME;
    public Date END_DATE_TIME;
    public String DESCRIPTION;
    public String SESSION;
    public boolean IS_DEFAULT;
    public String FLOORPLAN_NUMBER;
    public String UD_FIELD1;
    public String EVALUATION_URL;
    public int SESSION_EVALUATION;
    public boolean EVALUATION_COMPLETED;
    public boolean EVALUATION_ENABLED;
    public String POLL_URL;
    public int POLL_SURVEY_ID;
    public boolean POLL_COMPLETED;
    public boolean HANDOUT_ICON;
    public boolean COMPLIMENTARY;
    public boolean CONFIGURABLE;
    public boolean MERGETO_SESSION;
    public boolean isInMySession;
    /**
     * Notes, TITLE, EXT_REG_ID, ROOM_NUMBER and ABSTRACT start empty; the remaining strings start
     * null.
     */
    public String Notes = "";
    public boolean isEncrypted = false;

    public String EXT_REG_ID = "";
    public String ROOM_NUMBER = "";
    public boolean CREATOR = false;
    public boolean REG_REQUIRED = false;
    public boolean REG_REQUIRED_SES = false;
    public boolean isLocalyCreated;
    public String ABSTRACT ="";
    /**
     * The ten badge flags all start false and are separate fields, so code handling them reads
     * each by name.
     */
    public boolean BADGE1;
    public boolean BADGE2;
    public boolean BADGE3;
    public boolean BADGE4;
    public boolean BADGE5;
    public boolean BADGE6;
    public boolean BADGE7;
    public boolean BADGE8;
    public boolean BADGE9;
    public boolean BADGE10;
}
