/*
 * Contact entry with public fields. The one-argument constructor sets only CONNECT_NAME, leaving
 * ID and PICTURE empty and Status and REQUEST_DATE null.
 */
package com.fenvario.mobile.bean;

import java.util.Date;

public class ContactItem {

    public String ID = "";
    public String CONNECT_NAME = "";
    public String PICTURE = "";
    public String Status;
    public Date REQUEST_DATE;

    public ContactItem() {
    }

    public ContactItem(String Name) {
        this.CONNECT_NAME = Name;
    }
}
