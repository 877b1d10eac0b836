package com.fenvario.mobile.utility;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read from a response: Percentage is the share of the given length read so
 * far (0 while the length is unknown).
 */
public class ProgressFilterInputStream extends FilterInputStream {
	public int Percentage = 0;
	private final long length;
	private long total = 0;

	public ProgressFilterInputStream(InputStream in, long length) {
		super(in);
		this.length = length;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b >= 0)
			count(1);
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		int n = super.read(buffer, offset, count);
		if (n > 0)
			count(n);
		return n;
	}

	private void count(int n) {
		total += n;
		if (length > 0)
			Percentage = (int) Math.min(100, total * 100 / length);
	}
}
