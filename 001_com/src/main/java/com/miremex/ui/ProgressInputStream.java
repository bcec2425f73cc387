package com.miremex.ui;

import java.io.InputStream;
import java.util.function.IntConsumer;

/**
 * An input stream that tells a listener how many bytes each read took from it.
 */
public class ProgressInputStream extends com.miremex.engine.internal.ProgressInputStream {

	private final IntConsumer listener;
	private long reported;

	public ProgressInputStream(InputStream in, IntConsumer listener) {
		super(in);
		this.listener = listener;
	}

	@Override
	public void onBytesRead(long numberOfBytesRead) {
		listener.accept((int) (numberOfBytesRead - reported));
		reported = numberOfBytesRead;
	}
}
