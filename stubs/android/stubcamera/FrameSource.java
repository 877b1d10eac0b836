/*
 * Stands in for the camera, which cannot be had here (no device): when Camera.open() gives no
 * camera, the QR scanners (QRCodeReader.CaptureActivity, VisionBarcodeReader.ScanBarcodeActivity)
 * take their preview frames from here. A test sets an image file or a ready NV21 frame; the same
 * frame is handed out until it is changed or cleared, and with nothing set there are no frames.
 */
package stubcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Arrays;

public class FrameSource {
	/** NV21 data: width * height luminance bytes, then the interleaved chroma (width * height / 2). */
	public final byte[] data;
	public final int width;
	public final int height;

	private static volatile FrameSource current;

	private FrameSource(byte[] data, int width, int height) {
		this.data = data;
		this.width = width;
		this.height = height;
	}

	public static void setFrame(byte[] nv21, int width, int height) {
		current = new FrameSource(nv21, width, height);
	}

	/**
	 * Decodes the image file and turns it into a grey NV21 frame (the luminance of each pixel,
	 * neutral chroma). Odd sizes are cut to even ones, as NV21 needs.
	 */
	public static void setImage(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		int width = bitmap.getWidth() & ~1;
		int height = bitmap.getHeight() & ~1;
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
			nv21[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
		}
		Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
		setFrame(nv21, width, height);
	}

	public static void clear() {
		current = null;
	}

	/** The frame the camera would show now, or null when there is none. */
	public static FrameSource next() {
		return current;
	}
}
