/*
 * Mutable holder for one week slot: index, free and enabled flags, label, layout sizes, a tag and
 * a date range.
 */
package com.fenvario.mobile.Events;

import java.util.Date;

public class WeekSets {
    public int index=0;
    public boolean isFree=true;
    public boolean isEnabled=true;
    public String Text="";
    public int topMargin;
    public Object Tag;
    public int buttonHight;

    Date Start,End;
}
