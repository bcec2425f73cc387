/*
 * Computes a SHA-1 message digest on top of BaseDigest. processByte packs each four input bytes
 * into a big-endian word of schedule, and every sixteenth word triggers processBlock. processBlock
 * expands the block to 80 words and folds it into the five chaining words. doFinal runs the
 * inherited finish step, writes the chaining words out as 20 bytes and resets the object for the
 * next message.
 */
package com.miremex.engine.internal;

public class Sha1Digest extends BaseDigest 
{
    private static final int DIGEST_LENGTH = 20;

    /**
     * Words 0-15 hold the current block; words 16-79 are filled by the expansion in processBlock.
     */
    private int[] schedule = new int[80];
    /**
     * Number of words already stored in the current block, from 0 to 15.
     */
    private int bufferOffset;

    private int state0;
    private int state1;
    private int state2;
    private int state3;
    private int state4;

    public Sha1Digest() 
    {
        reset();
    }

    public int getDigestSize() 
    {
        return DIGEST_LENGTH;
    }
    
    @Override
    protected void processByte(byte[] input, int idx) 
    {
        // The first byte needs no 0xff mask because its sign bits are shifted out, e.g. byte 0x80
        // (-128) << 24 gives 0x80000000.
        schedule[bufferOffset] = input[idx++] << 24 |
            (input[idx++] & 0xff) << 16 |
            (input[idx++] & 0xff) << 8 |
            input[idx] & 0xff;

        if (++bufferOffset == 16) 
        {
            processBlock();
        }
    }

    @Override
    protected void processLength(long length) 
    {
        // The length fills words 14 and 15. At offset 15, word 14 is already taken, so the block
        // is flushed and the length goes into the zeroed next block.
        if (bufferOffset > 14) 
        {
            processBlock();
        }
        schedule[14] = (int) (length >>> 32);
        // 0xffffffff is the int -1, widened to -1L, so the AND keeps all bits; the (int) cast is
        // what takes the low 32 bits.
        schedule[15] = (int) (length & 0xffffffff);
    }

    /**
     * out must have 20 bytes free from outOffset.
     */
    public int doFinal(byte[] out, int outOffset) 
    {
        finish();

        packInt(state0, out, outOffset);
        packInt(state1, out, outOffset + 4);
        packInt(state2, out, outOffset + 8);
        packInt(state3, out, outOffset + 12);
        packInt(state4, out, outOffset + 16);

        reset();

        return DIGEST_LENGTH;
    }

    /**
     * reset the chaining variables to the IV values.
     */
    @Override
    public void reset() 
    {
        super.reset();

        // Initial chaining values fixed by the SHA-1 standard.
        state0 = 0x67452301;
        state1 = 0xefcdab89;
        state2 = 0x98badcfe;
        state3 = 0x10325476;
        state4 = 0xc3d2e1f0;

        bufferOffset = 0;
        for (int i = 0; i != schedule.length; i++) 
        {
            schedule[i] = 0;
        }
    }

    /*
     * rotate int x left n bits.
     */
    private int s(int x, int n) 
    {
        return (x << n) | (x >>> (32 - n));
    }

    /*
     * f1 is the 'bitwise Ch' function.
     */
    private int ch(int x, int y, int z) 
    {
        // Takes y's bit where x is 1 and z's bit where x is 0.
        return ((x & y) | ((~x) & z));
    }

    /*
     * f2 and f4 are the 'bitwise parity' function.
     */
    private int parity(int x, int y, int z) 
    {
        return (x ^ y ^ z);
    }

    /*
     * f3 is the 'bitwise majority' function.
     */
    private int majority(int x, int y, int z) 
    {
        // Each bit is 1 when at least two of x, y and z have it set.
        return ((x & y) | (x & z) | (y & z));
    }

    /**
     * Round constants from the SHA-1 standard; each one applies to 20 of the 80 steps.
     */
    private static final int ROUND1_K = 0x5a827999;

    private static final int ROUND2_K = 0x6ed9eba1;

    private static final int ROUND3_K = 0x8f1bbcdc;

    private static final int ROUND4_K = 0xca62c1d6;

    /**
     * process the block using the IV values stored in the buffer.
     */
    @Override
    protected void processBlock() 
    {
        /*
         * expand 16 word block into 80 word block.
         */
        for (int t = 16; t < 80; t++) 
        {
            // Each new word is the XOR of four earlier words rotated left by 1, as the SHA-1
            // message schedule defines.
            int i = schedule[t - 3] ^ schedule[t - 8] ^ schedule[t - 14] ^ schedule[t - 16];
            schedule[t] = s(i, 1);
        }

        /*
         * set up working variables.
         */
        int a = state0;
        int b = state1;
        int c = state2;
        int d = state3;
        int e = state4;

        // t walks schedule through all 80 words; each round loop runs 4 passes of 5 steps, giving
        // 20 steps per round.
        int t = 0;
        // round 1
        for (int i = 0; i < 4; i++) 
        {
            // Rather than shifting a to e after each step, the five statements rotate which
            // variable plays each role, so after five steps the roles are back where they began.
            e += s(a, 5) + ch(b, c, d) + schedule[t++] + ROUND1_K;
            b = s(b, 30);

            d += s(e, 5) + ch(a, b, c) + schedule[t++] + ROUND1_K;
            a = s(a, 30);

            c += s(d, 5) + ch(e, a, b) + schedule[t++] + ROUND1_K;
            e = s(e, 30);

            b += s(c, 5) + ch(d, e, a) + schedule[t++] + ROUND1_K;
            d = s(d, 30);

            a += s(b, 5) + ch(c, d, e) + schedule[t++] + ROUND1_K;
            c = s(c, 30);
        }

        // round 2
        for (int i = 0; i < 4; i++) 
        {
            e += s(a, 5) + parity(b, c, d) + schedule[t++] + ROUND2_K;
            b = s(b, 30);

            d += s(e, 5) + parity(a, b, c) + schedule[t++] + ROUND2_K;
            a = s(a, 30);

            c += s(d, 5) + parity(e, a, b) + schedule[t++] + ROUND2_K;
            e = s(e, 30);

            b += s(c, 5) + parity(d, e, a) + schedule[t++] + ROUND2_K;
            d = s(d, 30);

            a += s(b, 5) + parity(c, d, e) + schedule[t++] + ROUND2_K;
            c = s(c, 30);
        }

        // round 3
        for (int i = 0; i < 4; i++) 
        {
            e += s(a, 5) + majority(b, c, d) + schedule[t++] + ROUND3_K;
            b = s(b, 30);

            d += s(e, 5) + majority(a, b, c) + schedule[t++] + ROUND3_K;
            a = s(a, 30);

            c += s(d, 5) + majority(e, a, b) + schedule[t++] + ROUND3_K;
            e = s(e, 30);

            b += s(c, 5) + majority(d, e, a) + schedule[t++] + ROUND3_K;
            d = s(d, 30);

            a += s(b, 5) + majority(c, d, e) + schedule[t++] + ROUND3_K;
            c = s(c, 30);
        }

        // round 4
        for (int i = 0; i <= 3; i++) 
        {
            e += s(a, 5) + parity(b, c, d) + schedule[t++] + ROUND4_K;
            b = s(b, 30);

            d += s(e, 5) + parity(a, b, c) + schedule[t++] + ROUND4_K;
            a = s(a, 30);

            c += s(d, 5) + parity(e, a, b) + schedule[t++] + ROUND4_K;
            e = s(e, 30);

            b += s(c, 5) + parity(d, e, a) + schedule[t++] + ROUND4_K;
            d = s(d, 30);

            a += s(b, 5) + parity(c, d, e) + schedule[t++] + ROUND4_K;
            c = s(c, 30);
        }
        
        // The block's result is added to the chaining values, which carry over to the next block.
        state0 += a;
        state1 += b;
        state2 += c;
        state3 += d;
        state4 += e;

        // reset the word buffer
        bufferOffset = 0;
        // Clearing words 0-15 gives the next block and processLength zeros in unused words; words
        // 16-79 are rewritten by the next expansion.
        for (int i = 0; i < 16; i++) 
        {
            schedule[i] = 0;
        }
    }

    /**
     * write the int into the output as four big-endian bytes
     */
    public static void packInt(int input, byte[] output, int offset) 
    {
        // E.g. 0x01020304 is written as the bytes 01 02 03 04.
        output[offset++] = (byte) (input >>> 24);
        output[offset++] = (byte) (input >>> 16);
        output[offset++] = (byte) (input >>> 8);
        output[offset] = (byte) input;
    }

    /**
     * read a big-endian int from four bytes of the input
     */
    public static int unpackInt(byte[] input, int offset) 
    {
        return input[offset++] << 24 |
            ((input[offset++] & 0xff) << 16) |
            ((input[offset++] & 0xff) << 8) |
            (input[offset] & 0xff);
    }

    public static long unpackLong(byte[] _in, int offset) 
    {
        // Masking with 0xffffFFFFL stops sign extension: a low word of 0x80000000 would otherwise
        // set all of the upper 32 bits.
        return (((unpackInt(_in, offset)) & 0xffffFFFFL) << 32L) | ((unpackInt(_in, offset + 4)) & 0xffffFFFFL);
    }

    public static void packLong(long _in, byte[] out, int offset) 
    {
        packInt((int) (_in >>> 32), out, offset);
        packInt((int) (_in & 0xffffFFFF), out, offset + 4);
    }
    
}
