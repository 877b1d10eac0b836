/*
 * Tracks favourite and downloaded flags per resource in a local table. A row is owned either by
 * the current user or by nobody (NULL or empty MEMBER_ID). Local changes set a change marker;
 * FetchNotUploadedFavResForUser writes the marked rows out as XML, and updateUploadedOnServerField
 * then clears the markers and drops ownerless rows. updateMemberID hands ownerless rows to the
 * current user, and InsertDefaultValues clears the markers on incoming rows and removes any
 * ownerless row for the same resource.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

public class ManageUserResDB extends MainDB {

	public ManageUserResDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_MANAGE_USER_RESOURCESResult", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");
		ObjEndTag = "ITEM";
		tblTable = "ManageUserResources";
		PrimaryKey.clear();
		PrimaryKey.add("RESOURCE_ID");
		PrimaryKey.add("MEMBER_ID");
	}

	/**
	 * Returns the newest LAST_UPDATED, ordered through datetime() so values compare as times, or
	 * "1900-01-01" when the table is empty or the query fails.
	 */
	public String GetLastUpdatedDate(){

		String LastUpdated = "1900-01-01";
		Cursor c = null;
		try{
			String orderBy = "datetime(LAST_UPDATED) DESC";
			c = DBtracker.query(tblTable, null, null, null, null, null, orderBy);
			if(c.moveToFirst()){
				LastUpdated = getString(c, "LAST_UPDATED");
			}
			cursorDeactivate(c);
		}catch (Exception e) {
			cursorDeactivate(c);
		}

		return LastUpdated;
	}



	public boolean FetchDownloadedResExists(String resId){
		Cursor cMsg = null;
		try {
			// Matches rows of the current user or of nobody where DOWNLOADED is stored as 'true'
			// or 1.
			cMsg = DBtracker.query(tblTable, null, "(MEMBER_ID is NULL OR  MEMBER_ID = '' OR MEMBER_ID like '" + GetUserID() + "') and RESOURCE_ID like ? and (DOWNLOADED like 'true' OR DOWNLOADED = 1)", new String[] { String.valueOf(resId) }, null, null, null);
			
			if(cMsg.getCount() > 0){
				cursorDeactivate(cMsg);
				return true;
			}
			cursorDeactivate(cMsg);
		} catch (Exception e) {
			cursorDeactivate(cMsg);
		}

		return false;
	}

	/**
	 * Returns a cursor on the first matching row, or a closed one on failure.
	 */
	public Cursor FetchResExists(String resId){
		Cursor cMsg = null;
		try {
			cMsg = DBtracker.query(tblTable, null, "(MEMBER_ID is NULL OR  MEMBER_ID = '' OR MEMBER_ID like '" + GetUserID() + "') and RESOURCE_ID like ?", new String[] { String.valueOf(resId) }, null, null, null);
			cMsg.moveToFirst();
		} catch (Exception e) {
			cursorDeactivate(cMsg);
		}

		return cMsg;
	}

	public int favDownloadedInsert(String RESOURCE_ID, boolean FAVOURITE, boolean DOWNLOADED){

		int value = 0;
		try{
			ContentValues objContent = new ContentValues();
			// The FAVOURITE argument picks which change marker is set. For example ("42", false,
			// true) sets isDownloadedChange, stores FAVOURITE "false" and DOWNLOADED "true", and
			// gives MEMBER_ID the current user.
			objContent.put((FAVOURITE) ? "isFavouritedChange" : "isDownloadedChange", "true");
			objContent.put("RESOURCE_ID", RESOURCE_ID);
			objContent.put("MEMBER_ID", GetUserID());
			objContent.put("FAVOURITE", (FAVOURITE) ? "true" : "false");
			objContent.put("DOWNLOADED", (DOWNLOADED) ? "true" : "false");
			DBtracker.insert(tblTable, null, objContent);
			objContent.clear();
			value = 1;
		}catch(Exception e){}

		return value;
	}

	/**
	 * Column is used as given, so it must be a real column name such as FAVOURITE. The method
	 * returns 1 even when no row matched.
	 */
	public int updateStatus(String resId, boolean Status, String Column){

		int value = 0;
		try{
			ContentValues objContent = new ContentValues();
			objContent.put(Column, (Status) ? "true" : "false");
			DBtracker.update(tblTable, objContent, "(MEMBER_ID is NULL OR  MEMBER_ID = '' OR MEMBER_ID like '" + GetUserID() + "') AND RESOURCE_ID like ?", new String[] { String.valueOf(resId) });
			objContent.clear();
			value = 1;
		}catch(Exception e){}

		return value;
	}

	/**
	 * Builds <ROOT><ITEM>…</ITEM></ROOT> from rows with a change marker set, writing the flags as
	 * 1 or 0. MEMBER_ID is written as the current user for each item, even for ownerless rows.
	 */
	public String FetchNotUploadedFavResForUser(){
		String Xml = "";
		Cursor c = null;
		try{
			c = DBtracker.query(tblTable, null, "(MEMBER_ID is NULL OR MEMBER_ID = '' OR MEMBER_ID like '" + GetUserID()
					+ "') and ((isFavouritedChange like 'true' OR isFavouritedChange = 1) or (isDownloadedChange like 'true' OR isDownloadedChange = 1))", null, null, null, null);
			c.moveToFirst();

			if(c != null && c.getCount() > 0){
				Xml = "<ROOT>";
				do{
					Xml += "<ITEM>";
					Xml += "<RESOURCE_ID>" + getInt(c, "RESOURCE_ID") + "</RESOURCE_ID>";
					Xml += "<FAVOURITE>" + (getBoolean(c, "FAVOURITE") ? 1 : 0) + "</FAVOURITE>";
					Xml += "<DOWNLOADED>" + (getBoolean(c, "DOWNLOADED") ? 1 : 0) + "</DOWNLOADED>";
					Xml += "<MEMBER_ID>"  + GetUserID() + "</MEMBER_ID>";
					Xml += "</ITEM>";
				}while(c.moveToNext());
			}
		}catch(Exception e){}
		cursorDeactivate(c);

		// The closing tag is added only when the opening one was written, so no matching rows
		// gives "" instead of a lone </ROOT>.
		if(CommonFunctions.HasValue(Xml)){
			Xml += "</ROOT>";
		}
		return Xml;
	}

	public int updateUploadedOnServerField(){
		int value = 0;
		try{
			ContentValues objContent = new ContentValues();
			objContent.put("isFavouritedChange", "false");
			objContent.put("isDownloadedChange", "false");
			// Markers are cleared for the user's rows before ownerless rows are deleted outright.
			DBtracker.update(tblTable, objContent, "MEMBER_ID is NULL OR  MEMBER_ID = '' OR  MEMBER_ID like '" + GetUserID() + "'", null);
			//Deleting records that belong to no member
			DBtracker.delete(tblTable,"MEMBER_ID is NULL OR  MEMBER_ID = ''", null);
			objContent.clear();
			value = 1;
		}catch(Exception e){}

		return value;
	}

	public int DeleteExisting(String ResID){
		int value = 0;
		try{
			DBtracker.delete(tblTable, "(MEMBER_ID is NULL OR  MEMBER_ID = '') and RESOURCE_ID LIKE ?", new String[] { String.valueOf(ResID) });
			value = 1;
		}catch(Exception e){}

		return value;
	}

	/**
	 * Gives every ownerless row to the current user; returns 1 even when none existed.
	 */
	public int updateMemberID(){
		int value = 0;
		try{
			ContentValues objContent = new ContentValues();
			objContent.put("MEMBER_ID", GetUserID());
			DBtracker.update(tblTable, objContent, "MEMBER_ID is NULL OR  MEMBER_ID = ''", null);
			objContent.clear();
			value = 1;
		}catch(Exception e){}

		return value;
	}

	/**
	 * Clears ISNEW for every row of the resource, whatever its member.
	 */
	public int updateISNEW(String resId){

		int value = 0;
		try{
			ContentValues objContent = new ContentValues();

			objContent.put("ISNEW", "0");
			DBtracker.update(tblTable, objContent, "RESOURCE_ID like ?", new String[] { String.valueOf(resId) });
			objContent.clear();
			value = 1;
		}catch(Exception e){}

		return value;
	}

	/**
	 * Keeps ownerless rows and deletes every row owned by any member.
	 */
	public void DeleteUserRecords(){
		try {
			DBtracker.delete(tblTable, "(MEMBER_ID is not null and MEMBER_ID != '')", null);
		} catch (Exception e) {}
	}

	/**
	 * Returns the MEMBER_ID of the first owned row, or an empty string if none exists.
	 */
	public String getUserIdFromDB(){
		String userId = "";
		Cursor c = null;
		try{

			c = DBtracker.query(tblTable, new String[] {"MEMBER_ID"}, "(MEMBER_ID is NOT NULL AND  MEMBER_ID != '')", null, null, null, null);

			if(c.getCount() > 0){
				c.moveToFirst();
				userId = getString(c, "MEMBER_ID");
			}
			cursorDeactivate(c);
		}catch(Exception e){
			cursorDeactivate(c);
		}
		return userId;
	}

	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] {"isFavouritedChange", "isDownloadedChange", "RESOURCE_ID", "MEMBER_ID", "FAVOURITE", "DOWNLOADED", "ISNEW"};
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
		objContent.put("isFavouritedChange", "false");
		objContent.put("isDownloadedChange", "false");
		// Removing the ownerless row for this RESOURCE_ID lets the incoming row take its place
		// instead of leaving both.
		DeleteExisting(objContent.getAsString("RESOURCE_ID"));
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
