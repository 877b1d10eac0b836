package com.fenvario.mobile.asymmetricgridview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that shows an AsymmetricGridViewAdapter's items as a grid. The number of columns is
 * how many columns of the requested width (plus spacing) fit the view's width; the spare width is
 * shared out so the columns fill the row. A requested width of 0 or less gives a single column.
 * <p>
 * Unless its height is exact, the view grows to show every row, so several grids can be stacked
 * in one scrolling page. Item clicks reach the OnItemClickListener with the clicked item's view,
 * whose tag is an AdapterImpl.ViewState, and the item's position in the wrapped adapter.
 */
public class AsymmetricGridView extends ListView {

	private int requestedColumnWidth = -1;
	private int requestedHorizontalSpacing;
	private int numColumns = 1;
	private int columnWidth;
	private OnItemClickListener onItemClickListener;

	public AsymmetricGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Rows are separated by a transparent divider as high as the horizontal spacing.
		setDivider(new ColorDrawable(Color.TRANSPARENT));
		setDividerHeight(0);
	}

	/**
	 * Width in pixels each column should have at least.
	 */
	public void setRequestedColumnWidth(int width) {
		requestedColumnWidth = width;
		requestLayout();
	}

	/**
	 * Gap in pixels between items of a row, also used between rows.
	 */
	public void setRequestedHorizontalSpacing(int spacing) {
		requestedHorizontalSpacing = spacing;
		setDividerHeight(spacing);
		requestLayout();
	}

	/**
	 * Keeps the listener for item clicks; rows themselves are not clickable.
	 */
	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	int getNumColumns() {
		return numColumns;
	}

	int getColumnWidth() {
		return columnWidth;
	}

	int getRequestedHorizontalSpacing() {
		return requestedHorizontalSpacing;
	}

	void fireOnItemClick(int position, View view, long id) {
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(this, view, position, id);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0
				&& updateColumns(width - getPaddingLeft() - getPaddingRight())
				&& getAdapter() instanceof AsymmetricGridViewAdapter) {
			// Rows are rebuilt before the list measures them with the new column count.
			((AsymmetricGridViewAdapter) getAdapter()).recalculateItemsPerRow();
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Works out the column count and width for the available width; true when either changed.
	 */
	private boolean updateColumns(int availableWidth) {
		int spacing = requestedHorizontalSpacing;
		int columns = 1;
		if (requestedColumnWidth > 0) {
			columns = Math.max(1, (availableWidth + spacing) / (requestedColumnWidth + spacing));
		}
		int width = Math.max(0, (availableWidth - spacing * (columns - 1)) / columns);
		boolean changed = columns != numColumns || width != columnWidth;
		numColumns = columns;
		columnWidth = width;
		return changed;
	}
}
