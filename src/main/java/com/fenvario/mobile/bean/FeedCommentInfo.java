/*
 * Serializable record of one feed post or comment, with private fields reached only through
 * getters and setters. Most values, including row numbers, counts and timestamps, are kept as
 * strings, while IS_LIKED, TOTAL_LIKES and TOTAL_COMMENTS are primitives. Strings stay null until
 * set, the two counts start at 0 and IS_LIKED starts false. No setter validates a value or updates
 * another field, so keeping the like flag and counts consistent is up to the caller.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;

public class FeedCommentInfo implements Serializable {
    private String POST_ID;
    private String POST_TYPE;
    private String CAPTION;
    private String ATTACHEMNT;
    private String ATTACHMENT_TYPE;
    private String ATTACHMENT_SIZE;
    private String IMAGE_THUMBNAIL_PATH;
    /**
     * LAST_UPDATED and CREATED_ON are stored as plain strings with no parsing, so their format is
     * whatever the setter received. Comparing them as text orders correctly only when the format
     * is fixed-width with the most significant part first.
     */
    private String LAST_UPDATED;
    private String USER_ID;
    private String USER_NAME;
    /**
     * ROW_NUM, TOTAL_COUNT and SUB_ROW_NUM are strings here, unlike the ints of the same names in
     * ChapterInfoBean. Numeric comparison needs parsing, since as text "10" sorts before "9".
     */
    private String ROW_NUM;
    private String TOTAL_COUNT;
    private String SUB_ROW_NUM;
    private String FEED_PAGE_ID;
    private String USER_PICTURE;
    /**
     * MAIN_POST_ID and PARENT_POST_ID are stored independently of POST_ID. Nothing here checks
     * that they differ from it or from each other.
     */
    private String MAIN_POST_ID;
    private String PARENT_POST_ID;
    private String STATUS;
    private String MESSAGE;
    /**
     * IS_LIKED and TOTAL_LIKES are set independently, so recording a new like needs both setters.
     * For example, false with 4 likes becomes true with 5 only after setIS_LIKED(true) and
     * setTOTAL_LIKES(5).
     */
    private boolean IS_LIKED;
    private int TOTAL_LIKES;
    /**
     * TOTAL_COMMENTS has no bound check, so a negative or stale count is stored as given.
     */
    private int TOTAL_COMMENTS;
    private String CREATED_ON;
    private String COMPANY;
    private String TITLE;

    /**
     * Getters return the stored reference and setters overwrite it with no checks, so null can be
     * set and read back for any string field.
     */
    public String getPOST_ID() {
        return POST_ID;
    }

    public void setPOST_ID(String POST_ID) {
        this.POST_ID = POST_ID;
    }

    public String getPOST_TYPE() {
        return POST_TYPE;
    }

    public void setPOST_TYPE(String POST_TYPE) {
        this.POST_TYPE = POST_TYPE;
    }

    public String getCAPTION() {
        return CAPTION;
    }

    public void setCAPTION(String CAPTION) {
        this.CAPTION = CAPTION;
    }

    public String getATTACHEMNT() {
        return ATTACHEMNT;
    }

    public void setATTACHEMNT(String ATTACHEMNT) {
        this.ATTACHEMNT = ATTACHEMNT;
    }

    public String getATTACHMENT_TYPE() {
        return ATTACHMENT_TYPE;
    }

    public void setATTACHMENT_TYPE(String ATTACHMENT_TYPE) {
        this.ATTACHMENT_TYPE = ATTACHMENT_TYPE;
    }

    public String getIMAGE_THUMBNAIL_PATH() {
        return IMAGE_THUMBNAIL_PATH;
    }

    public void setIMAGE_THUMBNAIL_PATH(String IMAGE_THUMBNAIL_PATH) {
        this.IMAGE_THUMBNAIL_PATH = IMAGE_THUMBNAIL_PATH;
    }

    public String getLAST_UPDATED() {
        return LAST_UPDATED;
    }

    public void setLAST_UPDATED(String LAST_UPDATED) {
        this.LAST_UPDATED = LAST_UPDATED;
    }

    public String getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(String USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public String getROW_NUM() {
        return ROW_NUM;
    }

    public void setROW_NUM(String ROW_NUM) {
        this.ROW_NUM = ROW_NUM;
    }

    public String getTOTAL_COUNT() {
        return TOTAL_COUNT;
    }

    public void setTOTAL_COUNT(String TOTAL_COUNT) {
        this.TOTAL_COUNT = TOTAL_COUNT;
    }

    public String getSUB_ROW_NUM() {
        return SUB_ROW_NUM;
    }

    public void setSUB_ROW_NUM(String SUB_ROW_NUM) {
        this.SUB_ROW_NUM = SUB_ROW_NUM;
    }

    public String getFEED_PAGE_ID() {
        return FEED_PAGE_ID;
    }

    public void setFEED_PAGE_ID(String FEED_PAGE_ID) {
        this.FEED_PAGE_ID = FEED_PAGE_ID;
    }

    public String getUSER_PICTURE() {
        return USER_PICTURE;
    }

    public void setUSER_PICTURE(String USER_PICTURE) {
        this.USER_PICTURE = USER_PICTURE;
    }

    public String getMAIN_POST_ID() {
        return MAIN_POST_ID;
    }

    public void setMAIN_POST_ID(String MAIN_POST_ID) {
        this.MAIN_POST_ID = MAIN_POST_ID;
    }

    public String getPARENT_POST_ID() {
        return PARENT_POST_ID;
    }

    public void setPARENT_POST_ID(String PARENT_POST_ID) {
        this.PARENT_POST_ID = PARENT_POST_ID;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getMESSAGE() {
        return MESSAGE;
    }

    public void setMESSAGE(String MESSAGE) {
        this.MESSAGE = MESSAGE;
    }

    /**
     * Getter for the boolean IS_LIKED; it returns false until setIS_LIKED is called.
     */
    public boolean isIS_LIKED() {
        return IS_LIKED;
    }

    public void setIS_LIKED(boolean IS_LIKED) {
        this.IS_LIKED = IS_LIKED;
    }

    public int getTOTAL_LIKES() {
        return TOTAL_LIKES;
    }

    public void setTOTAL_LIKES(int TOTAL_LIKES) {
        this.TOTAL_LIKES = TOTAL_LIKES;
    }

    public int getTOTAL_COMMENTS() {
        return TOTAL_COMMENTS;
    }

    public void setTOTAL_COMMENTS(int TOTAL_COMMENTS) {
        this.TOTAL_COMMENTS = TOTAL_COMMENTS;
    }

    public String getCREATED_ON() {
        return CREATED_ON;
    }

    public void setCREATED_ON(String CREATED_ON) {
        this.CREATED_ON = CREATED_ON;
    }

    /**
     * ATTACHMENT_SIZE is held as text, so any size arithmetic needs a null check and parsing
     * first.
     */
    public String getATTACHMENT_SIZE() {
        return ATTACHMENT_SIZE;
    }

    public void setATTACHMENT_SIZE(String ATTACHMENT_SIZE) {
        this.ATTACHMENT_SIZE = ATTACHMENT_SIZE;
    }

    /**
     * TITLE and COMPANY stay null until set, like the other string fields of this record.
     */
    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
    }

    public String getCOMPANY() {
        return COMPANY;
    }

    public void setCOMPANY(String COMPANY) {
        this.COMPANY = COMPANY;
    }
}
