package com.fenvario.mobile.bean;

import java.util.ArrayList;

/**
 * Holds a section label and its list of speakers. The list is stored and returned by reference,
 * not copied, so changes made through the getter show up in this section.
 */
public class SpeakerSectionModel {
    private String sectionLabel;
    private ArrayList<EventSpeakers> itemArrayList;

    public SpeakerSectionModel(String sectionLabel, ArrayList<EventSpeakers> itemArrayList) {
        this.sectionLabel = sectionLabel;
        this.itemArrayList = itemArrayList;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

    public ArrayList<EventSpeakers> getItemArrayList() {
        return itemArrayList;
    }

    public void setSectionLabel(String sectionLabel) {
        this.sectionLabel = sectionLabel;
    }

    public void setItemArrayList(ArrayList<EventSpeakers> itemArrayList) {
        this.itemArrayList = itemArrayList;
    }
}
