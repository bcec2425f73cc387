package com.miremex.engine.gui;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The growing byte buffer of ConsoleItemOutputStream: bytes are appended at the end, lines are
 * found and taken from the start.
 */
class ConsoleByteBuffer {

    private byte[] bytes = new byte[256];
    private int size;

    /** Appends one byte. */
    void append(int b) {
        ensureCapacity(size + 1);
        bytes[size++] = (byte) b;
    }

    /** Appends len bytes of b from off. */
    void append(byte[] b, int off, int len) {
        ensureCapacity(size + len);
        System.arraycopy(b, off, bytes, size, len);
        size += len;
    }

    /** The number of bytes held. */
    int size() {
        return size;
    }

    boolean isEmpty() {
        return size == 0;
    }

    byte byteAt(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(index);
        }
        return bytes[index];
    }

    /** The index of the first line break at or after from, or -1. */
    int indexOfLineBreak(int from) {
        for (int i = Math.max(from, 0); i < size; i++) {
            if (ConsoleItemBuffer.isLineBreak(bytes[i])) {
                return i;
            }
        }
        return -1;
    }

    /** The first length bytes as UTF-8 text (they stay in the buffer). */
    String peekText(int length) {
        return new String(bytes, 0, Math.max(length, 0), StandardCharsets.UTF_8);
    }

    /** Removes the first length bytes. */
    void removeFirst(int length) {
        System.arraycopy(bytes, length, bytes, 0, size - length);
        size -= length;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(capacity, bytes.length * 2));
        }
    }
}
