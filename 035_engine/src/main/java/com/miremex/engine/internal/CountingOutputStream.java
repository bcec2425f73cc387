package com.miremex.engine.internal;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is used to track the number of bytes written to the stream.
 *
 * @exclude
 */
public class CountingOutputStream extends OutputStream {

    private final OutputStream out;
    private long count = 0;

    /**
     * Creates a new output stream that counts the number of written bytes. This stream is used as a decorator around the
     * underlying {@link #out} output stream.
     *
     * @param out       The output stream to which data will be written.
     */
    public CountingOutputStream(OutputStream out) {
        this.out = out;
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void write(byte b[], int off, int len) throws IOException {
        // The count grows only after the wrapped write returns, so a failed write is not counted.
        out.write(b, off, len);
        // len is counted as requested. A zero-length write still fires the callback.
        count += len;
        onBytesWritten(count);
    }

    @Override
    public void write(byte b[]) throws IOException {
        out.write(b);
        count += b.length;
        onBytesWritten(count);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        ++count;
        onBytesWritten(count);
    }

    /**
     * Called after each write to the underlying {@linkplain #out stream}.
     *
     * @param byteCount Total number of bytes written through this stream so far.
     */
    public void onBytesWritten(long byteCount) {
    }

    /**
     * Returns the number of bytes written through this stream.
     *
     * @return Number of bytes written through this stream.
     */
    public long getCount() {
        return count;
    }
}
