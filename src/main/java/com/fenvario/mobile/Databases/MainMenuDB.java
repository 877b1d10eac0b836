/*
 * Reads a downloaded main-menu table and turns it into menu items for the current device class and
 * license. Fetch selects rows that are visible and enabled for tablet or phone, plus every SYSTEM
 * row, in numeric MENU_ORDER. FromDatabase walks that cursor, drops LICENSE rows not named in the
 * default organization's comma-separated MODULE_LICENSE value, and maps each kept row to an Item
 * through cursorToObj. Other lookups translate between MENU_NAME and MENU_TEXT or decide whether
 * one module may be shown.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainMenuDB extends MainDB {

	public MainMenuDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_MAINMENU_SPResult", "TO_DELETE", "ROOT", "ITEM", "ERROR_MESSAGE", "ERROR_CODE");
		ObjEndTag = "ITEM";
		tblTable = "MenuTable";
		PrimaryKey.clear();
	}

	@Override
	public void SetRequiredFields() {}

	@Override
	public Cursor Fetch(){
		Cursor cMenu = null;
		try{
			String Query = "select DISTINCT * from " + tblTable;
			// Flags are compared with both 'true' and 1 so text and numeric storage both match.
			// The parentheses let SYSTEM rows bypass the visibility and device checks.
			Query += " where ((MENU_VISIBILITY = 'true' OR MENU_VISIBILITY = 1)";
			if (CommonFunctions.isTablet(context)){
				Query += " and (TABLET_ENABLED = 'true' OR TABLET_ENABLED = 1)) OR MENU_TYPE ='SYSTEM'";
			}else{
				Query += " and (ANDROID_ENABLED = 'true' OR ANDROID_ENABLED = 1)) OR MENU_TYPE ='SYSTEM'";
			}
			// CAST sorts numerically, so order "10" follows "2" instead of preceding it as text
			// would.
			Query += " Order by CAST(MENU_ORDER as integer)";
			cMenu = ExecuteRawQuery(Query);
			cMenu.moveToFirst();
		}catch (Exception e) {
			cursorDeactivate(cMenu);
		}

		return cMenu;
	}

	/**
	 * Returns the MENU_TEXT of the lowest-ordered row with that MENU_NAME that is enabled for this
	 * device class, or an empty string if none matches or the query fails.
	 */
	public String FetchName(String Module) {
		String Text = "";
		Cursor c = null;
		try {
			String Query = "(MENU_NAME = ?";
			if (CommonFunctions.isTablet(context)) {
				Query += " and (TABLET_ENABLED = 'true' OR TABLET_ENABLED = 1))";
			} else {
				Query += " and (ANDROID_ENABLED = 'true' OR ANDROID_ENABLED = 1))";
			}
			c = DBtracker.query(tblTable, null, Query, new String[] { String.valueOf(Module) }, null, null, "CAST(MENU_ORDER as integer)");

			c.moveToFirst();
			if (c != null && c.getCount() > 0) {
				Text = getString(c, "MENU_TEXT");
			}
		} catch (Exception e) {}
		cursorDeactivate(c);
		return Text;
	}

	/**
	 * Inverse of FetchName: finds the MENU_NAME for a displayed MENU_TEXT under the same device
	 * filter, or an empty string.
	 */
	public String FetchModuleName(String Text) {
		String Module = "";
		Cursor c = null;
		try {
			String Query = "(MENU_TEXT = ?";
			if (CommonFunctions.isTablet(context)) {
				Query += " and (TABLET_ENABLED = 'true' OR TABLET_ENABLED = 1))";
			} else {
				Query += " and (ANDROID_ENABLED = 'true' OR ANDROID_ENABLED = 1))";
			}
			c = DBtracker.query(tblTable, null, Query, new String[] { String.valueOf(Text) }, null, null, "CAST(MENU_ORDER as integer)");

			c.moveToFirst();
			if (c != null && c.getCount() > 0) {
				Module = getString(c, "MENU_NAME");
			}
		} catch (Exception e) {}
		cursorDeactivate(c);
		return Module;
	}

	/**
	 * True only when Module equals, ignoring case, one token of MODULE_LICENSE in the default
	 * organization row. Tokens are not trimmed, so "NEWS,JOBS" licenses "news", but "NEWS, JOBS"
	 * yields " JOBS", which does not match "JOBS".
	 */
	public boolean isModuleLicenced(String Module){
		boolean visible = false;

		//Getting licensed modules
		String sql1 = "select MODULE_LICENSE from tblOrganization where isSetDefault = '1'";
		Cursor cur = ExecuteRawQuery(sql1);
		if(cur != null && cur.moveToFirst()){
			if(CommonFunctions.HasValue(cur.getString(0))){
				String[] LicenceModules = cur.getString(0).split(",");
				for(String string : LicenceModules) {
					if (string.equalsIgnoreCase(Module)) {
						visible = true;
						break;
					}
				}
			}
		}
		cursorDeactivate(cur);

		return visible;
	}

	/**
	 * Starts from the device flag of the first row named Module; a module with no row is not
	 * visible. For LICENSE-type rows the flag must also be backed by the license list.
	 */
	public boolean isModuleVisible(String Module){
		boolean visible = false;
		boolean isLicenced = false;
		Cursor c = null;

		try{
			String Query = "MENU_NAME = ?";
			c = DBtracker.query(tblTable, null, Query, new String[] { String.valueOf(Module) }, null, null, null);

			if(c.moveToFirst()){
				if(CommonFunctions.isTablet(context)){
					visible = getBoolean(c, "TABLET_ENABLED");
				}else{
					visible = getBoolean(c, "ANDROID_ENABLED");
				}

				isLicenced = getString(c, "MENU_TYPE").equalsIgnoreCase("LICENSE");
			}
		}catch(Exception e){}

		// Visibility is reset and is restored only by a matching license token, so a missing
		// organization row or an empty license value hides the module.
		if (visible && isLicenced){
			visible = false;

			String sql1 = "select MODULE_LICENSE from tblOrganization where isSetDefault = '1'";
			Cursor cur = ExecuteRawQuery(sql1);

			if(cur != null && cur.moveToFirst()){
				if(CommonFunctions.HasValue(cur.getString(0))){
					String[] LicenceModules = cur.getString(0).split(",");
					for(String string : LicenceModules) {
						if(string.equalsIgnoreCase(Module)){
							visible = true;
							break;
						}
					}
				}
			}
			cursorDeactivate(cur);
		}

		cursorDeactivate(c);

		return visible;
	}

	public List<Item> FromDatabase(){
		List<Item> itemList = new ArrayList<>();

		Cursor cMenu = Fetch();
		if(cMenu == null || cMenu.getCount() == 0){
			cMenu = Fetch();
		}

		// Stays null when the organization row or its license value is missing; then LICENSE rows
		// fall through to the else branch below and are kept.
		String[] LicenceModules = null;
		String sql1 = "select MODULE_LICENSE from tblOrganization where isSetDefault = '1'";
		Cursor cur = ExecuteRawQuery(sql1);

		if(cur != null && cur.moveToFirst()){
			if(CommonFunctions.HasValue(cur.getString(0))){
				LicenceModules = cur.getString(0).split(",");
			}
		}
		if(cur != null){
			cur.close();
		}

		try{
			String Module = "";
			Item item;


			if(cMenu != null && cMenu.getCount() > 0){
				cMenu.moveToFirst();
				do{
					Module = getString(cMenu, "MENU_NAME");
					// LICENSE rows are kept only if named in the license list, and all other rows
					// are kept. With the list "NEWS", a LICENSE row named JOBS is skipped.
					if(getString(cMenu, "MENU_TYPE").equalsIgnoreCase("LICENSE") && LicenceModules != null){
						for(String string : LicenceModules) {
							if(string.equalsIgnoreCase(Module)) {
								item = cursorToObj(cMenu, GetUserID());
								itemList.add(item);
								break;
							}
						}
					}else {
						item = cursorToObj(cMenu, GetUserID());
						itemList.add(item);
					}
				}while(cMenu.moveToNext());
			}
		}catch (Exception e) {
			
		}finally{
			// The menu cursor is closed even if mapping throws; items collected before the
			// exception are still returned.
			cursorDeactivate(cMenu);
		}

		return itemList;
	}


	/**
	 * Maps one menu row to an Item, taking a module code from MENU_TYPE and MENU_NAME, both
	 * compared ignoring case. Returns null if a column read or the constructor throws.
	 */
	public static Item cursorToObj(Cursor c, String UserID){
		Item item = null;

		try{
			String Text = getString(c, "MENU_TEXT");
			String IconPath = getString(c, "MENU_ICON_PATH");
			String URL = getString(c, "MENU_URL");
			String Name = getString(c, "MENU_NAME");
			String Type = getString(c, "MENU_TYPE");
			int Module;
			// An EVENT type wins over every name check, so a row named NEWS of type EVENT gets 30,
			// not 7; names not listed fall to 16.
			if(Type.equalsIgnoreCase("EVENT")){
				Module = 30;
			}else if (Name.equalsIgnoreCase("PROFILE")){
				// With no user ID, the profile entry is relabelled with the APP_Login message and
				// gets 11 instead of 13.
				if(CommonFunctions.HasValue(UserID)){
					Module = 13;
				}else{
					Text = getMessage(context, "APP_Login");
					Module = 11;
				}
			}else if (Name.equalsIgnoreCase("SOCIAL")){
				Module = 6;
			}else if (Name.equalsIgnoreCase("EVENTS")){
				Module = 3;
			}else if (Name.equalsIgnoreCase("INFO")){
				Module = 4;
			}else if (Name.equalsIgnoreCase("DIRECTORY")){
				Module = 29;
			}else if (Name.equalsIgnoreCase("ALERTS")){
				Module = 2;
			}else if (Name.equalsIgnoreCase("DIRECTORY_OLD")){
				Module = 8;
			}else if (Name.equalsIgnoreCase("SETTINGS")){
				Module = 10;
			}else if (Name.equalsIgnoreCase("MORE")){
				Module = 5;
			}else if (Name.equalsIgnoreCase("MORE2")){
				Module = 17;
			}else if (Name.equalsIgnoreCase("MORE3")){
				Module = 18;
			}else if (Name.equalsIgnoreCase("HELP")){
				Module = 12;
			}else if (Name.equalsIgnoreCase("NEWS")){
				Module = 7;
			}else if (Name.equalsIgnoreCase("HOME")){
				Module = 1;
			}else if (Name.equalsIgnoreCase("CONNECT")){
				Module = 14;
			}else if (Name.equalsIgnoreCase("EVENT_LOCATOR")){
				Module = 15;
			}else if (Name.equalsIgnoreCase("GAMIFICATION")){
				Module = 26;
			}else if (Name.equalsIgnoreCase("RESOURCE_LIB")){
				Module = 28;
			}else if (Name.equalsIgnoreCase("MEMBER_LOCATOR")){
				Module = 9;
			}else if (Name.equalsIgnoreCase("LOCALS")){
				Module = 33;
				// A logged-in user sees the COMPANY value from the stored user info as the label
				// when it is non-empty; otherwise MENU_TEXT is kept.
				if(CommonFunctions.HasValue(UserID) && CommonFunctions.HasValue(getLocalName())){
					Text = getLocalName();
				}
			}else if (Name.equalsIgnoreCase("JOBS")){
				Module = 38;
			} else {
				Module = 16;
			}
			item = new Item(IconPath, Text, Name, Module, URL);
		}catch (Exception e) {}

		return item;
	}

	
	/**
	 * Returns an empty string when the user info cannot be read.
	 */
	private static String getLocalName(){
		String localName = "";
		try{
			UserInfoParser uiUserInfoParser = new UserInfoParser(context);
			localName = uiUserInfoParser.getString("COMPANY");
		}catch(Exception e){
			
		}
		return localName;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
