package com.miremex.engine.gui;

/**
 * The byte ring a {@link ConsoleOutputStream} splits into lines: 016's {@link CircularByteBuffer}
 * under the names this stream calls.
 */
class LineBuffer extends CircularByteBuffer {

    void append(int b) {
        writeByte(b);
    }

    void append(byte[] bytes, int offset, int length) {
        write(bytes, offset, length);
    }

    int indexOfLineBreak(int offset) {
        return indexOfDelimiter(offset);
    }

    String text(int length) {
        return readString(length);
    }
}
