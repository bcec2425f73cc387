package com.miremex.engine.gui;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Growable circular byte queue. head == -1 marks an empty buffer; otherwise head == tail means
 * every slot is filled, and tail <= head means the data wraps past the array end. Indices and
 * lengths passed in count from head.
 */
@SuppressWarnings("WeakerAccess")
class ByteRingBuffer {

    /**
     * Default charset for converting bytes to strings.
     */
    private static final Charset charset = StandardCharsets.UTF_8;

    /**
     * Underlying byte buffer.
     * <p>
     * Note: buffer is never null and never empty.
     */
    private byte[] buffer;

    /**
     * Index of head element in the buffer.
     * <p>
     * If queue is empty this value is equal to -1.
     */
    private int head;

    /**
     * Index of the position after the last element in the buffer.
     */
    private int tail;

    /**
     * Maximum size of arrays which can be allocated.
     */
    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

    /**
     * Create empty buffer.
     */
    ByteRingBuffer() {
        // Starts with 32 slots; grow at least doubles this.
        buffer = new byte[32];
        head = -1;
        tail = 0;
    }

    /**
     * @return index of the next (i.e. after the head) '\r' or '\n' byte, or -1 if there's no such byte.
     */
    int indexOfNewline() {
        return indexOfNewline(0);
    }

    /**
     * @return index of the next (i.e. after `startIndex`) '\r' or '\n' byte, or -1 if there's no such byte.
     */
    int indexOfNewline(int startIndex) {
        if (startIndex < 0) {
            startIndex = 0;
        }

        if (head == -1) {
            return -1;
        }

        final int end;
        final int wrapEnd;

        // Contiguous data ends at tail. Wrapped data runs to the array end, then continues from 0
        // up to tail.
        if (tail > head) {
            end = tail;
            wrapEnd = 0;
        } else {
            end = buffer.length;
            wrapEnd = tail;
        }

        // first part (from `head` to `end`)
        for (int i = head + startIndex; i < end; ++i) {
            if (ConsoleRedirector.isNewlineChar(buffer[i])) {
                return i - head;
            }
        }

        // second part (from `0` to `wrapEnd`)
        for (int i = Math.max(head + startIndex, buffer.length) - buffer.length; i < wrapEnd; ++i) {
            if (ConsoleRedirector.isNewlineChar(buffer[i])) {
                // Converts back to an offset from head. In that example, slot 2 gives 2 + 32 - 30
                // = 4.
                return i + (end - head);
            }
        }

        return -1;
    }

    public boolean isEmpty() {
        if (head == -1) {
            return true;
        }
        return false;
    }

    /**
     * @return number of buffered bytes
     */
    public int size() {
        return head == -1 ? 0 : (head < tail ? (tail - head) : (tail + buffer.length - head));
    }

    /**
     * @return byte at given index, 0 <= index < size().
     */
    public byte get(int index) {
        if (index < 0 || head == -1) {
            throw new IndexOutOfBoundsException();
        }
        int pos = head + index;
        // Wrapped or full, so positions past the array end continue at slot 0.
        if (tail <= head) {
            // wrap tail to detect overflow
            if (pos < buffer.length) {
                return buffer[pos];
            }
            pos -= buffer.length;
        }
        if (pos >= tail) {
            throw new IndexOutOfBoundsException();
        }
        return buffer[pos];
    }

    /**
     * Adds single byte.
     *
     * @param b byte
     */
    public void write(int b) {
        ensureCapacity(size() + 1);

        // Once emptied, tail may point anywhere, so writing restarts at slot 0.
        if (head == -1) {
            // empty buffer
            head = 0;
            tail = 0;
        }

        buffer[tail] = (byte) b;
        ++tail;

        // wrap tail
        if (tail == buffer.length) {
            tail = 0;
        }
    }

    /**
     * Adds all bytes.
     *
     * @param byteArray byte array
     */
    public void write(byte[] byteArray) {
        write(byteArray, 0, byteArray.length);
    }

    /**
     * Adds `len` bytes of the `byteArray` at position `off`.
     *
     * @param byteArray byte array
     * @param off       position in byteArray
     * @param len       number of bytes to write
     */
    public void write(byte[] byteArray, int off, int len) {
        // input check
        if (off < 0 || off > byteArray.length || len < 0 || off + len - byteArray.length > 0) {
            // Also reached when off + len overflows int, because subtracting the length first
            // keeps the test positive.
            throw new IndexOutOfBoundsException();
        }

        // Growth moves the data to start at slot 0, so head and tail are read only after this
        // call.
        ensureCapacity(size() + len);

        if (head == -1) {
            // empty buffer
            if (len == 0) {
                return;
            }
            System.arraycopy(byteArray, off, buffer, 0, len);
            head = 0;
            tail = len;

            // wrap tail
            if (tail == buffer.length) {
                // A write that fills the array exactly leaves head == tail == 0, the full state.
                tail = 0;
            }
        } else {
            if (tail > head) {
                // Fills up to the array end first. Any rest goes to the front, and the ensured
                // capacity keeps it short of head.
                final int firstCopiedLen = Math.min(len, buffer.length - tail);
                System.arraycopy(byteArray, off, buffer, tail, firstCopiedLen);

                tail += firstCopiedLen;

                // wrap tail
                if (tail == buffer.length) {
                    tail = len - firstCopiedLen;

                    System.arraycopy(byteArray, off + firstCopiedLen, buffer, 0, tail);
                }
            } else {
                // With wrapped data, the free gap from tail to head is contiguous and already
                // large enough for len.
                System.arraycopy(byteArray, off, buffer, tail, len);
                tail += len;
            }
        }
    }

    /**
     * Remove `len` bytes from the buffer.
     */
    public void remove(int len) {
        if (head == -1) {
            throw new IndexOutOfBoundsException("Couldn't delete from empty buffer");
        }

        final boolean wrapped = (tail <= head);
        head += len;
        // Only wrapped data lets head run past the array end.
        if (wrapped && head >= buffer.length) {
            head -= buffer.length;
        } else if (wrapped) {
            // head is still before the array end, so every removed byte was buffered
            return;
        }

        if (head == tail) {
            // buffer is empty
            head = -1;
        } else if (head > tail) {
            throw new IndexOutOfBoundsException("Trying to remove more items than the buffer contains");
        }
    }

    /**
     * Returns a string and leaves the buffer unchanged.
     *
     * @param len length of the returned string
     */
    public String peekString(int len) {
        if (len < 0) {
            throw new IllegalArgumentException();
        }

        if (len > size()) {
            throw new IndexOutOfBoundsException();
        }

        if (head == -1) {
            return "";
        }

        // A contiguous range is decoded in place; a wrapped one is first joined into a temporary
        // array. A len that splits a multi-byte UTF-8 sequence decodes that part as replacement
        // characters.
        if (head + len <= buffer.length) {
            return new String(buffer, head, len, charset);
        }

        final byte[] bytes = new byte[len];

        // first part
        final int firstPartLen = buffer.length - head;
        System.arraycopy(buffer, head, bytes, 0, firstPartLen);

        // second part
        final int secondPartLen = len - firstPartLen;
        System.arraycopy(buffer, 0, bytes, firstPartLen, secondPartLen);

        return new String(bytes, charset);
    }

    /**
     * Increases the capacity to ensure that it can hold at least the
     * number of elements specified by the minimum capacity argument.
     *
     * @param minCapacity the desired minimum capacity
     */
    private void ensureCapacity(int minCapacity) {
        // overflow-conscious code
        if (minCapacity - buffer.length > 0) {
            // Also reached when size() + len overflowed to a negative int; grow then hands it to
            // newCapacity, which throws OutOfMemoryError.
            grow(minCapacity);
        }
    }

    /**
     * Increases the capacity to ensure that it can hold at least the
     * number of elements specified by the minimum capacity argument.
     *
     * @param minCapacity the desired minimum capacity
     */
    private void grow(int minCapacity) {
        // overflow-conscious code
        int oldCapacity = buffer.length;
        // Doubles, so 32 becomes 64; a larger minCapacity wins.
        int newCapacity = oldCapacity << 1;
        if (newCapacity - minCapacity < 0)
            newCapacity = minCapacity;
        if (newCapacity - MAX_ARRAY_SIZE > 0)
            newCapacity = newCapacity(minCapacity);

        final int size = size();
        final byte[] oldBuffer = buffer;
        buffer = new byte[newCapacity];
        if (head != -1) {
            // Unwraps while copying: head to the array end first, then 0 to tail, so the content
            // starts at slot 0.
            if (tail > head) {
                System.arraycopy(oldBuffer, head, buffer, 0, tail - head);
            } else {
                final int firstPartLen = oldBuffer.length - head;
                System.arraycopy(oldBuffer, head, buffer, 0, firstPartLen);
                System.arraycopy(oldBuffer, 0, buffer, firstPartLen, tail);
            }
            // data now starts at the beginning of the new buffer
            head = 0;
            tail = size;
        }
    }

    private static int newCapacity(int minCapacity) {
        // overflow-conscious code
        if (minCapacity < 0) { // overflow
            throw new OutOfMemoryError();
        }
        // Caps at MAX_ARRAY_SIZE unless minCapacity itself exceeds it.
        return (minCapacity > MAX_ARRAY_SIZE)
                ? Integer.MAX_VALUE
                : MAX_ARRAY_SIZE;
    }

}
