/*
 * Splits input bytes into 4-byte blocks, passes each full block to processBlock and counts every
 * byte fed in. finish pads the tail with 0x80 and zeros to a block boundary, then calls
 * appendLength with the pre-padding bit count, then transform.
 */
package com.miremex.engine.internal;

public abstract
class BlockHasher {

    private byte[] buffer;
    private int bufferPos;
    private long byteCount;

    protected BlockHasher() {
        this.buffer = new byte[4];
        this.bufferPos = 0;
    }

    protected BlockHasher(BlockHasher source) {
        buffer = new byte[source.buffer.length];
        System.arraycopy(source.buffer, 0, buffer, 0, source.buffer.length);
        bufferPos = source.bufferPos;
        byteCount = source.byteCount;
    }

    public void update(byte b) {
        buffer[bufferPos++] = b;

        if (bufferPos == buffer.length) {
            processBlock(buffer, 0);
            bufferPos = 0;
        }

        byteCount++;
    }

    public void update(byte[] buf) {
        update(buf, 0, buf.length);
    }

    public void update(byte[] buf, int offset, int len) {
        int i = offset, length = len;

        // Finishes any partly filled buffer first, so whole blocks can be read straight from the
        // caller's array.
        while ((bufferPos != 0) && (length > 0)) {
            update(buf[i]);
            i++;
            length--;
        }

        // With 2 bytes buffered and 10 passed: 2 bytes go in singly, one block is read directly,
        // and the last 4 go singly.
        while (length > buffer.length) {
            processBlock(buf, i);

            i += buffer.length;
            length -= buffer.length;
            // Direct blocks bypass update(byte), so they are counted here.
            byteCount += buffer.length;
        }

        while (length > 0) {
            update(buf[i]);
            i++;
            length--;
        }
    }

    public void finish() {
        // Captured before padding, because padding bytes also raise byteCount.
        long bitLength = (byteCount << 3);

        //append trailing bit
        update((byte) 128);
        // If 0x80 completed a block, no zeros follow.
        while (bufferPos != 0) {
            update((byte) 0);
        }

        // add length of data in bits
        appendLength(bitLength);

        transform();
    }

    public void reset() {
        byteCount = 0;
        bufferPos = 0;
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }
    }

    protected abstract void processBlock(byte[] buf, int offset);
    protected abstract void appendLength(long bitLength);
    protected abstract void transform();
}
