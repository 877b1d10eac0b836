package com.fenvario.mobile.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText whose font can be switched to one of the app's asset fonts, sharing the typeface
 * cache of TextViewPlus.
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the typeface loaded from the given asset path (for example "fonts/semi_bold.ttf"). A
	 * font that cannot be loaded leaves the current typeface unchanged.
	 */
	public void setCustomFont(Context ctx, String asset) {
		Typeface tf = TextViewPlus.getFont(ctx, asset);
		if (tf != null)
			setTypeface(tf);
	}
}
