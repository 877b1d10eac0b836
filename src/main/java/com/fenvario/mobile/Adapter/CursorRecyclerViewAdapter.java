package com.fenvario.mobile.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor: adapter position n binds cursor row n. Subclasses bind
 * from the cursor, already moved to the row, in onBindViewHolder(VH, Cursor). A null cursor
 * shows no items. The context argument is not used by this class.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	private final Cursor mCursor;
	private final int mRowIdColumn;

	public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
		mCursor = cursor;
		mRowIdColumn = cursor != null ? cursor.getColumnIndex("_id") : -1;
	}

	public Cursor getCursor() {
		return mCursor;
	}

	@Override
	public int getItemCount() {
		return mCursor != null ? mCursor.getCount() : 0;
	}

	/**
	 * The row's "_id" value, or NO_ID when the cursor has no such column or no such row.
	 */
	@Override
	public long getItemId(int position) {
		if (mCursor != null && mRowIdColumn >= 0 && mCursor.moveToPosition(position)) {
			return mCursor.getLong(mRowIdColumn);
		}
		return RecyclerView.NO_ID;
	}

	public abstract void onBindViewHolder(VH viewHolder, Cursor cursor);

	/**
	 * Moves the cursor to the position, then hands it to onBindViewHolder(VH, Cursor).
	 */
	@Override
	public void onBindViewHolder(VH viewHolder, int position) {
		if (!mCursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}
		onBindViewHolder(viewHolder, mCursor);
	}
}
