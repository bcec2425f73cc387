/*
 * Buffers bytes written to a redirected standard stream and turns them into ConsoleItem objects,
 * each holding one line of text and an SVG color string, which it hands to a consumer. Each write
 * first applies any pending color change, which emits buffered text under the old color, and then
 * appends the bytes to a circular buffer. Single-byte writes emit on a line break, while array
 * writes and flush scan the buffer for delimiters. All mutation runs under a lock object supplied
 * by the caller, and trailing CR, LF, CR+LF or LF+CR are stripped from emitted text.
 */
package com.miremex.engine.gui;

import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.Consumer;

/**
 * Keeps colorized lines received from System.out or System.err.
 * Flushes items on line break or color change.
 */
class ConsoleLineOutputStream extends OutputStream {
  private final String defaultColor;

  private final CircularByteBuffer buffer = new CircularByteBuffer();

  /**
   * Buffer offset where the next delimiter search starts, so bytes already scanned are not
   * rescanned; emitItem resets it to 0 because it discards bytes from the buffer head.
   */
  private int scanPos = 0;
  private String currentColor;
  /**
   * Color string to switch to before the next write, or null when no switch is needed; this defers
   * the flush until bytes actually arrive.
   */
  private String pendingColor;
  /**
   * Volatile so getColor can read it without taking the lock.
   */
  private volatile Color color;

  private final Object lock;
  private final Consumer<ConsoleItem> itemConsumer;

  ConsoleLineOutputStream(Color color, Object lock, Consumer<ConsoleItem> itemConsumer) {
    this.lock = lock;
    this.itemConsumer = itemConsumer;
    this.defaultColor = SharedUtils.svgColor(color);
    // currentColor is still null here, so defaultColor becomes pending and the first write adopts
    // it without emitting anything from the empty buffer.
    setColor(null);
  }

  void setColor(Color color) {
    synchronized (lock) {
      String svgColor = color == null ? defaultColor : SharedUtils.svgColor(color);
      // Choosing the color already in effect cancels any pending change, e.g. switching to red and
      // back to the current color before any write leaves nothing to flush.
      pendingColor = svgColor.equals(currentColor) ? null : svgColor;
      this.color = color;
    }
  }

  Color getColor() {
    return color;
  }

  @Override
  public void write(int b) throws IOException {
    synchronized (lock) {
      applyPendingColor();
      buffer.writeByte(b);
      if (ConsoleRedirector.isLineBreak(b)) {
        emitItem(buffer.size());
      }
    }
  }

  @Override
  public void write(final byte[] b) throws IOException {
    synchronized (lock) {
      applyPendingColor();
      buffer.write(b, 0, b.length);
      processBytes();
    }
  }

  @Override
  public void write(final byte[] b, final int off, final int len) throws IOException {
    synchronized (lock) {
      applyPendingColor();
      buffer.write(b, off, len);
      processBytes();
    }
  }

  @Override
  public void flush() throws IOException {
    synchronized (lock) {
      processBytes();
    }
  }

  @Override
  public void close() throws IOException {
    synchronized (lock) {
      if (!buffer.isEmpty()) {
        emitItem(buffer.size());
      }
    }
  }

  private void applyPendingColor() {
    if (pendingColor != null) {
      if (!buffer.isEmpty()) {
        // Flush text with current color if any bytes are available
        emitItem(buffer.size());
      }
      currentColor = pendingColor;
      pendingColor = null;
    }
  }

  private void processBytes() {
    int index;
    // Each emitItem discards the emitted bytes and resets scanPos to 0, so the loop keeps finding
    // delimiters from the new buffer head until none remain.
    while ((index = buffer.indexOfDelimiter(scanPos)) >= 0) {
      byte b = buffer.byteAt(index);
      // Two different break characters side by side count as one line ending, e.g. "ab\r\n" finds
      // index 2, moves it to 3 and emits 4 bytes.
      if (index + 1 < buffer.size()) {
        byte next = buffer.byteAt(index + 1);
        if (ConsoleRedirector.isLineBreak(next) && b != next) {
          // Skip CR+LF or LF+CR sequence
          index++;
        }
      }
      emitItem(index + 1);
    }
    // Bytes left after the last delimiter have been scanned, so the next call searches only newly
    // written bytes.
    scanPos = buffer.size();
  }

  private void emitItem(int endIndex) {
    int length = endIndex;
    // endIndex must be at least 1; callers pass the buffer size only when it is non-empty or a
    // byte was just written.
    byte last = buffer.byteAt(length - 1);
    // Trace for "ab\r\n" with endIndex 4: last is LF, length drops to 3, prev is CR and differs,
    // so length becomes 2 and the text is "ab". A lone "\n" yields length 0 and empty text.
    if (ConsoleRedirector.isLineBreak(last) && (--length) > 0) {
      // Strip CR+LF or LF+CR sequence
      byte prev = buffer.byteAt(length - 1);
      if (ConsoleRedirector.isLineBreak(prev) && prev != last) {
        length--;
      }
    }
    String text = buffer.readString(length);
    // Consume emitted line break chars without converting to string
    buffer.discard(endIndex);
    scanPos = 0;
    // Because applyPendingColor emits before switching, each item carries the color that was in
    // effect when its bytes were written.
    ConsoleItem item = new ConsoleItem(text, currentColor);
    itemConsumer.accept(item);
  }
}
