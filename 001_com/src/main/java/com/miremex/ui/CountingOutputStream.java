/*
 * Wraps another output stream, passing each write, flush and close straight through and, after
 * each write returns, adding the byte count to a running total and handing the same count to an
 * optional callback.
 */
package com.miremex.ui;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;
import java.util.function.IntConsumer;

public class CountingOutputStream extends OutputStream
{
    private final OutputStream out;
    private final IntConsumer byteCounter;
    private long bytesWritten = 0;

    public CountingOutputStream(OutputStream out)
    {
        this(out, b -> {});
    }

    public CountingOutputStream(OutputStream out, IntConsumer byteCounter)
    {
        Objects.requireNonNull(out);
        this.out = out;
        // One consumer updates the total first and then calls the caller's consumer; the
        // one-argument constructor supplies a no-op, so only the total changes.
        this.byteCounter = ((IntConsumer) b -> bytesWritten += b).andThen(byteCounter);
    }

    @Override
    public void write(int b) throws IOException
    {
        out.write(b);
        // A write that throws never reaches this line, so it is not counted.
        byteCounter.accept(1);
    }

    @Override
    public void write(byte[] b) throws IOException
    {
        out.write(b);
        byteCounter.accept(b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        out.write(b, off, len);
        byteCounter.accept(len);
    }

    @Override
    public void flush() throws IOException
    {
        out.flush();
    }

    @Override
    public void close() throws IOException
    {
        out.close();
    }
}
