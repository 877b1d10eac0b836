package com.fenvario.mobile.bean;

import java.util.ArrayList;

/**
 * Holds a section label ("Received" or "Sent") and its list of connection requests. The list is stored
 * and returned by reference, not copied, so changes made through the getter show up in this
 * section.
 */
public class RequestSectionModel {
    private String sectionLabel;
    private ArrayList<UserInfo> itemArrayList;

    public RequestSectionModel(String sectionLabel, ArrayList<UserInfo> itemArrayList) {
        this.sectionLabel = sectionLabel;
        this.itemArrayList = itemArrayList;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

    public ArrayList<UserInfo> getItemArrayList() {
        return itemArrayList;
    }

    public void setSectionLabel(String sectionLabel) {
        this.sectionLabel = sectionLabel;
    }

    public void setItemArrayList(ArrayList<UserInfo> itemArrayList) {
        this.itemArrayList = itemArrayList;
    }
}
