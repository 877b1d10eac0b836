package com.fenvario.mobile.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView whose rows may hold focusable children (the filter rows contain an EditText), so
 * those children can take focus and receive typing.
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
		init();
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setItemsCanFocus(true);
	}
}
