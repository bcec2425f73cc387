package com.miremex.engine.internal;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that reports after each write how many bytes have been written to it so far.
 */
public abstract class ProgressOutputStream extends FilterOutputStream {

    private long bytesWritten;

    protected ProgressOutputStream(OutputStream out) {
        super(out);
    }

    /** Called after each write with the total number of bytes written so far. */
    public abstract void onBytesWritten(long bytesWritten);

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        advance(1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        advance(len);
    }

    private void advance(long n) {
        bytesWritten += n;
        onBytesWritten(bytesWritten);
    }
}
