package com.fenvario.mobile.bean;

import java.util.ArrayList;

/**
 * Holds a section label ("Received" or "Sent") and its list of HigherLogic requests. The list is stored
 * and returned by reference, not copied, so changes made through the getter show up in this
 * section.
 */
public class HLRequestSectionModel {
    private String sectionLabel;
    private ArrayList<HLRequestInfo> itemArrayList;

    public HLRequestSectionModel(String sectionLabel, ArrayList<HLRequestInfo> itemArrayList) {
        this.sectionLabel = sectionLabel;
        this.itemArrayList = itemArrayList;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

    public ArrayList<HLRequestInfo> getItemArrayList() {
        return itemArrayList;
    }

    public void setSectionLabel(String sectionLabel) {
        this.sectionLabel = sectionLabel;
    }

    public void setItemArrayList(ArrayList<HLRequestInfo> itemArrayList) {
        this.itemArrayList = itemArrayList;
    }
}
