/*
 * Computes SHA-1 digests on top of BlockHasher. Each processBlock call reads four bytes as one
 * big-endian word into the first 16 schedule slots. When 16 words are present, transform expands
 * them to 80 and runs four rounds of twenty steps into the five state words. finish(byte[], int)
 * runs the base class finish, writes the state as a 20-byte big-endian result and resets the
 * object. Static helpers convert ints and longs to and from big-endian bytes.
 */
package com.miremex.engine.internal;

/**
 * Implementation of the Secure Hash Algorithm (SHA-1).
 */
public class Sha1Digest extends BlockHasher
{
    private static final int DIGEST_LENGTH = 20;

    /**
     * Running hash value, carried from one 16-word block to the next. reset sets it to the
     * standard SHA-1 initial constants.
     */
    private int stateA, stateB, stateC, stateD, stateE;
    /**
     * Slots 0-15 receive the block's words; slots 16-79 are derived from them in transform.
     */
    private int[] schedule = new int[80];
    /**
     * Number of words stored for the current block, from 0 to 16.
     */
    private int wordCount;

    public Sha1Digest()
    {
        reset();
    }

    public int getDigestLength()
    {
        return DIGEST_LENGTH;
    }

    @Override
    protected void processBlock( byte[] buffer, int pos )
    {
        // The first byte needs no mask because the shift by 24 pushes its sign-extended bits out.
        // The others are masked, so byte 0x80 contributes 0x80 rather than 0xffffff80.
        int word0 = ( (int) buffer[pos] << 24 );
        word0 |= ( (int) ( buffer[pos + 1] & 0xff ) << 16 );
        word0 |= ( (int) ( buffer[pos + 2] & 0xff ) << 8 );
        word0 |= ( buffer[pos + 3] & 0xff );
        schedule[wordCount] = word0;
        if ( ++wordCount == 16 )
        {
            transform();
        }
    }
	
	@Override
	protected void appendLength( long bitLength )
	{
        // The length needs slots 14 and 15. If 15 words are already stored, that block is
        // processed first, so the length goes into a fresh, zeroed block.
        if ( wordCount > 14 )
        {
            transform();
        }
        // High 32 bits go into slot 14 and low 32 bits into slot 15, i.e. big-endian.
        schedule[14] = (int) ( bitLength >>> 32 );
        schedule[15] = (int) bitLength;
	}

    public int finish( byte[] out, int pos )
    {
        finish();
		
        encodeInt( stateA, out, pos );

        encodeInt( stateB, out, pos + 4 );

        encodeInt( stateC, out, pos + 8 );

        encodeInt( stateD, out, pos + 12 );

        encodeInt( stateE, out, pos + 16 );

        // Reset after output so the same object can hash a new message.
        reset();
        return DIGEST_LENGTH;
    }

    @Override
    public void reset()
    {
		super.reset();
        stateA = 0x67452301;
        stateB = 0xefcdab89;
        stateC = 0x98badcfe;
        stateD = 0x10325476;
        stateE = 0xc3d2e1f0;

        wordCount = 0;
        for ( int i = 0; i != schedule.length; i++ )
        {
            schedule[i] = 0;
        }
    }

    private int ch( int x, int y, int z )
    {
        return ( x & y ) | ( ~x & z );
    }

    private int parity( int x, int y, int z )
    {
        return x ^ y ^ z;
    }

    private int majority( int x, int y, int z )
    {
        return ( x & y ) | ( x & z ) | ( y & z );
    }


    @Override
    protected void transform()
    {
        // Each expanded word is the XOR of four earlier ones rotated left by one. For example,
        // slot 16 uses slots 13, 8, 2 and 0.
        for ( int t = 16; t < 80; t++ )
        {
            int value = schedule[t - 3] ^ schedule[t - 8] ^ schedule[t - 14] ^ schedule[t - 16];
            schedule[t] = ( value << 1 ) | ( value >>> 31 );
        }

        int a = stateA;
        int b = stateB;
        int c = stateC;
        int d = stateD;
        int e = stateE;

        // Walks schedule 0 to 79 across the four loops; each loop uses 20 words in four passes of
        // five steps.
        int idx = 0;

        // The five variables trade roles instead of being shifted. Each statement updates one of
        // e, d, c, b, a in turn, and the statement after it rotates the next variable left by 30.
        // After five steps the names line up again for the next pass.
        for ( int j = 0; j < 4; j++ )
        {
            // e += ROL( a, 5 ) + f( b, c, d ) + schedule[ t ] + K;
            e += ( a << 5 | a >>> 27 ) + ch( b, c, d ) + schedule[idx++] + ROUND1_K;
            b = b << 30 | b >>> 2;
            d += ( e << 5 | e >>> 27 ) + ch( a, b, c ) + schedule[idx++] + ROUND1_K;
            a = a << 30 | a >>> 2;
            c += ( d << 5 | d >>> 27 ) + ch( e, a, b ) + schedule[idx++] + ROUND1_K;
            e = e << 30 | e >>> 2;
            b += ( c << 5 | c >>> 27 ) + ch( d, e, a ) + schedule[idx++] + ROUND1_K;
            d = d << 30 | d >>> 2;
            a += ( b << 5 | b >>> 27 ) + ch( c, d, e ) + schedule[idx++] + ROUND1_K;
            c = c << 30 | c >>> 2;
        }

        // Steps 20-39 use parity, 40-59 use majority and 60-79 use parity again, each with its own
        // constant.
        for ( int j = 0; j < 4; j++ )
        {
            e += ( a << 5 | a >>> 27 ) + parity( b, c, d ) + schedule[idx++] + ROUND2_K;
            b = b << 30 | b >>> 2;
            d += ( e << 5 | e >>> 27 ) + parity( a, b, c ) + schedule[idx++] + ROUND2_K;
            a = a << 30 | a >>> 2;
            c += ( d << 5 | d >>> 27 ) + parity( e, a, b ) + schedule[idx++] + ROUND2_K;
            e = e << 30 | e >>> 2;
            b += ( c << 5 | c >>> 27 ) + parity( d, e, a ) + schedule[idx++] + ROUND2_K;
            d = d << 30 | d >>> 2;
            a += ( b << 5 | b >>> 27 ) + parity( c, d, e ) + schedule[idx++] + ROUND2_K;
            c = c << 30 | c >>> 2;
        }

        for ( int j = 0; j < 4; j++ )
        {
            e += ( a << 5 | a >>> 27 ) + majority( b, c, d ) + schedule[idx++] + ROUND3_K;
            b = b << 30 | b >>> 2;
            d += ( e << 5 | e >>> 27 ) + majority( a, b, c ) + schedule[idx++] + ROUND3_K;
            a = a << 30 | a >>> 2;
            c += ( d << 5 | d >>> 27 ) + majority( e, a, b ) + schedule[idx++] + ROUND3_K;
            e = e << 30 | e >>> 2;
            b += ( c << 5 | c >>> 27 ) + majority( d, e, a ) + schedule[idx++] + ROUND3_K;
            d = d << 30 | d >>> 2;
            a += ( b << 5 | b >>> 27 ) + majority( c, d, e ) + schedule[idx++] + ROUND3_K;
            c = c << 30 | c >>> 2;
        }

        for ( int j = 0; j <= 3; j++ )
        {
            e += ( a << 5 | a >>> 27 ) + parity( b, c, d ) + schedule[idx++] + ROUND4_K;
            b = b << 30 | b >>> 2;
            d += ( e << 5 | e >>> 27 ) + parity( a, b, c ) + schedule[idx++] + ROUND4_K;
            a = a << 30 | a >>> 2;
            c += ( d << 5 | d >>> 27 ) + parity( e, a, b ) + schedule[idx++] + ROUND4_K;
            e = e << 30 | e >>> 2;
            b += ( c << 5 | c >>> 27 ) + parity( d, e, a ) + schedule[idx++] + ROUND4_K;
            d = d << 30 | d >>> 2;
            a += ( b << 5 | b >>> 27 ) + parity( c, d, e ) + schedule[idx++] + ROUND4_K;
            c = c << 30 | c >>> 2;
        }

        // Adding the round result to the previous state, modulo 2^32 through int overflow, chains
        // each block to the ones before it.
        stateA += a;
        stateB += b;
        stateC += c;
        stateD += d;
        stateE += e;

        // Slots 16-79 are fully rewritten by the next transform, so only the first 16 are cleared.
        // Those zeros also fill any unused words of a partly filled final block.
        wordCount = 0;
		for( int i = 0; i < 16; i++ )
		{
            schedule[i] = 0;
		}
    }

    private static final int ROUND1_K = 0x5a827999;
    private static final int ROUND2_K = 0x6ed9eba1;
    private static final int ROUND3_K = 0x8f1bbcdc;
    private static final int ROUND4_K = 0xca62c1d6;


	static public void encodeInt( int i, byte[] out, int pos )
    {
        // Most significant byte first, so 0x01020304 becomes the bytes 01 02 03 04.
        out[pos] = (byte) ( i >>> 24 );
        out[pos + 1] = (byte) ( i >>> 16 );
        out[pos + 2] = (byte) ( i >>> 8 );
        out[pos + 3] = (byte) i;
    }

	public static int decodeInt( byte[] b, int pos )
	{
		return (int) b[ pos ] << 24 |
               ( b[pos + 1] & 0xff ) << 16 |
               ( b[pos + 2] & 0xff ) << 8 |
               ( b[pos + 3] & 0xff );
	}
	
	public static long decodeLong( byte[] b, int pos )
	{
		// Each half is masked to 32 bits so that a negative low int does not fill the high half
		// with ones when widened.
		return ( ((long) decodeInt( b, pos )) & 0xffffffffl ) << 32 |
               ( ((long) decodeInt( b, pos + 4 )) & 0xffffffffl ); 
	}
	
	public static void encodeLong( long l, byte[] out, int pos )
	{
		encodeInt( (int) (l >>> 32), out, pos );
		// The int cast keeps the low 32 bits of l.
		encodeInt( (int) (l & ~0l), out, pos + 4 );
	}
}
