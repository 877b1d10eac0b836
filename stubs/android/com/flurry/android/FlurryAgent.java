/*
 * Stand-in for the Flurry analytics agent (an analytics service that cannot be had here; no
 * served version has init(Context, String) and onPageView()): the five members the app calls,
 * counting in memory what would be reported.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FlurryAgent {
	public static final List<String> events = new ArrayList<String>();
	public static String apiKey;
	public static int pageViews;
	public static boolean logEnabled;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void init(Context context, String key) {
		apiKey = key;
	}

	public static void onEndSession(Context context) {
		apiKey = null;
	}

	public static void logEvent(String eventId) {
		events.add(eventId);
	}

	public static void onPageView() {
		pageViews++;
	}
}
