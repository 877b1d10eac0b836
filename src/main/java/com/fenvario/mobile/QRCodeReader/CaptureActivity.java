package com.fenvario.mobile.QRCodeReader;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import stubcamera.FrameSource;

/**
 * Reads a QR code from the camera preview with zxing and returns its text in the "value" extra
 * (RESULT_OK). The caller starts it with request code 2020. The preview frames (NV21) come from
 * the back camera, or from the FrameSource stand-in when Camera.open() gives no camera.
 * ScanBarcodeActivity reuses the camera handling and only changes decode.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final int FRAME_DELAY = 200;

	private final Handler handler = new Handler();
	private final MultiFormatReader reader = new MultiFormatReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	private SurfaceView surfaceView;
	private boolean hasSurface = false;
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

		// The preview fills the screen; no layout is needed.
		surfaceView = new SurfaceView(this);
		setContentView(surfaceView);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A subclass may already be finishing here (ScanBarcodeActivity without a detector).
		if (isFinishing())
			return;
		openCamera();
		if (camera == null)
			handler.post(nextFrame);
		else if (hasSurface)
			startPreview(surfaceView.getHolder());
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(nextFrame);
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	/**
	 * Opens the back camera. Without one (none on the device, null, or an exception such as a
	 * missing permission) camera stays null and the frames come from FrameSource.
	 */
	private void openCamera() {
		camera = null;
		if (Camera.getNumberOfCameras() == 0)
			return;
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
		handler.post(nextFrame);
	}

	/** Asks for the next frame: one preview frame from the camera, else the stand-in's frame. */
	private final Runnable nextFrame = new Runnable() {
		public void run() {
			if (camera != null) {
				camera.setOneShotPreviewCallback(CaptureActivity.this);
			} else {
				FrameSource frame = FrameSource.next();
				if (frame != null)
					onFrame(frame.data, frame.width, frame.height);
				else
					handler.postDelayed(this, FRAME_DELAY);
			}
		}
	};

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		onFrame(data, size.width, size.height);
	}

	/** Returns the decoded text to the caller, or waits a moment and tries the next frame. */
	private void onFrame(byte[] data, int width, int height) {
		String text = decode(data, width, height);
		if (text != null) {
			setResult(RESULT_OK, new Intent().putExtra("value", text));
			finish();
		} else {
			handler.postDelayed(nextFrame, FRAME_DELAY);
		}
	}

	/**
	 * Decodes a QR code in an NV21 frame (only its luminance plane is read). Returns null when
	 * the frame holds none.
	 */
	protected String decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (NotFoundException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null)
			startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
