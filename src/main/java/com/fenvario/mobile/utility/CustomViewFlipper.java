package com.fenvario.mobile.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper holding the sponsor banners. Detaching can throw "Receiver not registered" on some
 * devices when the flipper's screen receiver is already gone; that is caught here, and flipping
 * is always stopped.
 */
public class CustomViewFlipper extends ViewFlipper {

	public CustomViewFlipper(Context context) {
		super(context);
	}

	public CustomViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			stopFlipping();
		}
	}
}
