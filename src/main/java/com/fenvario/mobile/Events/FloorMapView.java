package com.fenvario.mobile.Events;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.fenvario.mobile.Databases.ExhibitorDB;
import com.fenvario.mobile.bean.ExhibitorsList;
import com.fenvario.mobile.bean.FloorMapCoordinateItem;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a floor map image with its hot spots. Pinch zooms between minScaleFactor and MAX_SCALE,
 * a drag pans, and a tap reports the hot spot under the finger. Hot spot edges are in image
 * pixels, so everything is drawn in image coordinates under one translate and scale.
 */
public class FloorMapView extends View {

	public interface FloorMapClickListner {
		void onclick(FloorMapCoordinateItem item);
	}

	private static final float MAX_SCALE = 5.0f;
	// Decoded bitmaps are kept below this size on their longer side
	private static final int MAX_BITMAP_SIZE = 4096;

	private static final int COLOR_SELECTED = Color.parseColor("#FFA000");
	private static final int COLOR_VISITED = Color.parseColor("#43A047");
	private static final int COLOR_DEFAULT = Color.RED;

	/**
	 * Current zoom. FloorMap's zoom buttons change it directly and invalidate.
	 */
	public float mScaleFactor = 1.f;
	/**
	 * Zoom that fits the whole image on screen; 0 until an image is set.
	 */
	public float minScaleFactor = 0;

	private float mPosX, mPosY;
	// Zoom of the last frame, to tell when the zoom buttons changed mScaleFactor
	private float drawnScale = 0;
	private Bitmap mBitmap;
	// Size of the image file, the space the hot spot edges are given in
	private int imageWidth, imageHeight;
	private boolean isFitted = false;

	private List<FloorMapCoordinateItem> items = new ArrayList<FloorMapCoordinateItem>();
	private int screenWidth, screenHeight;
	private boolean showExhStatus = false;
	private String defaultSelection;
	private FloorMapClickListner listner;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private Paint bitmapPaint, fillPaint, strokePaint;
	private RectF rect = new RectF();

	public FloorMapView(Context context) {
		super(context);
		bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(CommonFunctions.convertDpToPixel(2, context));
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		mGestureDetector = new GestureDetector(context, new GestureListener());
	}

	public void SetMap(List<FloorMapCoordinateItem> items) {
		this.items = items != null ? items : new ArrayList<FloorMapCoordinateItem>();
		if (showExhStatus)
			loadStatus();
		invalidate();
	}

	public void SetScreenWidth(int width) {
		screenWidth = width;
	}

	public void SetScreenHeight(int height) {
		screenHeight = height;
	}

	/**
	 * With true, booth spots are coloured by the exhibitor's status (selected or visited).
	 */
	public void setShowExhStatus(boolean showExhStatus) {
		this.showExhStatus = showExhStatus;
		if (showExhStatus)
			loadStatus();
		invalidate();
	}

	public void setClickListner(FloorMapClickListner listner) {
		this.listner = listner;
	}

	/**
	 * Highlights the spots whose mapping code holds Code and centres the map on the first one.
	 */
	public void SetDefaultSelection(String Code) {
		defaultSelection = Code;
		isFitted = false;
		invalidate();
	}

	/**
	 * Loads the map image from a local file. The bitmap is sampled down when large, but the hot
	 * spots keep the coordinates of the full image.
	 */
	public void SetImagePath(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		if (opt.outWidth <= 0 || opt.outHeight <= 0)
			return;
		imageWidth = opt.outWidth;
		imageHeight = opt.outHeight;

		int sample = 1;
		while (Math.max(imageWidth, imageHeight) / sample > MAX_BITMAP_SIZE)
			sample *= 2;
		opt = new BitmapFactory.Options();
		opt.inSampleSize = sample;
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeFile(path, opt);
		} catch (OutOfMemoryError e) {
			opt.inSampleSize = sample * 2;
			bmp = BitmapFactory.decodeFile(path, opt);
		}
		if (mBitmap != null && mBitmap != bmp)
			mBitmap.recycle();
		mBitmap = bmp;
		isFitted = false;
		invalidate();
	}

	/**
	 * Reloads the exhibitor statuses (they may have changed in the popup) and redraws.
	 */
	public void Refresh() {
		if (showExhStatus)
			loadStatus();
		invalidate();
	}

	private void loadStatus() {
		if (items.isEmpty())
			return;
		ExhibitorDB edb = new ExhibitorDB(getContext());
		for (FloorMapCoordinateItem item : items) {
			item.Status = ExhibitorDB.NonSelected;
			String code = firstCode(item.MAPPING_CODE);
			if (CommonFunctions.HasValue(code)) {
				ExhibitorsList ex = edb.getExhibitor(code);
				if (ex != null)
					item.Status = ex.Status;
			}
		}
		edb.close();
	}

	private static String firstCode(String mappingCode) {
		if (!CommonFunctions.HasValue(mappingCode))
			return "";
		String[] codes = mappingCode.split(",");
		return codes.length > 0 ? codes[0].trim() : "";
	}

	private boolean isDefaultSelection(FloorMapCoordinateItem item) {
		if (!CommonFunctions.HasValue(defaultSelection) || !CommonFunctions.HasValue(item.MAPPING_CODE))
			return false;
		for (String code : item.MAPPING_CODE.split(",")) {
			if (code.trim().equalsIgnoreCase(defaultSelection.trim()))
				return true;
		}
		return false;
	}

	private int viewWidth() {
		return getWidth() > 0 ? getWidth() : screenWidth;
	}

	private int viewHeight() {
		return getHeight() > 0 ? getHeight() : screenHeight;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		isFitted = false;
	}

	/**
	 * Sets minScaleFactor to the zoom that shows the whole image and starts there, or zoomed in
	 * on the default selection when there is one.
	 */
	private void fitImage() {
		if (imageWidth <= 0 || imageHeight <= 0 || viewWidth() <= 0 || viewHeight() <= 0)
			return;
		minScaleFactor = Math.min((float) viewWidth() / imageWidth, (float) viewHeight() / imageHeight);
		mScaleFactor = minScaleFactor;
		mPosX = 0;
		mPosY = 0;
		for (FloorMapCoordinateItem item : items) {
			if (isDefaultSelection(item)) {
				mScaleFactor = Math.min(minScaleFactor * 2, MAX_SCALE);
				float cx = (item.LEFT + item.RIGHT) / 2f;
				float cy = (item.TOP + item.BOTTOM) / 2f;
				mPosX = viewWidth() / 2f - cx * mScaleFactor;
				mPosY = viewHeight() / 2f - cy * mScaleFactor;
				break;
			}
		}
		drawnScale = mScaleFactor;
		isFitted = true;
	}

	// Keeps the image on screen: centred on an axis where it is smaller than the view, else no
	// gap at either edge.
	private void clampPosition() {
		float w = imageWidth * mScaleFactor;
		float h = imageHeight * mScaleFactor;
		if (w <= viewWidth())
			mPosX = (viewWidth() - w) / 2f;
		else
			mPosX = Math.min(0, Math.max(viewWidth() - w, mPosX));
		if (h <= viewHeight())
			mPosY = (viewHeight() - h) / 2f;
		else
			mPosY = Math.min(0, Math.max(viewHeight() - h, mPosY));
	}

	private float lowestScale() {
		return minScaleFactor == 0 ? .25f : minScaleFactor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null)
			return;
		if (!isFitted)
			fitImage();
		if (drawnScale > 0 && drawnScale != mScaleFactor) {
			// Zoomed from outside (the zoom buttons): keep the centre of the view in place
			float cx = viewWidth() / 2f;
			float cy = viewHeight() / 2f;
			mPosX = cx - (cx - mPosX) * mScaleFactor / drawnScale;
			mPosY = cy - (cy - mPosY) * mScaleFactor / drawnScale;
		}
		drawnScale = mScaleFactor;
		clampPosition();

		canvas.save();
		canvas.translate(mPosX, mPosY);
		canvas.scale(mScaleFactor, mScaleFactor);
		rect.set(0, 0, imageWidth, imageHeight);
		canvas.drawBitmap(mBitmap, null, rect, bitmapPaint);

		// The stroke keeps its on-screen width whatever the zoom
		float strokeWidth = CommonFunctions.convertDpToPixel(2, getContext()) / mScaleFactor;
		strokePaint.setStrokeWidth(strokeWidth);
		for (FloorMapCoordinateItem item : items) {
			spotRect(item, rect);
			int color = 0;
			boolean hasColor = false;
			if (isDefaultSelection(item)) {
				color = COLOR_DEFAULT;
				hasColor = true;
			} else if (showExhStatus && item.Status == ExhibitorDB.Selected) {
				color = COLOR_SELECTED;
				hasColor = true;
			} else if (showExhStatus && item.Status == ExhibitorDB.Visited) {
				color = COLOR_VISITED;
				hasColor = true;
			} else if (CommonFunctions.HasValue(item.COLOR_CODE)) {
				color = CommonFunctions.GetColor(item.COLOR_CODE, Color.TRANSPARENT);
				hasColor = color != Color.TRANSPARENT;
			}
			if (hasColor) {
				// Translucent fill so the map stays readable under the spot
				fillPaint.setColor(color);
				fillPaint.setAlpha(0x66);
				canvas.drawRect(rect, fillPaint);
				strokePaint.setColor(color);
				canvas.drawRect(rect, strokePaint);
			}
		}
		canvas.restore();
	}

	private static void spotRect(FloorMapCoordinateItem item, RectF r) {
		r.set(Math.min(item.LEFT, item.RIGHT), Math.min(item.TOP, item.BOTTOM),
				Math.max(item.LEFT, item.RIGHT), Math.max(item.TOP, item.BOTTOM));
	}

	/**
	 * The spot under a point of the view, the one drawn last when spots overlap; null if none.
	 */
	private FloorMapCoordinateItem findSpot(float x, float y) {
		float imgX = (x - mPosX) / mScaleFactor;
		float imgY = (y - mPosY) / mScaleFactor;
		RectF r = new RectF();
		for (int i = items.size() - 1; i >= 0; i--) {
			spotRect(items.get(i), r);
			if (r.contains(imgX, imgY))
				return items.get(i);
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float old = mScaleFactor;
			mScaleFactor = Math.max(lowestScale(), Math.min(mScaleFactor * detector.getScaleFactor(), MAX_SCALE));
			// Keep the point between the fingers in place
			float fx = detector.getFocusX();
			float fy = detector.getFocusY();
			mPosX = fx - (fx - mPosX) * mScaleFactor / old;
			mPosY = fy - (fy - mPosY) * mScaleFactor / old;
			drawnScale = mScaleFactor;
			invalidate();
			return true;
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (mScaleDetector.isInProgress())
				return false;
			mPosX -= distanceX;
			mPosY -= distanceY;
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (mBitmap == null || listner == null)
				return false;
			FloorMapCoordinateItem item = findSpot(e.getX(), e.getY());
			if (item != null) {
				listner.onclick(item);
				return true;
			}
			return false;
		}
	}
}
