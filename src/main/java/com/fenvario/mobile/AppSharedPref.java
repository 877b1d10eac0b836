/*
 * Keeps app settings and cached values in one private SharedPreferences file, opened by Inisialize
 * with the name in Constants.Org_Group. Every other method uses the static sp, so Inisialize must
 * run first. Until then sp is null and any call throws NullPointerException. Getters fall back to
 * defaults when a key is absent. Writers commit each change at once on the calling thread.
 */
package com.fenvario.mobile;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvario.mobile.utility.Constants;

public class AppSharedPref {
	/**
	 * Shared by every method and replaced on each Inisialize call, so the whole app reads one
	 * file.
	 */
	static SharedPreferences sp;
	static Context act;
	public static String UserID="USER_ID";

	public  static String AppDateFormat="DateFormat";
	public  static String AppDateDisplayFormat="DateDisplayFormat";
	public  static String AppHourFormat="HourFormat";
	public static String AppHourDisplayFormat = "HourDisplayFormat";
	public static  String AppLanguage ="Language";
	public static String AppNotification = "Notification";
	public static String showAdds = "ShowAdds";

	public static String NEWS_FEED_WS_TIME = "NEWS_FEED_WS_TIME";

	public static String JOBS_FEED_WS_TIME = "JOBS_FEED_WS_TIME";
	public static String HL_UNREAD_MESSAGE_COUNT = "HL_UNREAD_MESSAGE_COUNT";

	public static String HL_REQUEST_COUNT = "HL_REQUEST_COUNT";

	public static String REFRESH_DASHBOARD = "REFRESH_DASHBOARD";
	/**
	 * The context is held statically. Calling this again reopens the same file name through the
	 * new context.
	 */
	public static void Inisialize(Context activity) {
		act = activity;
		sp = act.getSharedPreferences(Constants.Org_Group, Context.MODE_PRIVATE);
	}

	/**
	 * Returns "" when no user is stored, so callers must test for an empty string rather than
	 * null.
	 */
	public static String getUserID(){
		return sp.getString(UserID, "");
	}
	public static String getAppDateFormat(){
		return sp.getString(AppDateFormat, "");
	}

	public static String getAppDateDisplayFormat(){
		return sp.getString(AppDateDisplayFormat, "");
	}

	public static String getAppHourFormat(){
		return sp.getString(AppHourFormat, "");
	}
	public static String getAppHourDisplayFormat() {
		return sp.getString(AppHourDisplayFormat, "");
	}
	public static String getAppLanguage(){
		return sp.getString(AppLanguage, "");
	}

	public static String getNewsFeedWsTime(){
		return sp.getString(NEWS_FEED_WS_TIME, "");
	}

	public static String getJobsFeedWsTime(){
		return sp.getString(JOBS_FEED_WS_TIME, "");
	}

	/**
	 * Counts are stored as strings, so callers parse them. Unset gives "", not "0".
	 */
	public static String getHLUnReadMessageCount(){
		return sp.getString(HL_UNREAD_MESSAGE_COUNT, "");
	}

	public static String getHlRequestCount(){
		return sp.getString(HL_REQUEST_COUNT, "");
	}
	/**
	 * Defaults to false, so the dashboard refreshes only after something stores true.
	 */
	public static boolean shouldRefreshDashboard(){
		return sp.getBoolean(REFRESH_DASHBOARD, false);
	}

	/**
	 * Defaults to true, so notifications count as on until false is stored. It returns a boxed
	 * Boolean, unlike shouldRefreshDashboard.
	 */
	public static Boolean getAppNotification() {
		return sp.getBoolean(AppNotification, true);

	}
	public static Boolean getShowAdds() {
		return sp.getBoolean(showAdds, true);

	}
	public static String getString(String Tag) {
		return sp.getString(Tag,"");
	}
	public static String getString(String Tag, String Default) {
		return sp.getString(Tag,Default);
	}
	/**
	 * commit() writes synchronously and returns whether it succeeded. Every writer here ignores
	 * that result.
	 */
	public static void putString(String Tag,String value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Tag, value);
		editor.commit(); 
	}
	public static int getInt(String Tag,int Default) {
		return sp.getInt(Tag,Default);
	}
	public static void putInt(String Tag,int value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(Tag, value);
		editor.commit(); 
	}
	public static boolean getBoolean(String Tag,boolean Default) {
		return sp.getBoolean(Tag,Default);
	}
	public static void putBoolean(String Tag,boolean value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(Tag, value);
		editor.commit(); 
	}
	/**
	 * Returns 0 when the key is absent.
	 */
	public static long getLong(String Tag) {
		return sp.getLong(Tag,0);
	}
	/**
	 * The Long default is unboxed, so passing null throws NullPointerException.
	 */
	public static long getLong(String Tag,Long Default) {
		return sp.getLong(Tag,Default);
	}
	public static void putLong(String Tag,Long Value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(Tag, Value);
		editor.commit(); 
	}
	public static void remove(String Tag) {
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(Tag);
		editor.commit(); 
	}
	/**
	 * Removes every key in this file, including the user ID and display formats.
	 */
	public static void Clear() {
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit(); 
	}

}
