/*
 * Holds a growable circular queue of bytes: writes append at end, while get, indexOf and
 * readString read from the oldest byte at start, and discard drops bytes from the front. Offsets
 * given to get, indexOf, readString and discard count from the oldest byte, not from array
 * positions. start == -1 marks an empty buffer, and start == end with start != -1 marks a full
 * array. Each write calls ensureCapacity first, and grow repacks the data to begin at index 0, so
 * the write code never has to overwrite unread bytes.
 */
package com.miremex.engine.gui;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

class RingBuffer {
    private static final Charset CHARSET = StandardCharsets.UTF_8;
    /**
     * Starts at 32 bytes; only grow replaces it, and it never shrinks.
     */
    private byte[] buffer = new byte[32];
    /**
     * Array index of the oldest byte, or -1 when empty; while it is -1 the value of end is not
     * used.
     */
    private int start = -1;
    /**
     * Array index where the next byte goes, wrapping to 0 at the array end; equal to start when
     * the array is full.
     */
    private int end;
    /**
     * Keeps grown sizes a little below Integer.MAX_VALUE, as some JVMs reject arrays of exactly
     * that length.
     */
    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;


    int indexOf() {
        return indexOf(0);
    }

    /**
     * Returns the offset, counted from the oldest byte, of the first byte at or after fromIndex
     * that is a newline character, or -1. A fromIndex past the data finds nothing.
     */
    int indexOf(int fromIndex) {
        if (fromIndex < 0) {
            fromIndex = 0;
        }

        if (start == -1) { // empty buffer
            return -1;
        }

        int from1 = 0;
        int end1 = 0;
        // first possibility: data is contiguous
        if (this.end > start) {
            from1 = start + fromIndex;
            end1 = this.end;
        } else { // data is not contiguous
            // A full array (start == end) also takes this branch, so the scan covers start..length
            // here and 0..end below.
            from1 = start + fromIndex;
            end1 = buffer.length;
        }

        for (int pos = from1; pos < end1; pos++) {
            if (ConsoleRedirector.isNewlineChar(buffer[pos])) {
                return pos - start;
            }
        }

        // If start + fromIndex runs past the array end, the search begins that far into the
        // wrapped part: length 8, start 6, fromIndex 3 gives from1 9, so the first loop is
        // skipped, and from2 1.
        int from2 = 0;
        int end2 = 0;
        if (this.end > start) {
            // nothing to do here since the previous loop checked all data without a match
        } else {
            // second part
            from2 = Math.max(start + fromIndex, buffer.length) - buffer.length;
            end2 = this.end;
            for (int pos = from2; pos < end2; pos++) {
                if (ConsoleRedirector.isNewlineChar(buffer[pos])) {
                    // Turns an array index in the wrapped part into an offset: length 8, start 6,
                    // match at index 1 gives 8 - 6 + 1 = 3.
                    return pos + (end1 - start);
                }
            }
        }
        // both loops did not detect a match
        return -1;
    }

    public boolean isEmpty() {
        if (start == -1) {
            return true;
        }

        return false;
    }

    /**
     * With start >= end the data wraps and its two runs are added: length 8, start 6, end 3 gives
     * 3 + 8 - 6 = 5, and a full array gives the whole length.
     */
    public int size() {
        return start == -1
                ? 0
                : start < end
                ? end - start
                : end + buffer.length - start;
    }

    public byte get(int index) {
        if (index < 0 || start == -1) {
            throw new IndexOutOfBoundsException();
        }

        int i = start + index;
        if (end > start) {
            // no wrap around
            if (i >= end) {
                throw new IndexOutOfBoundsException();
            }
        } else {
            // has wrap around
            if (i < buffer.length) {
                return buffer[i];
            }

            // The index lies in the wrapped run at the array front, so it must still fall below
            // end.
            i -= buffer.length;
            if (i >= end) {
                throw new IndexOutOfBoundsException();
            }
        }

        return buffer[i];
    }

    public void write(int b) {
        // Growing first means this byte never lands on an unread one; if it fills the last free
        // slot, end becomes equal to start, which then reads as full.
        ensureCapacity(size() + 1);

        if (start == -1) {
            start = 0;
            end = 0;
        }

        buffer[end] = (byte) b;
        end++;
        if (end == buffer.length) {
            end = 0;
        }
    }

    public void write(byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int off, int len) {
        if (off < 0 || off > bytes.length || len < 0 || off + len - bytes.length > 0) {
            throw new IndexOutOfBoundsException();
        }

        ensureCapacity(size() + len);

        if (start == -1) {
            if (len == 0) {
                return;
            }
            System.arraycopy(bytes, off, buffer, 0, len);
            start = 0;
            // The modulo turns a write that fills the array exactly into end 0, equal to start, so
            // it reads as full.
            end = len % buffer.length;
            return;
        }

        // In the wrapped layout the free slots form the single run end..start, which
        // ensureCapacity has made at least len long, so one copy suffices there.
        if (end > start) {
            // no wrap around
            final int count = Math.min(len, buffer.length - end);
            System.arraycopy(bytes, off, buffer, end, count);
            end += count;

            if (end == buffer.length) {
                // Bytes that did not fit before the array end continue at index 0: length 8, end
                // 6, len 4 copies 2 bytes to 6..7 and 2 to 0..1, leaving end 2.
                end = len - count;
                System.arraycopy(bytes, off + count, buffer, 0, end);
            }
        } else {
            // we have a wrap around (end <= start)
            System.arraycopy(bytes, off, buffer, end, len);
            end += len;
        }
    }

    public void discard(int count) {
        if (start == -1) {
            throw new IndexOutOfBoundsException("Couldn't delete from empty buffer");
        }

        // Taken before start moves, because only a wrapped layout lets start legitimately pass the
        // array end.
        boolean wrap = end <= start;
        start += count;
        if (wrap && start >= buffer.length) {
            start -= buffer.length;
            wrap = false;
        }

        // Example: length 8, start 2, end 5: discard 3 makes start equal end and empties the
        // buffer, while discard 4 gives start 6 > 5 and throws.
        if (start == end) {
            // we just got rid of all data, reset
            start = -1;
        } else if (start > end && !wrap) {
            throw new IndexOutOfBoundsException("Trying to remove more items than the buffer contains");
        }
    }

    /**
     * Decodes the oldest length bytes as UTF-8 without removing them; a length that cuts a
     * multi-byte sequence decodes the partial bytes as replacement characters.
     */
    public String readString(int length) {
        if (length < 0) {
            throw new IllegalArgumentException();
        }
        if (length > size()) {
            throw new IndexOutOfBoundsException();
        }
        if (start == -1) {
            return "";
        }
        if (start + length <= buffer.length) {
            return new String(buffer, start, length, CHARSET);
        }

        // Data crossing the array end is first joined into one array, because the String
        // constructor needs contiguous bytes.
        byte[] bs = new byte[length];
        int count = buffer.length - start;
        System.arraycopy(buffer, start, bs, 0, count);
        System.arraycopy(buffer, 0, bs, count, length - count);
        return new String(bs, CHARSET);
    }

    private void ensureCapacity(int minCapacity) {
        if (minCapacity - buffer.length > 0) {
            grow(minCapacity);
        }
    }

    private void grow(int minCapacity) {
        int oldCapacity = buffer.length;
        // Doubles, or jumps straight to minCapacity when doubling is too small: length 32 holding
        // 30 bytes and a 100-byte write asks for 130, beyond 64, so the new length is 130.
        int newCapacity = oldCapacity << 1;
        if (newCapacity - minCapacity < 0)
            newCapacity = minCapacity;
        if (newCapacity - MAX_ARRAY_SIZE > 0)
            newCapacity = hugeCapacity(minCapacity);
        // Read before buffer is replaced, because size() uses buffer.length and would give a wrong
        // count afterwards.
        int size = size();
        byte[] old = buffer;
        buffer = new byte[newCapacity];
        // An empty buffer keeps start -1 and needs no copy.
        if (start == -1) {
            return;
        }
        if (end > start) {
            // no wrap around
            System.arraycopy(old, start, buffer, 0, end - start);
        } else {
            int count = old.length - start;
            System.arraycopy(old, start, buffer, 0, count);
            System.arraycopy(old, 0, buffer, count, end);
        }
        // data now starts at the beginning of the new array
        start = 0;
        // The data is now one run from index 0, and size stays below the new length, so end needs
        // no wrap to 0.
        end = size;
    }

    /**
     * Above MAX_ARRAY_SIZE the full Integer.MAX_VALUE is tried; a negative minCapacity means the
     * requested size overflowed int.
     */
    private static int hugeCapacity(int minCapacity) {
        if (minCapacity < 0)
            throw new OutOfMemoryError();
        return (minCapacity > MAX_ARRAY_SIZE)
                ? Integer.MAX_VALUE
                : MAX_ARRAY_SIZE;
    }
}
