package com.fenvario.mobile.utility;

import android.content.Context;

import com.fenvario.mobile.R;

/**
 * Separates feed cards with an 8dp band in the feed background colour under every item except
 * the last, inset from the left and right edges by the given number of dp.
 */
public class FeedDividerItemDecoration extends DividerItemDecoration {

	public FeedDividerItemDecoration(Context context, float paddingLeft, float paddingRight) {
		super(context, paddingLeft, paddingRight, R.color.feed_list_bg, 8);
	}
}
