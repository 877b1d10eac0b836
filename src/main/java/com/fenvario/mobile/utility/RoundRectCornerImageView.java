package com.fenvario.mobile.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Clips its image to a rounded rectangle that matches the view's current size, with the corner
 * radius chosen by device type.
 */
public class RoundRectCornerImageView extends ImageView {

	private Path path;
	private RectF rect;

	private float radius = 18.0f;

	public RoundRectCornerImageView(final Context context) {
		super(context);
		init(context);
	}

	public RoundRectCornerImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RoundRectCornerImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context context) {
		path = new Path();
		// The radius is in pixels: 5 on tablets, 18 otherwise.
		radius = CommonFunctions.isTablet(context) ? 5.0f : 18.0f;

	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// Rebuilt on every draw so the clip follows size changes.
		rect = new RectF(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// clipPath can throw on some hardware-accelerated canvases. The image then draws with
		// square corners instead of failing.
		try {
			canvas.clipPath(path);
		} catch (final UnsupportedOperationException ex) {
			ex.printStackTrace();
		}

		super.onDraw(canvas);
	}
}
