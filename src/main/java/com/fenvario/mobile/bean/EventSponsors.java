/*
 * Sponsor record that also serves as an AsymmetricItem for a grid layout. The public fields carry
 * sponsor details, while columnSpan, rowSpan and position place it in the grid, defaulting to a 1
 * by 1 cell at position 0. Parceling writes and reads only those three layout ints. An instance
 * rebuilt from a parcel therefore has the stored layout values and default sponsor fields.
 */
package com.fenvario.mobile.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.fenvario.mobile.asymmetricgridview.AsymmetricItem;

public class EventSponsors implements AsymmetricItem {

    public String EXB_ID = "";
    public String COMPANY = "";
    public String CATEGORY = "";
    public int CATEGORY_TEXT_SIZE;
    public int LOGO_SIZE;
    public String CATEGORY_TEXT_COLOR = "";
    public String ADDRESS_1 = "";
    public String ADDRESS_2 = "";
    public String ADDRESS_3 = "";
    public String CITY = "";
    public String STATE_PROVINCE = "";
    public String ZIP = "";
    public String COUNTRY = "";
    public String PHONE = "";
    public String FAX = "";
    public String EMAIL = "";
    public String WEBSITE = "";
    public String CONTACT_PERSON = "";
    public String CONTACT_EMAIL = "";
    public String DESCRIPTION = "";
    public String SOURCE = "";
    public String LOGO = "";
    public int SORT_ORDER;
    public String FACEBOOK = "";
    public String TWITTER = "";
    public String LINKEDIN = "";
    /**
     * There are no setters for the three layout fields, so they change only when readFromParcel
     * runs.
     */
    private int columnSpan = 1;
    private int rowSpan = 1;
    private int position = 0;


    public EventSponsors() {
    }

    public EventSponsors(Parcel in) {
        readFromParcel(in);
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns 0 because the parcel carries only ints and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }


    /**
     * Reads must follow writeToParcel's order of columnSpan, rowSpan, then position. If that order
     * changed on one side only, the values would land in the wrong fields, for example a row span
     * of 2 read back as a column span.
     */
    private void readFromParcel(Parcel in) {
        columnSpan = in.readInt();
        rowSpan = in.readInt();
        position = in.readInt();
    }

    /**
     * The flags argument is ignored; the same three ints are written regardless.
     */
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(columnSpan);
        dest.writeInt(rowSpan);
        dest.writeInt(position);
    }

    /**
     * CREATOR is the factory Android uses to rebuild instances from a parcel through the Parcel
     * constructor. newArray only allocates an array of the requested size filled with nulls.
     */
    public static final Parcelable.Creator<EventSponsors> CREATOR = new Parcelable.Creator<EventSponsors>() {

        @Override
        public EventSponsors createFromParcel(@NonNull Parcel in) {
            return new EventSponsors(in);
        }

        @NonNull
        public EventSponsors[] newArray(int size) {
            return new EventSponsors[size];
        }
    };

}
