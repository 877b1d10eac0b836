/*
 * Handles list-item and line-break tags while Html parses text. Each opening li tag gets a bullet.
 * Every li after the first is preceded by a blank line.
 */
package com.fenvario.mobile.utility;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class MyTagHandler implements Html.TagHandler {
    /**
     * Kept per instance, so an instance reused for a second string adds the separating blank line
     * before its first bullet as well.
     */
    boolean first = true;
    @Override
    public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
        if(tag.equals("li") && opening) {
            if (!first) {
                output.append("\n\n");
            }
            output.append("\u2022  ");
            first=false;
        }else if(tag.equals("br")  || tag.equals("<br>") || tag.equals("<br/>") || tag.equals("<br />")){
            output.append("\n");
        }
    }
}
