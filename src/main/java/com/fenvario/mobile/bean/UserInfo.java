/*
 * A serializable holder of public fields for one person or company record: name, contact and
 * address details, membership status and dates, display and suppression flags, map coordinates and
 * list text. It has no methods, so callers read and write the fields directly. Only ID, LAST_NAME
 * and SECURITY have explicit initial values; every other String and Date field starts as null,
 * numbers start at zero and booleans at false.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;
import java.util.Date;

public class UserInfo implements Serializable  {
    /**
     * Java serialization compares this value when reading an object back; a stream written under a
     * different value fails with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    public int CONNECT_ID;
    /**
     * Starts as an empty string rather than null, unlike most String fields here.
     */
    public String ID = "";
    public String QR_TEXT;
    /**
     * Also starts empty rather than null, so a new record has a non-null last name.
     */
    public String LAST_NAME = "";
    public String FIRST_NAME;
    public String MIDDLE_NAME;
    public String TITLE;
    public String CO_ID;
    public String COMPANY;
    public String COUNTRY;
    public String ADDRESS_1;
    public String ADDRESS_2;
    public String ADDRESS_3;
    public String CITY;
    public String STATE_PROVINCE;
    public String ZIP;
    public String HOME_PHONE;
    public String CONTACT_PHONE;
    public String WORK_PHONE;
    public String FAX;
    public String EMAIL;
    public String WEBSITE;
    public String PRIMARY_SPEC;
    public String MEMBER_CODE;
    public boolean IS_ENCRYPTED;
    public String USERID;
    public String LOGIN_USER_ID;
    public String ENID;
    /**
     * Set to 0 explicitly, the same value the field would get by default.
     */
    public int SECURITY = 0;
    public String SENDERID;

    public boolean SUPPRESS_ADDRESS1;
    public boolean SUPPRESS_ADDRESS2;
    public boolean SUPPRESS_ADDRESS3;
    public boolean SUPPRESS_HOME_PHONE;
    public boolean SUPPRESS_WORK_PHONE;
    public double DISTANCE;
    public boolean IS_COMPANY_RECORD;

    public String STATUS;
    public String STATUS_DESC;
    /**
     * Date fields are Serializable, so they travel with the record; they stay null until assigned.
     */
    public Date PAID_THRU;
    public Date JOIN_DATE;
    public String JOIN_URL;
    public String RENEW_URL;
    public boolean DISPLAY_JOIN;
    public boolean DISPLAY_RENEW;
    public String DISPLAY_PIN;

    public boolean DISPLAY_MBRCARD;
    public boolean DISPLAY_MBRCARD2;
    public boolean DISPLAY_MBRCARD3;
    public boolean DISPLAY_MBRCARD4;
    public boolean DISPLAY_MBRCARD5;

    public String REQUEST_STATUS;
    public String SPECIALTY_DESCRIPTION;
    public String PRIM_WORK_SETTING;
    public String PRIM_WORK_SETTING_OTHER;
    public String PRIM_WORK_SETTING_DESC;
    public String CHAPTER;

    public boolean CDO_NOT_DISTURB;

    public Date LAST_UPDATED;

    /**
     * Both default to 0.0 when never set, so an unset position reads the same as the point at zero
     * latitude and longitude.
     */
    public double LATITUDE;
    public double LONGITUDE;

    //Connect
    public boolean IS_STAFF;
    public String FULL_NAME;
    public String CATEGORY;
    public int CATEGORY_NO;
    public int CONNECT_ICON_COLOR;
    public String FRIEND_REQUEST_RECORD_KEY;
    public boolean IS_MYCONTACT;

    //Event
    public String LIST_LINE_2;
    public String LIST_LINE_3;
    public String MAP_PINS;

    //CDO
    public String cCONNECT_NAME;
    public String cPICTURE;
    public String cUD_FIELD1;
    public String cPROFILE_DESCRIPTION;
    public String cINTERESTS;
    public String cLINKEDIN_ID;
    public boolean cSUPPRESS_EMAIL;
    public boolean cCONNECT_THRO_REQUEST;

    public String DESIGNATION;

    public boolean cOPT_OUT;

    public String ROW_NUM;
    public String SUB_ROW_NUM;

    /**
     * Sent date and total count are kept as text, not as Date or int, so any parsing is left to
     * the reader.
     */
    public String SENT_DATE;
    public String TOTAL_COUNT;
    public String MESSAGE;
    public String MEMBER_TYPE;

}
