package com.fenvario.mobile.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;

/**
 * TextView whose font can be switched to one of the app's asset fonts (for example
 * "fonts/regular.ttf"). Loaded typefaces are cached, so each font file is read only once.
 */
public class TextViewPlus extends TextView {

	private static final String TAG = "TextViewPlus";
	private static final HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

	public TextViewPlus(Context context) {
		super(context);
	}

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the typeface loaded from the given asset path. A font that cannot be loaded leaves the
	 * current typeface unchanged.
	 */
	public void setCustomFont(Context ctx, String asset) {
		Typeface tf = getFont(ctx, asset);
		if (tf != null)
			setTypeface(tf);
	}

	/**
	 * Returns the cached typeface for the asset path, loading it on first use; null when the
	 * asset cannot be read. Shared with CustomEditText.
	 */
	static Typeface getFont(Context ctx, String asset) {
		if (asset == null || asset.length() == 0)
			return null;
		synchronized (fontCache) {
			Typeface tf = fontCache.get(asset);
			if (tf == null) {
				try {
					tf = Typeface.createFromAsset(ctx.getApplicationContext().getAssets(), asset);
					fontCache.put(asset, tf);
				} catch (Exception e) {
					Log.e(TAG, "Could not get typeface: " + asset, e);
					return null;
				}
			}
			return tf;
		}
	}
}
