/*
 * Stores bytes in a growable ring array so they can be appended at the tail and read or dropped at
 * the head without shifting. Writes first call ensureCapacity, whose grow step copies the contents
 * to start at index 0, so the copy code only meets layouts that already fit. indexOfDelimiter
 * gives a line break's distance from head, readString decodes that many bytes as UTF-8 without
 * consuming them, and discard advances head.
 */
package com.miremex.engine.gui;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

class CircularByteBuffer {
    private static final Charset UTF8 = StandardCharsets.UTF_8;
    private byte[] buffer = new byte[32];
    /**
     * head is the index of the oldest byte or -1 when empty; tail is where the next byte goes, and
     * tail <= head while non-empty means the data wraps past the array end or fills it exactly.
     */
    private int head;
    private int tail;

    int indexOfDelimiter() {
        return indexOfDelimiter(0);
    }

    /**
     * Scans from head + offset for the first byte ConsoleRedirector.isLineBreak accepts and
     * returns its distance from head, or -1. With capacity 32, head 30 and tail 3, indexes 30-31
     * are scanned first, then 0-2, and a match at index 1 returns 1 + (32 - 30) = 3.
     */
    int indexOfDelimiter(int offset) {
        if (offset < 0) {
            offset = 0;
        }

        if (this.head == -1) {
            return -1;
        } else {
            int startIdx;
            int endIdx;
            if (this.tail > this.head) {
                startIdx = this.head + offset;
                endIdx = this.tail;
            } else {
                startIdx = this.head + offset;
                endIdx = this.buffer.length;
            }

            for (int i = startIdx; i < endIdx; ++i) {
                if (ConsoleRedirector.isLineBreak(this.buffer[i])) {
                    return i - this.head;
                }
            }

            if (this.tail <= this.head) {
                // An offset that reaches past the array end starts this scan inside the wrapped
                // part: head 30 plus offset 4 gives 34 - 32 = 2.
                startIdx = Math.max(this.head + offset, this.buffer.length) - this.buffer.length;
                endIdx = this.tail;

                for (int i = startIdx; i < endIdx; ++i) {
                    if (ConsoleRedirector.isLineBreak(this.buffer[i])) {
                        return i + (this.buffer.length - this.head);
                    }
                }
            }

            return -1;
        }
    }

    public CircularByteBuffer() {
        this.head = -1;
        this.tail = 0;
    }

    public boolean isEmpty() {
        return this.head == -1;
    }

    public int size() {
        return this.head == -1 ? 0 : (this.head < this.tail ? this.tail - this.head : this.tail + this.buffer.length - this.head);
    }

    public byte byteAt(int index) {
        if (index >= 0 && this.head != -1) {
            int position = this.head + index;
            // For wrapped data, positions before the array end lie in the head segment and need no
            // tail check.
            if (this.tail <= this.head) {
                if (position < this.buffer.length) {
                    return this.buffer[position];
                }

                position -= this.buffer.length;
            }

            if (position < this.tail) {
                return this.buffer[position];
            } else {
                throw new IndexOutOfBoundsException();
            }
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void writeByte(int i) {
        this.ensureCapacity(this.size() + 1);
        if (this.head == -1) {
            this.head = this.tail = 0;
        }

        this.buffer[this.tail++] = (byte) i;
        if (this.tail == this.buffer.length) {
            this.tail = 0;
        }
    }

    public void write(byte[] bytes) {
        this.write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int offset, int length) {
        if (offset >= 0 && offset <= bytes.length && length >= 0 && offset + length - bytes.length <= 0) {
            this.ensureCapacity(this.size() + length);
            int firstReadIdx;
            if (this.head == -1) {
                System.arraycopy(bytes, offset, this.buffer, 0, length);
                this.head = firstReadIdx = 0;
                if (length == 0) {
                    this.head = -1;
                }
                // The modulo turns a copy that fills the array exactly into tail 0, so head ==
                // tail marks it full.
                this.tail = length % this.buffer.length;
            } else if (this.tail > this.head) {
                // Copies only up to the array end: capacity 32, head 10, tail 28 and length 6 copy
                // 4 bytes here, tail hits 32, and the other 2 go to index 0, leaving tail 2.
                firstReadIdx = Math.min(length, this.buffer.length - this.tail);
                System.arraycopy(bytes, offset, this.buffer, this.tail, firstReadIdx);
                this.tail += firstReadIdx;
                if (this.tail == this.buffer.length) {
                    this.tail = length - firstReadIdx;
                    System.arraycopy(bytes, offset + firstReadIdx, this.buffer, 0, this.tail);
                }
            } else {
                // Wrapped data has one free gap from tail to head, which ensureCapacity has made
                // at least length bytes long.
                System.arraycopy(bytes, offset, this.buffer, this.tail, length);
                this.tail += length;
            }
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Capacity 32, head 30, tail 3 and length 5 move head to 35, wrap it to 3, and as that equals
     * tail the buffer is marked empty.
     */
    public void discard(int length) {
        if (this.head == -1) {
            throw new IndexOutOfBoundsException("Couldn't delete from empty buffer");
        } else {
            boolean wrapped = this.tail <= this.head;
            this.head += length;
            if (wrapped && this.head >= this.buffer.length) {
                this.head -= this.buffer.length;
                wrapped = false;
            }

            if (this.head == this.tail) {
                this.head = -1;
            } else if (!wrapped && this.head > this.tail) {
                throw new IndexOutOfBoundsException("Trying to remove more items than the buffer contains");
            }

        }
    }

    /**
     * Does not move head. A range crossing the array end is joined into a new array first: head 30
     * and length 5 copy 2 bytes from the end, then 3 from index 0.
     */
    public String readString(int length) {
        if (length < 0) {
            throw new IllegalArgumentException();
        } else if (length > this.size()) {
            throw new IndexOutOfBoundsException();
        } else if (this.head == -1) {
            return "";
        } else if (this.head + length <= this.buffer.length) {
            return new String(this.buffer, this.head, length, UTF8);
        } else {
            byte[] bytes = new byte[length];
            int firstReadEnd = this.buffer.length - this.head;
            System.arraycopy(this.buffer, this.head, bytes, 0, firstReadEnd);
            System.arraycopy(this.buffer, 0, bytes, firstReadEnd, length - firstReadEnd);
            return new String(bytes, UTF8);
        }
    }

    private void ensureCapacity(int minCapacity) {
        int oldCapacity = this.buffer.length;
        if (minCapacity - oldCapacity > 0) {
            this.grow(minCapacity);
        }

    }

    private void grow(int minCapacity) {
        int newCapacity = this.buffer.length << 1;
        if (newCapacity - minCapacity < 0) {
            newCapacity = minCapacity;
        }

        // 2147483639 is Integer.MAX_VALUE - 8; a larger target is settled by capacityFor.
        if (newCapacity - 2147483639 > 0) {
            newCapacity = capacityFor(minCapacity);
        }

        byte[] temp = this.buffer;
        // Taken before buffer is replaced, because size() reads buffer.length for wrapped data.
        int size = this.size();
        this.buffer = new byte[newCapacity];
        if (this.head != -1) {
            if (this.tail > this.head) {
                System.arraycopy(temp, this.head, this.buffer, 0, this.tail - this.head);
            } else {
                int elemsToEnd = temp.length - this.head;
                System.arraycopy(temp, this.head, this.buffer, 0, elemsToEnd);
                System.arraycopy(temp, 0, this.buffer, elemsToEnd, this.tail);
            }
            // the content now starts at the beginning of the new array
            this.head = 0;
            this.tail = size;
        }

    }

    private static int capacityFor(int numberOfElements) {
        // A negative count means the requested size overflowed int.
        if (numberOfElements < 0) {
            throw new OutOfMemoryError();
        } else {
            return numberOfElements > 2147483639 ? Integer.MAX_VALUE : 2147483639;
        }
    }
}
