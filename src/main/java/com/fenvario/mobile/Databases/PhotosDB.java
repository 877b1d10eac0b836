/*
 * Sets up MainDB to keep photos for the current event in a table named "Photos_" plus the event
 * code without hyphens or spaces. Listed response tags are excluded, ITEM is the default end tag,
 * and no primary key is used.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;

import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

public class PhotosDB extends MainDB {

	public PhotosDB(Context c) {
		super(c);
	}
	@Override
	public void SetRequiredFields() {
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {

	}
	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_PHOTO_GALLERY_SPResult", "ROOT",
				"ERROR_MESSAGE", "ERROR_CODE");
		if (!CommonFunctions.HasValue(ObjEndTag))
			ObjEndTag = "ITEM";
		tblTable = "Photos_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
