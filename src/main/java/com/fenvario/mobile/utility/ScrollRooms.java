/*
 * Keeps a second horizontal scroll view in step with this one. Each scroll change is copied to the
 * view set through SetHS.
 */
package com.fenvario.mobile.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ScrollRooms extends HorizontalScrollView {
	HorizontalScrollView hs;

	public ScrollRooms(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollRooms(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollRooms(final Context context) {
		super(context);
	}

	public void SetHS(final HorizontalScrollView hs) {
		this.hs = hs;
	}

	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (hs != null) {
			// Copies the absolute scroll position, so both views need matching content widths to
			// stay aligned.
			hs.scrollTo(getScrollX(), getScrollY());
		}
	}

}
