package com.fenvario.mobile.utility;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener for RecyclerViews: onHide after the list has been scrolled down past a short
 * distance, onShow after scrolling back up by the same distance or on reaching the top, and
 * loadMore each time a downward scroll shows one of the last few items. Callers keep their own
 * "already loading" guard.
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

	// scroll distance, in pixels, that switches between hidden and shown
	private static final int HIDE_THRESHOLD = 20;
	// how close to the end, in items, loadMore starts
	private static final int VISIBLE_THRESHOLD = 5;

	private int scrolledDistance = 0;
	private boolean controlsVisible = true;

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		int firstVisibleItem = -1, lastVisibleItem = -1;
		if (manager instanceof LinearLayoutManager) {
			firstVisibleItem = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
			lastVisibleItem = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
		}

		if (firstVisibleItem == 0) {
			if (!controlsVisible) {
				onShow();
				controlsVisible = true;
			}
			scrolledDistance = 0;
		} else {
			if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
				onHide();
				controlsVisible = false;
				scrolledDistance = 0;
			} else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
				onShow();
				controlsVisible = true;
				scrolledDistance = 0;
			}
		}
		// only movement against the current state counts towards the threshold
		if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0))
			scrolledDistance += dy;

		if (dy > 0 && manager != null && lastVisibleItem >= 0
				&& lastVisibleItem >= manager.getItemCount() - VISIBLE_THRESHOLD)
			loadMore();
	}

	/**
	 * Called when the list scrolls down; hide toolbars or buttons here.
	 */
	public abstract void onHide();

	/**
	 * Called when the list scrolls up or reaches the top.
	 */
	public abstract void onShow();

	/**
	 * Called when the end of the list is near while scrolling down. Does nothing by default.
	 */
	public void loadMore() {
	}
}
