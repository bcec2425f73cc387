/*
 * Turns a string into Java source text that rebuilds it at run time, and rebuilds strings from
 * such data. The UTF-8 bytes are packed into 8-byte little-endian longs. Each long is XORed with
 * the next value of a java.util.Random seeded by a nonzero key, and the key is stored as the first
 * long. The constructor replays the same Random sequence to undo the XOR. It then cuts the text at
 * the first zero char, which removes the padding of the last block.
 */
package com.miremex.engine.internal;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public final class StringLiteralCodec
{
    private static final String UTF8 = new String( new char[] { 'U', 'T', 'F', '8' } );

    private static final long readLong( byte[] array, int offset )
    {
        long result = 0;
        // Walks from the last byte back to offset, so array[offset] ends up in the lowest bits.
        // Positions past the end of the array count as zero bytes.
        for( int i = Math.min( array.length, offset + 8 ); --i >= offset; )
        {
            result = ( result << 8 ) | ( array[i] & 0xFF );
        }
        return result;
    }
    private static final void writeLong( long number, byte[] array, int offset )
    {
        for( int i = offset, end = Math.min( array.length, offset + 8 ); i < end; i++ )
        {
            // Writes the lowest byte first, matching readLong. Bytes that would fall beyond
            // array.length are dropped.
            array[i] = ( byte )number;
            number >>= 8;
        }
    }
    // builds source text that decodes back to the given value
    public static String toEncodedLiteral( String value )
    {
        // Zero chars are refused because decoding cuts the text at the first one, which would lose
        // the rest.
        if( value.indexOf( '\0' ) != -1 ) throw new IllegalArgumentException( new StringLiteralCodec( new long[] { 2598583114197433456L, -2532951909540716745L, 1850312903926917213L, -7324743161950196342L, 3319654553699491298L } ).toString() );
        byte[] utf8;
        try
        {
            utf8 = value.getBytes( UTF8 );
        }
        catch( UnsupportedEncodingException e )
        {
            throw new AssertionError( e );
        }
        long seed;
        Random generator = new Random();
        do
        {
            seed = generator.nextLong();
        }
        while( seed == 0 );
        generator = new Random( seed );
        // Reserves about 40 characters per 8-byte block; e.g. 10 bytes give 10/8+1 = 2 blocks and
        // 80 characters.
        StringBuffer buffer = new StringBuffer( 40 * ( utf8.length / 8 + 1 ) );
        buffer.append( new StringLiteralCodec( new long[] { -6733388613909857970L, -557652741307719956L, 563088487624542180L, 5623833171491374716L, -2309350771052518321L, 2627844803624578169L } ).toString() );
        appendHexLong( buffer, seed );
        // A 9-byte string yields two longs. The second holds one byte and seven zero bytes, which
        // decoding trims.
        for( int offset = 0; offset < utf8.length; offset += 8 )
        {
            buffer.append( ", " );
            long invisible = generator.nextLong();
            appendHexLong( buffer, readLong( utf8, offset ) ^ invisible );
        }
        buffer.append( new StringLiteralCodec( new long[] { 4756003162039514438L, -7241174029104351587L, 2576762727660584163L, 2432800632635846553L } ).toString() );
        value = value.replaceAll( "\\\\", new StringLiteralCodec( new long[] { 7866777055383403009L, -5101749501440392498L } ).toString() );
        value = value.replaceAll( "\"", new StringLiteralCodec( new long[] { -8797265930671803829L, -5738757606858957305L } ).toString() );
        buffer.append( value );
        buffer.append( new StringLiteralCodec( new long[] { -4228881123273879289L, 1823585417647083411L } ).toString() );
        return buffer.toString();
    }
    private static final void appendHexLong( StringBuffer buffer, long value )
    {
        buffer.append( "0x" );
        buffer.append( Long.toHexString( value ).toUpperCase() );
        buffer.append( 'L' );
    }
    private final String decoded;
    public StringLiteralCodec( long... usual )
    {
        int blocks = usual.length;
        // usual[0] is the seed, so n longs give 8*(n-1) bytes. With a single long the array is
        // empty.
        byte[] array = new byte[8 * ( blocks - 1 )];
        long key = usual[0];
        Random flow = new Random( key );
        for( int i = 1; i < blocks; i++ )
        {
            long invisible = flow.nextLong();
            writeLong( usual[i] ^ invisible, array, ( i - 1 ) * 8 );
        }
        String value;
        try
        {
            value = new String( array, UTF8 );
        }
        catch( UnsupportedEncodingException e )
        {
            throw new AssertionError( e );
        }
        // Zero bytes left from padding the last block decode as '\0' chars. Everything from the
        // first one onward is dropped.
        int zero = value.indexOf( '\0' );
        if( zero != -1 )
        {
            value = value.substring( 0, zero );
        }
        decoded = value;
    }
    public String toString()
    {
        return decoded;
    }
}
