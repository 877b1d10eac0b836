package com.fenvario.mobile.SlidingTabControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.TextViewPlus;

/**
 * Scrollable tab strip for a ViewPager. One TextView tab per page, titled from the adapter's
 * getPageTitle; tapping a tab selects its page, and a line under the selected tab follows the
 * pager as it scrolls. updateCount adds a count to a tab's title, e.g. "Messages (3)".
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Gives the indicator colour for the tab at a position.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	private static final int TAB_PADDING_DIPS = 16;
	private static final int TAB_TEXT_SIZE_SP = 14;
	private static final int TITLE_OFFSET_DIPS = 24;
	// opacity of the titles of tabs that are not selected
	private static final float UNSELECTED_ALPHA = 0.7f;

	private final TabStrip tabStrip;
	private final int titleOffset;
	private ViewPager viewPager;
	private boolean distributeEvenly = false;
	// page titles without counts, one per tab
	private String[] titles = new String[0];

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		private int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position < 0 || position >= tabStrip.getChildCount())
				return;
			tabStrip.onPagerScrolled(position, positionOffset);
			View tab = tabStrip.getChildAt(position);
			int extra = tab != null ? (int) (positionOffset * tab.getWidth()) : 0;
			scrollToTab(position, extra);
		}

		@Override
		public void onPageSelected(int position) {
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.onPagerScrolled(position, 0f);
				scrollToTab(position, 0);
			}
			updateSelectedTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
		}
	};

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// lets the strip stretch to the full width when the tabs are distributed evenly
		setFillViewport(true);
		titleOffset = dp(TITLE_OFFSET_DIPS);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	private int dp(float value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics()));
	}

	/**
	 * true gives every tab the same share of the width instead of its text width.
	 */
	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	/**
	 * Sets the colorizer that picks the indicator colour of each tab.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.setColorizer(tabColorizer);
	}

	/**
	 * Builds the tabs from the pager's adapter and follows its page changes.
	 */
	public void setViewPager(ViewPager pager) {
		if (viewPager != null)
			viewPager.removeOnPageChangeListener(pageListener);
		tabStrip.removeAllViews();
		titles = new String[0];
		viewPager = pager;
		if (pager != null) {
			pager.addOnPageChangeListener(pageListener);
			populateTabStrip();
		}
	}

	/**
	 * Shows the count after the title of the tab titled title, e.g. "Messages (3)"; a count of 0
	 * or less shows the title alone. Titles are compared ignoring case.
	 */
	public void updateCount(String title, int count) {
		for (int i = 0; i < titles.length; i++) {
			if (titles[i].equalsIgnoreCase(title)) {
				TextView tab = (TextView) tabStrip.getChildAt(i);
				tab.setText(count > 0 ? titles[i] + " (" + count + ")" : titles[i]);
			}
		}
	}

	private void populateTabStrip() {
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null)
			return;
		int count = adapter.getCount();
		titles = new String[count];
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			titles[i] = title != null ? title.toString() : "";
			TextView tab = createTabView(getContext());
			tab.setText(titles[i]);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			if (distributeEvenly)
				tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
			else
				tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		}
		int current = viewPager.getCurrentItem();
		tabStrip.onPagerScrolled(current, 0f);
		updateSelectedTab(current);
	}

	private TextView createTabView(Context context) {
		TextViewPlus tab = new TextViewPlus(context);
		tab.setCustomFont(context, context.getString(R.string.semi_bold));
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
		tab.setTextColor(ContextCompat.getColor(context, R.color.TabHeaderTextColor));
		tab.setSingleLine(true);
		tab.setEllipsize(TextUtils.TruncateAt.END);
		int padding = dp(TAB_PADDING_DIPS);
		tab.setPadding(padding, padding, padding, padding);
		return tab;
	}

	private void updateSelectedTab(int position) {
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			View tab = tabStrip.getChildAt(i);
			tab.setSelected(i == position);
			tab.setAlpha(i == position ? 1f : UNSELECTED_ALPHA);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (viewPager != null)
			scrollToTab(viewPager.getCurrentItem(), 0);
	}

	private void scrollToTab(int position, int positionOffset) {
		View tab = tabStrip.getChildAt(position);
		if (tab == null)
			return;
		int x = tab.getLeft() + positionOffset;
		// keeps part of the previous tab in view
		if (position > 0 || positionOffset > 0)
			x -= titleOffset;
		scrollTo(x, 0);
	}

	/**
	 * Row of tabs that draws the indicator line under the selected tab, sliding it towards the
	 * next tab while the pager is between pages.
	 */
	private static class TabStrip extends LinearLayout {

		private final Paint indicatorPaint = new Paint();
		private final int indicatorHeight;
		private final int defaultColor;
		private TabColorizer colorizer;
		private int selectedPosition;
		private float selectionOffset;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			setOrientation(HORIZONTAL);
			indicatorHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
					getResources().getDisplayMetrics()));
			defaultColor = ContextCompat.getColor(context, R.color.brandColor);
		}

		void setColorizer(TabColorizer colorizer) {
			this.colorizer = colorizer;
			invalidate();
		}

		void onPagerScrolled(int position, float offset) {
			selectedPosition = position;
			selectionOffset = offset;
			invalidate();
		}

		private int colorAt(int position) {
			return colorizer != null ? colorizer.getIndicatorColor(position) : defaultColor;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int count = getChildCount();
			if (count == 0 || selectedPosition >= count)
				return;
			View selected = getChildAt(selectedPosition);
			int left = selected.getLeft();
			int right = selected.getRight();
			int color = colorAt(selectedPosition);
			if (selectionOffset > 0f && selectedPosition < count - 1) {
				View next = getChildAt(selectedPosition + 1);
				left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
				right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
				if (selectionOffset > 0.5f)
					color = colorAt(selectedPosition + 1);
			}
			indicatorPaint.setColor(color);
			int height = getHeight();
			canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
		}
	}
}
