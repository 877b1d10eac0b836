package com.fenvario.mobile.utility;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * TextView that shrinks its text size, down to 8sp, until the text fits its width (no word is
 * split), its maxLines and, when the height is not wrap_content, its height. The size given to
 * setTextSize is the largest size used.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8f;

	private float maxTextSize;
	private float minTextSize;
	private boolean needsResize = false;
	// set while this class changes the size itself, so the maximum is kept
	private boolean resizing = false;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		maxTextSize = getTextSize();
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		if (!resizing) {
			maxTextSize = getTextSize();
			requestResize();
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		requestResize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || (h != oldh && !isWrapHeight()))
			needsResize = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (needsResize) {
			int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
			resizeText(width, height);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	private void requestResize() {
		needsResize = true;
		// maxTextSize is still 0 while the super constructor sets the first text
		if (maxTextSize > 0) {
			resizing = true;
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
			resizing = false;
		}
		requestLayout();
	}

	private boolean isWrapHeight() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		return lp == null || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Picks the largest size from maxTextSize down to minTextSize at which the text fits.
	 */
	private void resizeText(int width, int height) {
		CharSequence text = getText();
		if (width <= 0 || text == null || text.length() == 0 || maxTextSize <= 0) {
			needsResize = false;
			return;
		}
		int availHeight = isWrapHeight() ? Integer.MAX_VALUE : height;
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		while (size > minTextSize && !fits(text, paint, size, width, availHeight))
			size = Math.max(minTextSize, size - 1f);

		resizing = true;
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		resizing = false;
		needsResize = false;
	}

	private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
		paint.setTextSize(size);
		// a word wider than the view would be broken in the middle
		for (String word : text.toString().split("\\s+")) {
			if (paint.measureText(word) > width)
				return false;
		}
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), true);
		return layout.getLineCount() <= getMaxLines() && layout.getHeight() <= height;
	}
}
