/*
 * Holds seven public String fields, all null until set, with no methods.
 */
package com.fenvario.mobile.bean;

public class UserQrCodes {
    public String SCANNER_ID;
    public String QR_TEXT;
    public String UD_FIELD1;
    public String ITEM_CODE;
    public String GMT_DATE;
    public String SUB_CODE;
    public String Module;
}
