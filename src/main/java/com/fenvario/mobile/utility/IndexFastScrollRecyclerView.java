package com.fenvario.mobile.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * RecyclerView with an index bar on its right edge listing the sections of an adapter that
 * implements SectionIndexer (for example "#", "A" ... "Z"). Touching or dragging over a letter
 * scrolls to that section's first item (or to the next section that has items) and shows the
 * letter in a preview box in the middle of the list. Sizes given to the setters are in sp (text)
 * and dp (everything else).
 */
public class IndexFastScrollRecyclerView extends RecyclerView {

	private boolean indexBarVisible = true;
	private boolean fastScrollEnabled = true;
	private boolean highlightVisible = false;

	private float indexTextSize;
	private float indexBarWidth;
	private float indexBarMargin;
	private float indexBarCornerRadius;
	private float previewPadding;
	private float previewTextSize;

	private int indexBarColor = Color.BLACK;
	private float indexBarAlpha = 0.6f;
	private int indexTextColor = Color.WHITE;
	private int highlightTextColor = Color.BLACK;
	private int previewColor = Color.BLACK;
	private int previewTextColor = Color.WHITE;
	private float previewAlpha = 0.4f;

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF barRect = new RectF();

	private String[] sections = new String[0];
	// section under the finger, -1 when the bar is not touched
	private int currentSection = -1;
	private boolean touchingBar = false;

	private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			refreshSections();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			refreshSections();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			refreshSections();
		}
	};

	public IndexFastScrollRecyclerView(Context context) {
		this(context, null);
	}

	public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		indexTextSize = sp(12);
		indexBarWidth = dp(20);
		indexBarMargin = dp(5);
		indexBarCornerRadius = dp(5);
		previewPadding = dp(5);
		previewTextSize = sp(50);
		textPaint.setTextAlign(Paint.Align.CENTER);
		previewTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	@Override
	public void setAdapter(Adapter adapter) {
		Adapter old = getAdapter();
		if (old != null)
			old.unregisterAdapterDataObserver(dataObserver);
		super.setAdapter(adapter);
		if (adapter != null)
			adapter.registerAdapterDataObserver(dataObserver);
		refreshSections();
	}

	private void refreshSections() {
		sections = new String[0];
		if (getAdapter() instanceof SectionIndexer) {
			try {
				Object[] s = ((SectionIndexer) getAdapter()).getSections();
				if (s != null) {
					String[] list = new String[s.length];
					for (int i = 0; i < s.length; i++)
						list[i] = String.valueOf(s[i]);
					sections = list;
				}
			} catch (RuntimeException e) {
				// the adapters read their data list here, which may still be null; no bar then
			}
		}
		invalidate();
	}

	private boolean isBarShown() {
		return indexBarVisible && fastScrollEnabled && sections.length > 0;
	}

	private void updateBarRect() {
		barRect.set(getWidth() - indexBarMargin - indexBarWidth, indexBarMargin,
				getWidth() - indexBarMargin, getHeight() - indexBarMargin);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (!isBarShown())
			return;
		updateBarRect();

		barPaint.setColor(indexBarColor);
		barPaint.setAlpha((int) (255 * indexBarAlpha));
		canvas.drawRoundRect(barRect, indexBarCornerRadius, indexBarCornerRadius, barPaint);

		float sectionHeight = barRect.height() / sections.length;
		textPaint.setTextSize(Math.min(indexTextSize, sectionHeight));
		float textOffset = (sectionHeight - (textPaint.descent() + textPaint.ascent())) / 2;
		for (int i = 0; i < sections.length; i++) {
			textPaint.setColor(highlightVisible && i == currentSection ? highlightTextColor : indexTextColor);
			textPaint.setFakeBoldText(highlightVisible && i == currentSection);
			canvas.drawText(sections[i], barRect.centerX(), barRect.top + sectionHeight * i + textOffset, textPaint);
		}

		if (touchingBar && currentSection >= 0 && currentSection < sections.length)
			drawPreview(canvas, sections[currentSection]);
	}

	private void drawPreview(Canvas canvas, String letter) {
		previewTextPaint.setTextSize(previewTextSize);
		previewTextPaint.setColor(previewTextColor);
		float textWidth = previewTextPaint.measureText(letter);
		float size = Math.max(textWidth, previewTextPaint.descent() - previewTextPaint.ascent()) + 2 * previewPadding;
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		RectF rect = new RectF(left, top, left + size, top + size);

		previewPaint.setColor(previewColor);
		previewPaint.setAlpha((int) (255 * previewAlpha));
		canvas.drawRoundRect(rect, dp(5), dp(5), previewPaint);
		float baseline = rect.centerY() - (previewTextPaint.descent() + previewTextPaint.ascent()) / 2;
		canvas.drawText(letter, rect.centerX(), baseline, previewTextPaint);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN && isInBar(e.getX(), e.getY()))
			return true;
		return super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isInBar(e.getX(), e.getY())) {
					touchingBar = true;
					// the indexer rebuilds its section positions in getSections
					refreshSections();
					scrollToSection(sectionAt(e.getY()));
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchingBar) {
					scrollToSection(sectionAt(e.getY()));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (touchingBar) {
					touchingBar = false;
					currentSection = -1;
					invalidate();
					return true;
				}
				break;
		}
		return super.onTouchEvent(e);
	}

	private boolean isInBar(float x, float y) {
		if (!isBarShown())
			return false;
		updateBarRect();
		return x >= barRect.left && y >= barRect.top && y <= barRect.bottom;
	}

	private int sectionAt(float y) {
		int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
		return Math.max(0, Math.min(sections.length - 1, section));
	}

	private void scrollToSection(int section) {
		if (section == currentSection)
			return;
		currentSection = section;
		invalidate();
		if (!(getAdapter() instanceof SectionIndexer))
			return;
		SectionIndexer indexer = (SectionIndexer) getAdapter();
		// a letter without items goes to the next letter that has some
		int position = -1;
		for (int i = section; i < sections.length && position < 0; i++)
			position = indexer.getPositionForSection(i);
		if (position < 0)
			return;
		LayoutManager manager = getLayoutManager();
		if (manager instanceof LinearLayoutManager)
			((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
		else
			scrollToPosition(position);
	}

	/**
	 * Shows the message in the given TextView, or hides it when the message is empty.
	 */
	public void SetNoItemMessage(String message, TextView txtMessage) {
		boolean show = message != null && message.length() > 0;
		txtMessage.setText(show ? message : "");
		txtMessage.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Turns the index bar, and scrolling by it, on or off together with setIndexBarVisibility.
	 */
	public void setFastScrollEnabled(boolean enabled) {
		fastScrollEnabled = enabled;
		invalidate();
	}

	public void setIndexBarVisibility(boolean visible) {
		indexBarVisible = visible;
		invalidate();
	}

	/** Index letter size in sp. */
	public void setIndexTextSize(int size) {
		indexTextSize = sp(size);
		invalidate();
	}

	/** Index bar background colour, e.g. "#00ffffff"; its opacity comes from setIndexBarTransparentValue. */
	public void setIndexBarColor(String color) {
		indexBarColor = Color.parseColor(color);
		invalidate();
	}

	/** Corner radius of the index bar in dp. */
	public void setIndexBarCornerRadius(int radius) {
		indexBarCornerRadius = dp(radius);
		invalidate();
	}

	/** Opacity of the index bar background, 0 (clear) to 1. */
	public void setIndexBarTransparentValue(float value) {
		indexBarAlpha = value;
		invalidate();
	}

	/** Space around the index bar in dp. */
	public void setIndexbarMargin(float margin) {
		indexBarMargin = dp(margin);
		invalidate();
	}

	/** Width of the index bar in dp. */
	public void setIndexbarWidth(float width) {
		indexBarWidth = dp(width);
		invalidate();
	}

	public void setIndexBarTextColor(int color) {
		indexTextColor = color;
		invalidate();
	}

	/** Colour of the letter under the finger, when highlighting is on. */
	public void setIndexbarHighLateTextColor(String color) {
		highlightTextColor = Color.parseColor(color);
		invalidate();
	}

	public void setIndexBarHighLateTextVisibility(boolean visible) {
		highlightVisible = visible;
		invalidate();
	}

	/** Padding around the preview letter in dp. */
	public void setPreviewPadding(int padding) {
		previewPadding = dp(padding);
	}

	/** Preview letter size in sp. */
	public void setPreviewTextSize(int size) {
		previewTextSize = sp(size);
	}

	/** Preview box colour; its opacity comes from setPreviewTransparentValue. */
	public void setPreviewColor(String color) {
		previewColor = Color.parseColor(color);
	}

	public void setPreviewTextColor(String color) {
		previewTextColor = Color.parseColor(color);
	}

	/** Opacity of the preview box, 0 (clear) to 1. */
	public void setPreviewTransparentValue(float value) {
		previewAlpha = value;
	}
}
