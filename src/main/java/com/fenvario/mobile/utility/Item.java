package com.fenvario.mobile.utility;

/**
 * One entry of the left menu, built by MainMenuDB from a menu row.
 */
public class Item {
	/**
	 * MENU_ICON_PATH, an image URL; may be empty.
	 */
	public String mIconPath;
	/**
	 * MENU_TEXT, shown in the menu row.
	 */
	public String mTitle;
	/**
	 * MENU_NAME, e.g. "HOME" or "ALERTS".
	 */
	public String mModuleName;
	/**
	 * Module number mapped from the name or type (see MainMenuDB.cursorToObj).
	 */
	public int mModule;
	/**
	 * MENU_URL; for event items (30) this is the meeting code.
	 */
	public String mURL;

	public Item(String iconPath, String text, String name, int module, String url) {
		mIconPath = iconPath;
		mTitle = text;
		mModuleName = name;
		mModule = module;
		mURL = url;
	}
}
