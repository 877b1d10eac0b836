package com.fenvario.mobile.utility;

import android.os.SystemClock;
import android.view.View;

/**
 * Calls onCustomClick at most once per second. Taps less than 1000 ms after the last handled tap
 * are dropped.
 */
public abstract class OnCustomClickListener implements View.OnClickListener {

	public long lastClickTime = 0;

	public abstract void onCustomClick(View v);

	@Override
	public void onClick(final View v) {
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return;
		}
		onCustomClick(v);
		// Set after the handler returns, so the one-second window counts from the end of handling.
		lastClickTime = SystemClock.elapsedRealtime();
	}

}
