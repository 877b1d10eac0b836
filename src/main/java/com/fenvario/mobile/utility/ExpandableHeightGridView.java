package com.fenvario.mobile.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, once expanded, measures to the full height of all its rows instead of
 * scrolling, for use inside a ScrollView.
 */
public class ExpandableHeightGridView extends GridView {

	private boolean expanded = false;

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * true makes the grid as tall as its content.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// the largest size an AT_MOST spec can carry
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
