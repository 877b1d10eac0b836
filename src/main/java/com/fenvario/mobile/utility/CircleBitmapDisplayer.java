package com.fenvario.mobile.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Universal Image Loader displayer that shows the bitmap centre-cropped to a circle, with a ring
 * of strokeWidth pixels in strokeColor around it. A stroke width of 0 draws no ring.
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	private final float strokeWidth;
	private final int strokeColor;

	public CircleBitmapDisplayer(float strokeWidth, int strokeColor) {
		this.strokeWidth = strokeWidth;
		this.strokeColor = strokeColor;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageDrawable(new CircleDrawable(bitmap, strokeWidth, strokeColor));
	}

	/**
	 * Draws the bitmap through a shader into the largest circle that fits the bounds. The shader
	 * matrix scales the bitmap to cover that circle and centres it.
	 */
	private static class CircleDrawable extends Drawable {
		private final Bitmap bitmap;
		private final BitmapShader shader;
		private final Paint paint;
		private final Paint strokePaint;
		private final float strokeWidth;
		private float centerX, centerY, radius;

		CircleDrawable(Bitmap bitmap, float strokeWidth, int strokeColor) {
			this.bitmap = bitmap;
			this.strokeWidth = strokeWidth;
			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			paint.setShader(shader);
			strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			centerX = bounds.exactCenterX();
			centerY = bounds.exactCenterY();
			radius = Math.min(bounds.width(), bounds.height()) / 2f;

			// Centre crop: the smaller side of the bitmap fills the circle's diameter.
			float diameter = radius * 2;
			float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			matrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f,
					centerY - bitmap.getHeight() * scale / 2f);
			shader.setLocalMatrix(matrix);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawCircle(centerX, centerY, radius, paint);
			if (strokeWidth > 0) {
				// The ring is drawn inside the circle so it is not clipped by the bounds.
				canvas.drawCircle(centerX, centerY, radius - strokeWidth / 2f, strokePaint);
			}
		}

		@Override
		public int getIntrinsicWidth() {
			return bitmap.getWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			return bitmap.getHeight();
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
			strokePaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
