package com.fenvario.mobile.VisionBarcodeReader;

import android.graphics.ImageFormat;
import android.os.Bundle;
import android.util.SparseArray;

import com.fenvario.mobile.QRCodeReader.CaptureActivity;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.nio.ByteBuffer;

/**
 * Reads a QR code with the Play services vision BarcodeDetector and returns its text in the
 * "value" extra (RESULT_OK, request code 2020). The camera and stand-in frames are handled as
 * in CaptureActivity. When the detector is not operational it answers result code 404 at once,
 * so the caller falls back to CaptureActivity.
 */
public class ScanBarcodeActivity extends CaptureActivity {

	private BarcodeDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
		if (!detector.isOperational()) {
			setResult(404);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		detector.release();
		super.onDestroy();
	}

	@Override
	protected String decode(byte[] data, int width, int height) {
		Frame frame = new Frame.Builder()
				.setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21).build();
		SparseArray<Barcode> barcodes = detector.detect(frame);
		return barcodes.size() > 0 ? barcodes.valueAt(0).rawValue : null;
	}
}
