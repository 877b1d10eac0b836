/*
 * Leaves a gap below each item by setting its bottom offset in getItemOffsets, then paints a line
 * into that gap in onDraw. Both methods skip the last item and any view without an adapter
 * position, so a line is drawn only where a gap exists. Sizes are converted from dp to pixels
 * once, when the decoration is built.
 */
package com.fenvario.mobile.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.fenvario.mobile.R;

/**
 * Draws a thin (1dp) line under every item of a vertical RecyclerView except the last, inset
 * from the left and right edges by the given number of dp.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private final Paint paint = new Paint();
	private final int height;
	private final int paddingLeft, paddingRight;

	/**
	 * @param paddingLeft  left inset of the line, in dp
	 * @param paddingRight right inset of the line, in dp
	 */
	public DividerItemDecoration(Context context, float paddingLeft, float paddingRight) {
		this(context, paddingLeft, paddingRight, R.color.feed_divider, 1);
	}

	protected DividerItemDecoration(Context context, float paddingLeft, float paddingRight, int colorRes, float heightDp) {
		paint.setColor(ContextCompat.getColor(context, colorRes));
		paint.setStyle(Paint.Style.FILL);
		// Keeps the line at least 1px high, e.g. 0.3dp at density 1 rounds to 0 and becomes 1.
		height = Math.max(1, dp(context, heightDp));
		this.paddingLeft = dp(context, paddingLeft);
		this.paddingRight = dp(context, paddingRight);
	}

	private static int dp(Context context, float dp) {
		// Rounds to whole pixels, e.g. 16dp at density 2.0 gives 32px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// With 5 items, position 4 fails 4 < 4 and gets no gap.
		if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1)
			outRect.set(0, 0, 0, height);
		else
			outRect.setEmpty();
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft() + paddingLeft;
		int right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			// Must match the rule in getItemOffsets, or lines would be drawn over neighbouring
			// items.
			if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1)
				continue;
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Adding translationY keeps the line under the child while item animations move it.
			int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
			c.drawRect(left, top, right, top + height, paint);
		}
	}
}
