/*
 * Serializable item with public fields. The three-argument constructor fills only Title, Type and
 * ImageResource, leaving the other strings empty, Security at 1, SortOrder at 0 and IsActive
 * false.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;

public class EventMoreDetail implements Serializable {

    private static final long serialVersionUID = 1L;
    public String ID = "";
    public String EventID = "";
    public String Image = "";
    public String Title = "";
    public String URL = "";
    public String Contents = "";
    public int Security = 1;
    public String Type = "";
    public int SortOrder;
    public boolean IsActive;
    /**
     * ImageResource defaults to -1 when the no-argument constructor is used.
     */
    public int ImageResource = -1;

    public EventMoreDetail() {
        super();
    }

    public EventMoreDetail(String title, String type, int imageResource) {
        super();
        this.Title = title;
        this.Type = type;
        this.ImageResource = imageResource;
    }

}
