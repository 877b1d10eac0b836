/*
 * Public-field exhibitor record with no methods. Status starts at 0, CATEGORY and Notes start
 * empty and isEncrypted is false.
 */
package com.fenvario.mobile.bean;

public class ExhibitorsList {

    /**
     * EXB_ID and the contact, address and social strings start null, so callers must null-check
     * them before string operations.
     */
    public String EXB_ID;
    public int Status = 0;
    public String COMPANY;
    public String FACEBOOK;
    public String TWITTER;
    public String LINKEDIN;
    public String FULLADDRESS_1;
    public String FULLADDRESS_2;
    public String LOGO;
    public String FAX;
    public String EMAIL;
    public String WEBSITE;
    public String WORK_PHONE;
    public String CATEGORY = "";
    public String BOOTH_NUMBER;
    public String Notes = "";
    public boolean isEncrypted = false;
    public String SOURCE;
    public String FLOORPLAN_NUMBER;
    public String DESCRIPTION;
    public String CONTACT_EMAIL;
    public String CONTACT_PERSON;
}
