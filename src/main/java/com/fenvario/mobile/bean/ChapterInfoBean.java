/*
 * Serializable record of a chapter, with private fields reached only through a getter and setter
 * pair for each. Getters return whatever the last setter stored: null for strings and 0 for ints
 * until then. No setter validates, trims or links its value to another field.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;

public class ChapterInfoBean implements Serializable {
    /**
     * ROW_NUM, TOTAL_COUNT and SUB_ROW_NUM are ints and default to 0. A caller cannot tell "never
     * set" from "set to 0".
     */
    private int ROW_NUM;
    private int TOTAL_COUNT;
    private int SUB_ROW_NUM;
    /**
     * The String fields from CHAPTER_CODE through DESCRIPTION hold null until set. Their getters
     * do no defaulting, so callers must null-check before using text such as LOGO or WEBSITE.
     */
    private String CHAPTER_CODE;
    private String CHAPTER_NAME;
    private String LOGO;
    private String ADDRESS;
    private String CONTACT_NAME;
    private String CONTACT_PHONE;
    private String CONTACT_EMAIL;
    private String WEBSITE;
    private String DESCRIPTION;

    public int getROW_NUM() {
        return ROW_NUM;
    }

    public void setROW_NUM(int ROW_NUM) {
        this.ROW_NUM = ROW_NUM;
    }

    public int getTOTAL_COUNT() {
        return TOTAL_COUNT;
    }

    public void setTOTAL_COUNT(int TOTAL_COUNT) {
        this.TOTAL_COUNT = TOTAL_COUNT;
    }

    public int getSUB_ROW_NUM() {
        return SUB_ROW_NUM;
    }

    public void setSUB_ROW_NUM(int SUB_ROW_NUM) {
        this.SUB_ROW_NUM = SUB_ROW_NUM;
    }

    /**
     * The setters assign the argument as given, so passing null or an empty string replaces any
     * earlier value.
     */
    public String getCHAPTER_CODE() {
        return CHAPTER_CODE;
    }

    public void setCHAPTER_CODE(String CHAPTER_CODE) {
        this.CHAPTER_CODE = CHAPTER_CODE;
    }

    public String getCHAPTER_NAME() {
        return CHAPTER_NAME;
    }

    public void setCHAPTER_NAME(String CHAPTER_NAME) {
        this.CHAPTER_NAME = CHAPTER_NAME;
    }

    public String getLOGO() {
        return LOGO;
    }

    public void setLOGO(String LOGO) {
        this.LOGO = LOGO;
    }

    public String getADDRESS() {
        return ADDRESS;
    }

    public void setADDRESS(String ADDRESS) {
        this.ADDRESS = ADDRESS;
    }

    public String getCONTACT_NAME() {
        return CONTACT_NAME;
    }

    public void setCONTACT_NAME(String CONTACT_NAME) {
        this.CONTACT_NAME = CONTACT_NAME;
    }

    public String getCONTACT_PHONE() {
        return CONTACT_PHONE;
    }

    public void setCONTACT_PHONE(String CONTACT_PHONE) {
        this.CONTACT_PHONE = CONTACT_PHONE;
    }

    public String getCONTACT_EMAIL() {
        return CONTACT_EMAIL;
    }

    public void setCONTACT_EMAIL(String CONTACT_EMAIL) {
        this.CONTACT_EMAIL = CONTACT_EMAIL;
    }

    public String getWEBSITE() {
        return WEBSITE;
    }

    public void setWEBSITE(String WEBSITE) {
        this.WEBSITE = WEBSITE;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }
}
