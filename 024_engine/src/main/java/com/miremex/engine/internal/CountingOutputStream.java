package com.miremex.engine.internal;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that counts the number of bytes that have been written to it.
 *
 */
public class CountingOutputStream extends OutputStream {
  private final OutputStream out;
  private long count = 0;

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
  public void write(byte[] b, int off, int len) throws IOException {
    // The count grows only after the underlying write returns, so a write that throws leaves it
    // unchanged. A zero-length write still calls onCountChanged with the old total.
    out.write(b, off, len);
    count += len;
    onCountChanged(count);
  }

  @Override
  public void write(byte[] b) throws IOException {
    out.write(b);
    count+= b.length;
    onCountChanged(count);
  }

  @Override
  public void write(int b) throws IOException {
    out.write(b);
    count++;
    onCountChanged(count);
  }

  /**
   * Subclasses can override this notification method to monitor how the byte count has changed
   */
  public void onCountChanged(long newCount) {}

  public long getCount() {
    return count;
  }
}
