/*
 * Stand-in for Google Analytics (an analytics service that cannot be had here): the members the
 * app calls, keeping what would be sent in memory.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	public final List<String> stoppedActivities = new ArrayList<String>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void reportActivityStop(Activity activity) {
		stoppedActivities.add(activity.getClass().getSimpleName());
	}
}
