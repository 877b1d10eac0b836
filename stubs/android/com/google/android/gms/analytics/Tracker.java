/*
 * Stand-in for Google Analytics' Tracker (an analytics service that cannot be had here): it keeps
 * the hits it is given in memory.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public final String trackingId;
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(hit);
		sent.put("screen", screenName);
		hits.add(sent);
	}
}
