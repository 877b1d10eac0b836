package com.fenvario.mobile.asymmetricgridview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the wrapped adapter's items out in rows for an AsymmetricGridView. Items fill a row left
 * to right, each taking its column span (at most the column count); an item that does not fit
 * starts the next row. Each row is a horizontal LinearLayout of cells, one FrameLayout per item
 * holding the wrapped adapter's view; a cell's tag is its ViewState.
 */
public class AdapterImpl {

	/**
	 * Tag of an item's cell view: the item shown there.
	 */
	public static class ViewState {
		public final RowItem rowItem;
		final int viewType;

		ViewState(RowItem rowItem, int viewType) {
			this.rowItem = rowItem;
			this.viewType = viewType;
		}
	}

	/**
	 * One item placed in a row: its position in the wrapped adapter and the columns it takes.
	 */
	public static class RowItem {
		private final int index;
		private final int columnSpan;
		private final AsymmetricItem item;

		RowItem(int index, int columnSpan, AsymmetricItem item) {
			this.index = index;
			this.columnSpan = columnSpan;
			this.item = item;
		}

		public AsymmetricItem getItem() {
			return item;
		}

		int getIndex() {
			return index;
		}

		int getColumnSpan() {
			return columnSpan;
		}
	}

	private final Context context;
	private final AsymmetricGridView listView;
	private final ListAdapter wrappedAdapter;
	private final List<List<RowItem>> rows = new ArrayList<>();

	private final View.OnClickListener cellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewState state = (ViewState) v.getTag();
			int index = state.rowItem.getIndex();
			listView.fireOnItemClick(index, v, wrappedAdapter.getItemId(index));
		}
	};

	AdapterImpl(Context context, AsymmetricGridView listView, ListAdapter wrappedAdapter) {
		this.context = context;
		this.listView = listView;
		this.wrappedAdapter = wrappedAdapter;
		recalculateItemsPerRow();
	}

	int getRowCount() {
		return rows.size();
	}

	List<RowItem> getRow(int position) {
		return rows.get(position);
	}

	/**
	 * Rebuilds the rows from the wrapped adapter and the grid's current column count.
	 */
	void recalculateItemsPerRow() {
		rows.clear();
		int columns = listView.getNumColumns();
		List<RowItem> row = new ArrayList<>();
		int used = 0;
		for (int i = 0; i < wrappedAdapter.getCount(); i++) {
			AsymmetricItem item = (AsymmetricItem) wrappedAdapter.getItem(i);
			int span = Math.min(Math.max(1, item.getColumnSpan()), columns);
			if (used + span > columns) {
				rows.add(row);
				row = new ArrayList<>();
				used = 0;
			}
			row.add(new RowItem(i, span, item));
			used += span;
		}
		if (!row.isEmpty()) {
			rows.add(row);
		}
	}

	/**
	 * Builds, or refills a recycled, row view. Cells of the recycled row are reused for items of
	 * the same view type, so the wrapped adapter gets its own views back as convertView.
	 */
	View getView(int position, View convertView) {
		LinearLayout rowView;
		List<FrameLayout> oldCells = new ArrayList<>();
		if (convertView instanceof LinearLayout) {
			rowView = (LinearLayout) convertView;
			for (int i = 0; i < rowView.getChildCount(); i++) {
				oldCells.add((FrameLayout) rowView.getChildAt(i));
			}
			rowView.removeAllViews();
		} else {
			rowView = new LinearLayout(context);
			rowView.setOrientation(LinearLayout.HORIZONTAL);
			rowView.setGravity(Gravity.CENTER_HORIZONTAL);
			rowView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}

		int spacing = listView.getRequestedHorizontalSpacing();
		int columnWidth = listView.getColumnWidth();
		List<RowItem> row = rows.get(position);
		for (int i = 0; i < row.size(); i++) {
			RowItem rowItem = row.get(i);
			int viewType = wrappedAdapter.getItemViewType(rowItem.getIndex());
			FrameLayout cell = takeCell(oldCells, viewType);
			View child = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
			View itemView = wrappedAdapter.getView(rowItem.getIndex(), child, cell);
			if (itemView != child) {
				cell.removeAllViews();
				cell.addView(itemView);
			}
			cell.setTag(new ViewState(rowItem, viewType));

			int span = rowItem.getColumnSpan();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					span * columnWidth + (span - 1) * spacing, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = i == 0 ? 0 : spacing;
			rowView.addView(cell, params);
		}
		return rowView;
	}

	private FrameLayout takeCell(List<FrameLayout> oldCells, int viewType) {
		for (int i = 0; i < oldCells.size(); i++) {
			FrameLayout cell = oldCells.get(i);
			if (((ViewState) cell.getTag()).viewType == viewType) {
				return oldCells.remove(i);
			}
		}
		FrameLayout cell = new FrameLayout(context);
		cell.setOnClickListener(cellClickListener);
		return cell;
	}
}
