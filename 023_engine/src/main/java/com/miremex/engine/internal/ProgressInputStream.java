package com.miremex.engine.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that reports after each read how many bytes have been read from it so far.
 */
public abstract class ProgressInputStream extends FilterInputStream {

    private long bytesRead;

    protected ProgressInputStream(InputStream in) {
        super(in);
    }

    /** Called after each read with the total number of bytes read so far. */
    public abstract void onBytesRead(long numberOfBytesRead);

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            advance(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) {
            advance(n);
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        if (skipped > 0) {
            advance(skipped);
        }
        return skipped;
    }

    private void advance(long n) {
        bytesRead += n;
        onBytesRead(bytesRead);
    }
}
