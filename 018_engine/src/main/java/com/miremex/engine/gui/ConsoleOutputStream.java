/*
 * Turns a byte stream into ConsoleItem records, one per line of text, each tagged with the SVG
 * color string in effect when that line was emitted. Bytes gather in a LineBuffer until a line
 * break arrives. The write and flush methods then hand each finished line, without its terminator,
 * to the consumer. A color change takes effect lazily: setColor only records a pending color, and
 * the next write first emits any partial line in the old color. All buffer and color state is
 * changed under the lock object passed in by the caller.
 */
package com.miremex.engine.gui;

import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.Consumer;

/**
 * An OutputStream that splits output into colored console lines.
 */
class ConsoleOutputStream extends OutputStream {

    private final LineBuffer buffer = new LineBuffer();
    /**
     * Offset in buffer up to which flushLines has already searched for a break, so later scans
     * skip those bytes; reset to 0 whenever a line is discarded, because offsets then shift.
     */
    private int lineStart = 0;
    private String lastColor;
    /**
     * SVG color to switch to on the next write, or null when the requested color equals lastColor.
     */
    private String pendingColor;
    private final String colorSvg;
    private volatile Color color;
    private final Object lock;
    private final Consumer<ConsoleItem> consumer;



    /**
     * Constructs a {@code ConsoleOutputStream} with the given parameters.
     */
    ConsoleOutputStream(Color color, Object lock, Consumer<ConsoleItem> consumer) {
        this.lock = lock;
        this.consumer = consumer;
        colorSvg = SharedUtils.svgColor(color);
        // lastColor is still null here, so this leaves colorSvg pending and the first write adopts
        // the default color.
        setColor(null);
    }

    void setColor(Color newColor) {
        synchronized (lock) {
            String newSvgColor =
                    newColor == null ? colorSvg : SharedUtils.svgColor(newColor);
            pendingColor =
                    newSvgColor.equals(lastColor) ? null : newSvgColor;

            color = newColor;
        }
    }


    /**
     * Read without the lock through the volatile field; null means setColor(null) was last called
     * and the default color applies.
     */
    Color getColor() {
        return color;
    }


    @Override
    public void write(int b) throws IOException {
        synchronized (lock) {
            flushColorChange();

            buffer.append(b);
            // Only the byte just written is tested, so the line is emitted at once without waiting
            // for a partner break byte.
            if (LineBreaks.isLineBreak(b)) {
                emitLine(buffer.size());
            }
        }
    }


    @Override
    public void write(byte[] b) throws IOException {
        synchronized (lock) {
            flushColorChange();

            buffer.append(b, 0, b.length);
            flushLines();
        }
    }


    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        synchronized (lock) {
            flushColorChange();

            buffer.append(b, off, len);
            flushLines();
        }
    }


    @Override
    public void flush() throws IOException {
        synchronized (lock) {
            flushLines();
        }
    }


    @Override
    public void close() throws IOException {
        synchronized (lock) {
            // Emits a trailing line that has no terminator; the consumer itself is not closed.
            if (!buffer.isEmpty()) {
                emitLine(buffer.size());
            }
        }
    }


    private void flushColorChange() {
        if (pendingColor != null) {
            if (!buffer.isEmpty()) {
                emitLine(buffer.size());
            }
            lastColor = pendingColor;
            pendingColor = null;
        }
    }


    /**
     * Example: buffer "a\r\nb" gives i=1; the next byte '\n' is a different break, so i becomes 2
     * and "a" is emitted; no break remains, so lineStart becomes 1 and "b" waits for more input.
     */
    private void flushLines() {
        while (true) {
            int i = buffer.indexOfLineBreak(lineStart);
            if (i < 0) {
                lineStart = buffer.size();
                return;
            }
            byte b = buffer.byteAt(i);
            if (i + 1 < buffer.size()) {
                byte n = buffer.byteAt(i + 1);
                // Two equal breaks such as "\n\n" are not merged, so each ends its own line and
                // blank lines survive.
                if (LineBreaks.isLineBreak(n) && b != n) {
                    i++;
                }
            }
            emitLine(i + 1);
        }
    }


    private void emitLine(int end) {
        // the emitted text excludes the line terminator (one or two break characters)
        int textEnd = end;
        byte last = buffer.byteAt(textEnd - 1);
        // The pre-decrement test stops at index 0, so a lone terminator yields an empty string
        // instead of reading before the buffer start. Example: "ab\r\n" with end 4 gives textEnd 2
        // and the text "ab".
        if (LineBreaks.isLineBreak(last) && --textEnd > 0) {
            byte previous = buffer.byteAt(textEnd - 1);
            if (LineBreaks.isLineBreak(previous) && previous != last) {
                textEnd--;
            }
        }
        String s = buffer.text(textEnd);
        // The terminator bytes are discarded along with the text.
        buffer.discard(end);
        lineStart = 0;
        ConsoleItem messages = new ConsoleItem(s, lastColor);

        consumer.accept(messages);
    }
}
