package com.fenvario.mobile.sliceview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Gives a view a card background: a filled rectangle whose corners are rounded unless their
 * "rect" switch is on, with a soft shadow band along the top and/or bottom edge. Rows of a
 * grouped list use this to join into one card (square inner corners, no inner shadows).
 * <p>
 * Defaults: every corner rounded, both edge shadows shown, radius 0 and elevation 2dp. The fill
 * is the view's current background colour when that is a plain colour, white otherwise. Radius
 * and elevation are in dp. Each setter redraws the view at once.
 */
public class Slice {

	private static final int SHADOW_COLOR = 0x33000000;

	private final View view;
	private final SliceDrawable drawable;

	public Slice(View view) {
		this.view = view;
		int color = Color.WHITE;
		if (view.getBackground() instanceof ColorDrawable) {
			color = ((ColorDrawable) view.getBackground()).getColor();
		} else if (view.getBackground() instanceof SliceDrawable) {
			// A recycled row keeps the fill of its previous Slice.
			color = ((SliceDrawable) view.getBackground()).fillPaint.getColor();
		}
		drawable = new SliceDrawable(color, dp(2));
		view.setBackgroundDrawable(drawable);
	}

	/**
	 * Corner radius in dp for the corners that are not switched to square.
	 */
	public void setRadius(float radius) {
		drawable.radius = dp(radius);
		drawable.invalidateSelf();
	}

	/**
	 * Depth of the edge shadow bands in dp; 0 removes them.
	 */
	public void setElevation(float elevation) {
		drawable.elevation = dp(elevation);
		drawable.invalidateSelf();
	}

	/**
	 * Fill colour of the card.
	 */
	public void setColor(int color) {
		drawable.fillPaint.setColor(color);
		drawable.invalidateSelf();
	}

	/** true draws the left-top corner square instead of rounded. */
	public void showLeftTopRect(boolean show) {
		drawable.squareCorners[0] = show;
		drawable.invalidateSelf();
	}

	/** true draws the right-top corner square instead of rounded. */
	public void showRightTopRect(boolean show) {
		drawable.squareCorners[1] = show;
		drawable.invalidateSelf();
	}

	/** true draws the right-bottom corner square instead of rounded. */
	public void showRightBottomRect(boolean show) {
		drawable.squareCorners[2] = show;
		drawable.invalidateSelf();
	}

	/** true draws the left-bottom corner square instead of rounded. */
	public void showLeftBottomRect(boolean show) {
		drawable.squareCorners[3] = show;
		drawable.invalidateSelf();
	}

	/** Shows or hides the shadow band above the card. */
	public void showTopEdgeShadow(boolean show) {
		drawable.topShadow = show;
		drawable.invalidateSelf();
	}

	/** Shows or hides the shadow band below the card. */
	public void showBottomEdgeShadow(boolean show) {
		drawable.bottomShadow = show;
		drawable.invalidateSelf();
	}

	private float dp(float value) {
		return value * view.getResources().getDisplayMetrics().density;
	}

	/**
	 * The card itself. The shadow bands take their depth from the bounds, so the card shrinks by
	 * the elevation at each edge whose shadow is shown.
	 */
	private static class SliceDrawable extends Drawable {
		final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// left-top, right-top, right-bottom, left-bottom
		final boolean[] squareCorners = new boolean[4];
		boolean topShadow = true;
		boolean bottomShadow = true;
		float radius;
		float elevation;
		private final Path path = new Path();
		private final RectF card = new RectF();

		SliceDrawable(int color, float elevation) {
			fillPaint.setColor(color);
			this.elevation = elevation;
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			float top = bounds.top + (topShadow ? elevation : 0);
			float bottom = bounds.bottom - (bottomShadow ? elevation : 0);
			card.set(bounds.left, top, bounds.right, bottom);

			if (topShadow && elevation > 0) {
				shadowPaint.setShader(new LinearGradient(0, top, 0, bounds.top,
						SHADOW_COLOR, Color.TRANSPARENT, Shader.TileMode.CLAMP));
				canvas.drawRect(bounds.left + cornerRadius(0), bounds.top,
						bounds.right - cornerRadius(1), top, shadowPaint);
			}
			if (bottomShadow && elevation > 0) {
				shadowPaint.setShader(new LinearGradient(0, bottom, 0, bounds.bottom,
						SHADOW_COLOR, Color.TRANSPARENT, Shader.TileMode.CLAMP));
				canvas.drawRect(bounds.left + cornerRadius(3), bottom,
						bounds.right - cornerRadius(2), bounds.bottom, shadowPaint);
			}

			float[] radii = new float[8];
			for (int i = 0; i < 4; i++) {
				radii[i * 2] = radii[i * 2 + 1] = cornerRadius(i);
			}
			path.reset();
			path.addRoundRect(card, radii, Path.Direction.CW);
			canvas.drawPath(path, fillPaint);
		}

		private float cornerRadius(int corner) {
			return squareCorners[corner] ? 0 : radius;
		}

		@Override
		public void setAlpha(int alpha) {
			fillPaint.setAlpha(alpha);
			invalidateSelf();
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			fillPaint.setColorFilter(colorFilter);
			invalidateSelf();
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
