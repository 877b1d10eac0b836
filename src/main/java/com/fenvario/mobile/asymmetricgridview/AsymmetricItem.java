package com.fenvario.mobile.asymmetricgridview;

import android.os.Parcelable;

/**
 * An item of an AsymmetricGridView: it takes getColumnSpan() columns of its row.
 */
public interface AsymmetricItem extends Parcelable {

	int getColumnSpan();

	int getRowSpan();
}
