package com.fenvario.mobile.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves mostly horizontal drags to its children (sliders and pagers
 * inside the list), so only a vertical pull starts a refresh.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	private int touchSlop;
	private float startX, startY;
	private boolean declined;

	public MySwipeRefreshLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				startY = event.getY();
				declined = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(event.getX() - startX);
				float dy = Math.abs(event.getY() - startY);
				if (declined || (dx > touchSlop && dx > dy)) {
					declined = true;
					return false;
				}
				break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		// MainFragment.onDestroy clears the backgrounds of a fragment's views, the progress circle's
		// among them, before an exit transition detaches the view; reset() then sets that
		// background's alpha.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ImageView && child.getBackground() == null)
				child.setBackground(new ColorDrawable(Color.TRANSPARENT));
		}
		super.onDetachedFromWindow();
	}
}
