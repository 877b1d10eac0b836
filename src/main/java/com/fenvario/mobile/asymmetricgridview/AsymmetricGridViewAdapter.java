package com.fenvario.mobile.asymmetricgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a ListAdapter whose items are AsymmetricItems and presents them to an
 * AsymmetricGridView as rows: each list position is one row holding as many items as fit the
 * grid's columns. Changes in the wrapped adapter rebuild the rows.
 */
public class AsymmetricGridViewAdapter extends BaseAdapter {

	private final AdapterImpl adapterImpl;

	public AsymmetricGridViewAdapter(Context context, AsymmetricGridView listView, ListAdapter adapter) {
		adapterImpl = new AdapterImpl(context, listView, adapter);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				recalculateItemsPerRow();
			}

			@Override
			public void onInvalidated() {
				recalculateItemsPerRow();
			}
		});
	}

	@Override
	public int getCount() {
		return adapterImpl.getRowCount();
	}

	/**
	 * The row's items, a List of AdapterImpl.RowItem.
	 */
	@Override
	public Object getItem(int position) {
		return adapterImpl.getRow(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return adapterImpl.getView(position, convertView);
	}

	/**
	 * Rows are not clickable as a whole; their items handle clicks.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	void recalculateItemsPerRow() {
		adapterImpl.recalculateItemsPerRow();
		notifyDataSetChanged();
	}
}
