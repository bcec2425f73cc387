/*
 * Holds two longs and encodes them through ByteCodec as one 16-byte record; fromBytes decodes a
 * packed run of such records until it meets a pair with a zero member.
 */
package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;

public class LongPair implements BinaryRecord{


    private long first;
    private long second;

    /**
     * Together they give the 16 bytes that getSize reports.
     */
    private static final int firstSize = 8;
    private static final int secondSize = 8;


    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }

    public long getFirst() {
        return first;
    }

    public void setFirst(long first) {
        this.first = first;
    }

    public long getSecond() {
        return second;
    }

    public void setSecond(long second) {
        this.second = second;
    }

    /**
     * Equal only for the exact same class with both values the same.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj==null) {
            return false;
        }
        if(getClass() != obj.getClass()) {
            return false;
        }
        LongPair pair = (LongPair) obj;
        if(first != pair.first) {
            return false;
        }
        if(second != pair.second) {
            return false;
        }
        return true;
    }


    /**
     * first fills bytes 0 to 7 and second fills bytes 8 to 15.
     */
    @Override
    public byte[] toBytes() {
        byte[] firstBytes = ByteCodec.longToBytes(first);
        byte[] secondBytes = ByteCodec.longToBytes(second);

        byte[] result = new byte[getSize()];

        int start = 0;
        System.arraycopy(firstBytes, 0, result, start, firstSize);
        start += firstSize;
        System.arraycopy(secondBytes, 0, result, start, secondSize);

        return result;
    }

    /**
     * Reads 16-byte pairs from offset 0; a pair with a zero member is skipped and ends the scan,
     * and so do fewer than 16 remaining bytes, e.g. 48 bytes whose second pair is (5, 0) return
     * only the first pair. At least 16 bytes are needed or arraycopy throws.
     */
    public static LongPair[] fromBytes(byte[] bytes) {
        List<LongPair> result = new ArrayList<LongPair>();
        LongPair temp = null;
        long start = 0;
        long end = 0;
        int globalStart =0;
        do {
            byte[] lStart = new byte[firstSize];
            byte[] lEnd = new byte[secondSize];

            System.arraycopy(bytes, globalStart, lStart, 0, firstSize);
            globalStart += firstSize;
            System.arraycopy(bytes, globalStart, lEnd, 0, secondSize);
            globalStart += secondSize;

            start = ByteCodec.bytesToLong(lStart);
            end = ByteCodec.bytesToLong(lEnd);;
            temp = new LongPair(start, end);
            if (end != 0 && start != 0) {
                result.add(temp);
            }

        }while (start != 0 && end != 0 && bytes.length>= globalStart +secondSize + firstSize);


        return result.toArray(new LongPair[result.size()]);

    }

    /**
     * E.g. first 3 and second 7 give "3 : 7".
     */
    @Override
    public String toString() {
        return String.format("%d : %d", first, second);
    }

    @Override
    public int getSize() {
        return firstSize + secondSize;
    }
}
