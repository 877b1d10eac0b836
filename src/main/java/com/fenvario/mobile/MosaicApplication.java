package com.fenvario.mobile;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The application object. getInstance() is set before any activity exists, so the classes that
 * have no context of their own (MainDB, the field initialisers of CommonActivity and
 * MainFragment) can use it; the preferences are opened here for the receivers that start without
 * an activity.
 */
public class MosaicApplication extends Application {
	private static MosaicApplication mInstance;
	private Tracker mTracker;

	public static MosaicApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		AppSharedPref.Inisialize(this);
	}

	/**
	 * Reports a screen view to Google Analytics, with one tracker for the whole app.
	 */
	public synchronized void trackScreenView(String screenName) {
		if (mTracker == null)
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ba_trackingId));
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
