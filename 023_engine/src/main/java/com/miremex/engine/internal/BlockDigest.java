package com.miremex.engine.internal;

/**
 * Base class for message digests that are based on repeatedly applying
 * a function to successive small blocks of the message.
 */
abstract class BlockDigest
{
	/**
	 * Input is processed in blocks of this array's length; partially
	 * filled block is kept here.
	 */
	private byte[] block;
	/**
	 * Number of bytes in the partial block; always below block.length between calls.
	 */
	private int blockPos;
	/**
	 * Number of bytes processed so far.
	 */
	private long byteCount;

	/**
	 * Constructor using defaults.
	 */
	protected BlockDigest()
	{
		block = new byte[4]; //blocks of 4 bytes
		blockPos = 0;
	}

	/**
	 * Copy constructor.
	 */
	private BlockDigest(BlockDigest known)
	{
		block = new byte[known.block.length];
		System.arraycopy(known.block, 0, block, 0, known.block.length);
		blockPos = known.blockPos;
		byteCount = known.byteCount;
	}

	/* update the digest with the specified byte.
	 *
	 * @param b the byte
	 */
	public void update(byte b)
	{
		block[blockPos++] = b;
		if (blockPos == block.length)
		{
			processBlock(block, 0);
			blockPos = 0;
		}
		byteCount++;
	}

	/* update the digest with the specified bytes.
	 *
	 * @param b the data
	 */
	public void update(byte[] b)
	{
		update(b, 0, b.length);
	}

	/* update the digest with the specified bytes.
	 *
	 * @param b the buffer
	 * @param off the offset in the byte-array to start from
	 * @param len the number of bytes to process
	 */
	public void update(byte[] b, int off, int len)
	{
		// First fills any partial block byte by byte, then processes whole blocks straight from
		// the caller's array, then buffers the rest.
		while( blockPos != 0 && len > 0 )
		{
			update( b[off] );
			off++;
			len--;
		}

		while( len > block.length )
		{
			processBlock( b, off );
			off += block.length;
			len -= block.length;
			byteCount += (long) block.length;
		}

		while( len > 0 )
		{
			update( b[off] );
			off++;
			len--;
		}
	}

	/* performs the final padding operations necessary to finish the
	 * digest computation. */
	public void finish()
	{
		// Captured before padding, since update() also counts the pad bytes: 5 bytes give 40 bits.
		long bitCount = byteCount << 3;

    /*
    * add the pad bytes.
    */
		update((byte) 128);
		// Pads with zeros to a block boundary: after 5 bytes, 0x80 is at position 1 and two zeros
		// complete the block; after 3 bytes, 0x80 alone completes it.
		while (blockPos != 0)
		{
			update((byte) 0);
		}
		processLength(bitCount);
		transform();
	}

	/* reset the digest back to it's initial state */
	public void reset()
	{
		// Only resets the buffered state here; subclass state is not touched.
		byteCount = 0;
		blockPos = 0;

		for (int i = 0; i < block.length; i++)
		{
			block[i] = 0;
		}
	}

	/* completes the digest computation after padding */
	protected abstract void transform();

	/* processes one block of input.
	 *
	 * @param buffer the buffer to read the data from
	 * @param bufStart the offset within the passed buffer to start at.
	 */
	protected abstract void processBlock(byte[] buffer, int bufStart);

	/* process the length correctly depending upon the block length
	 * of the algorithm.
	 *
	 * @param bitCount the number of bits processed so far
	 */
	protected abstract void processLength(long bitCount);

}
