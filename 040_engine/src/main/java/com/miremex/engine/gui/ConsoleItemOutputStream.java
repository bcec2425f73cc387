package com.miremex.engine.gui;

import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.Consumer;

/**
 * Splits written bytes into lines and hands each one to the consumer as a ConsoleItem with its
 * color. All state, and the consumer call, is guarded by the shared lock.
 */
class ConsoleItemOutputStream extends OutputStream{

    private final ConsoleByteBuffer buffer;
    private final String defaultSvgColor;
    /**
     * Scan position for line breaks. It returns to 0 after a line is taken and to the buffer end
     * after a full scan.
     */
    private int scanPos = 0;
    private String previousSvgColor;
    private String pendingSvgColor;
    /**
     * Volatile so getColor() can read it without the lock.
     */
    private volatile Color currentColor;
    private final Object lock;
    private final Consumer<ConsoleItem> consumer;

    ConsoleItemOutputStream(Color defaultColor, Object lock, Consumer<ConsoleItem> consumer) {
        this.buffer = new ConsoleByteBuffer();
        this.lock = lock;
        this.consumer = consumer;

        this.defaultSvgColor = SharedUtils.svgColor(defaultColor);
        // previousSvgColor is still null here, so the default color becomes pending and the first
        // write adopts it.
        this.setColor(null); // to initialize properly even if using default color
    }

    void setColor(Color color) {
        synchronized (this.lock) {
            String svgColor = color == null ? this.defaultSvgColor : SharedUtils.svgColor(color);
            // Choosing the color already in effect leaves nothing pending.
            this.pendingSvgColor = svgColor.equals(this.previousSvgColor) ? null : svgColor;
            this.currentColor = color;
        }
    }

    Color getColor() {
        return this.currentColor;
    }

    @Override
    public void write(int i) throws IOException {
        synchronized (this.lock) {
            // Buffered text is emitted in the old color before the change applies, so one item
            // never mixes colors.
            this.applyPendingColor();
            this.buffer.append(i);

            // A single-byte write ends the line at every break byte, without the pairing done in
            // emitLines.
            if (ConsoleItemBuffer.isLineBreak(i)) {
                this.emitLine(this.buffer.size());
            }
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        synchronized (this.lock) {
            this.applyPendingColor();
            this.buffer.append(b, 0, b.length);
            this.emitLines();
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        synchronized (this.lock) {
            this.applyPendingColor();
            this.buffer.append(b, off, len);
            this.emitLines();
        }
    }

    @Override
    public void flush() throws IOException {
        synchronized (this.lock) {
            // Only complete lines are emitted. A partial line waits for a break or close().
            this.emitLines();
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (this.lock) {
            // close() emits a trailing line that has no break.
            if (!this.buffer.isEmpty()) {
                this.emitLine(this.buffer.size());
            }
        }
    }

    private void applyPendingColor() {
        if (this.pendingSvgColor != null) {
            if (!this.buffer.isEmpty()) {
                this.emitLine(this.buffer.size());
            }
            this.previousSvgColor = this.pendingSvgColor;
            this.pendingSvgColor = null;
        }
    }

    private void emitLines() {
        while (true) {
            int i = this.buffer.indexOfLineBreak(this.scanPos);
            if (i < 0) {
                break;
            }
            byte b = this.buffer.byteAt(i);
            boolean stripRN = false;
            // A CR LF or LF CR pair ends one line. Two equal breaks, such as "\n\n", end two
            // lines, the second one empty.
            if (i + 1 < this.buffer.size()) {
                byte a = this.buffer.byteAt(i + 1);
                if (ConsoleItemBuffer.isLineBreak(a) && b != a) {
                    stripRN = true;
                }
            }
            this.emitLine(stripRN ? i + 2 : i + 1);
        }
        this.scanPos = this.buffer.size();
    }

    private void emitLine(int end) {
        int msgEnd = end;
        // Trailing breaks are stripped from the text: "abc\r\n" gives "abc".
        byte last = this.buffer.byteAt(msgEnd -1);
        if (ConsoleItemBuffer.isLineBreak(last) && --msgEnd > 0) {
            byte previous = buffer.byteAt(msgEnd - 1);
            if (ConsoleItemBuffer.isLineBreak(previous) && last != previous) {
                msgEnd--;
            }
        }
        String msg = buffer.peekText(msgEnd);
        this.buffer.removeFirst(end);
        this.scanPos = 0;
        // Tagged with the color that was in effect when the bytes were buffered.
        ConsoleItem item = new ConsoleItem(msg, this.previousSvgColor);
        this.consumer.accept(item);
    }
}
