package com.fenvario.mobile.utility;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot lookup of the device location. The GPS and network providers are both asked for
 * updates; the first fix wins. When none arrives before the timeout, the newest last known
 * location is returned instead (null when there is none). The result always reaches
 * LocationResult.gotLocation on the UI thread, at most once per getLocation call.
 */
public class MyLocation {

	/** How long to wait for a fresh fix before falling back to the last known location. */
	private static final long TIMEOUT = 20000;

	/**
	 * The timeout timer of the running lookup. Callers cancel it when they give up waiting
	 * (for example when their progress dialog is dismissed); that also stops the location updates.
	 */
	public Timer timer1;
	private LocationManager lm;
	private LocationResult locationResult;
	private Activity activity;
	private boolean gps_enabled = false;
	private boolean network_enabled = false;

	/**
	 * Starts a lookup. Returns false, without calling back, when neither the GPS nor the network
	 * provider is enabled (or the location permission is missing).
	 */
	public boolean getLocation(Activity activity, LocationResult result) {
		this.activity = activity;
		locationResult = result;
		if (lm == null)
			lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			gps_enabled = false;
		}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			network_enabled = false;
		}

		if (!gps_enabled && !network_enabled)
			return false;

		// Ends an earlier lookup, its updates too.
		if (timer1 != null)
			timer1.cancel();
		try {
			if (gps_enabled)
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
			if (network_enabled)
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
		} catch (SecurityException e) {
			stopUpdates();
			return false;
		}

		timer1 = new Timer() {
			@Override
			public void cancel() {
				super.cancel();
				stopUpdates();
			}
		};
		timer1.schedule(new GetLastLocation(), TIMEOUT);
		return true;
	}

	/**
	 * Hands the location over once: later fixes of the same lookup are dropped.
	 */
	private void deliver(Location location) {
		if (timer1 != null)
			timer1.cancel();
		stopUpdates();
		LocationResult result = locationResult;
		locationResult = null;
		if (result != null)
			result.gotLocation(location);
	}

	private void stopUpdates() {
		if (lm != null) {
			lm.removeUpdates(locationListenerGps);
			lm.removeUpdates(locationListenerNetwork);
		}
	}

	private LocationListener locationListenerGps = new SimpleListener();
	private LocationListener locationListenerNetwork = new SimpleListener();

	private class SimpleListener implements LocationListener {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Runs on the timer thread when no fix came in time; the newer of the two last known
	 * locations is passed on from the UI thread.
	 */
	private class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (locationResult == null)
						return;
					Location net_loc = null, gps_loc = null;
					try {
						if (gps_enabled)
							gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (network_enabled)
							net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					} catch (SecurityException e) {
					}

					if (gps_loc != null && net_loc != null)
						deliver(gps_loc.getTime() > net_loc.getTime() ? gps_loc : net_loc);
					else if (gps_loc != null)
						deliver(gps_loc);
					else
						deliver(net_loc);
				}
			});
		}
	}

	/**
	 * Receives the found location, or null when none could be had.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
