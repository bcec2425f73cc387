package com.miremex.engine.internal;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that reports the number of bytes written so far after each write.
 */
public abstract class ProgressOutputStream extends FilterOutputStream {

	private long bytesWritten;

	protected ProgressOutputStream(OutputStream out) {
		super(out);
	}

	/**
	 * Called after each write with the total number of bytes written to the stream.
	 */
	public abstract void onBytesWritten(long bytesWritten);

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		count(1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		count(len);
	}

	private void count(long n) {
		bytesWritten += n;
		onBytesWritten(bytesWritten);
	}
}
