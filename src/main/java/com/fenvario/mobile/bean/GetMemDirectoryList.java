/*
 * Holds one member directory entry as public string fields for contact, address, status, type and
 * category details, with a fixed serialVersionUID.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;

public class GetMemDirectoryList implements Serializable {
    private static final long serialVersionUID = 1L;

    public String ID,COMPANY,FIRST_NAME,LAST_NAME,ADDRESS_1,ADDRESS_2,CITY,STATE_PROVINCE,COUNTRY,ZIP,WORK_PHONE,EMAIL,STATUS,HOME_PHONE,MEMBER_TYPE,DESIGNATION;
    public String TITLE,FAX,CO_ID,FULL_NAME,MIDDLE_NAME,CATEGORY,CATEGORY_SERVICES,SERVICE_DESCRIPTION;
}
