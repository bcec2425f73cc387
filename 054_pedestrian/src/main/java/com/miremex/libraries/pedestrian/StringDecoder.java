/*
 * Rebuilds a string from a long array. The first element seeds java.util.Random, and each later
 * element is XORed with the next random long and written as eight bytes, low byte first. The bytes
 * are then read as UTF-8 up to the first zero character.
 */
package com.miremex.libraries.pedestrian;

import java.io.UnsupportedEncodingException;
import java.util.Random;

final class StringDecoder {

	private final String value;

	private static final String charsetName = new String(new char[] { 'U', 'T', 'F', '8' });

	private static final void writeLong(long v, byte[] b, int off) {
		final int len = b.length;
		final int i0 = off;
		// Stops at the array's end if fewer than eight bytes remain.
		final int i1 = Math.min(len, i0 + 8);
		for (int i = i0; i < i1; i++) {
			b[i] = (byte) v;
			v >>= 8;
		}
	}

	StringDecoder(long[] value) {
		final int n = value.length;
		//0-th is seed
		final byte[] bytes = new byte[8 * (n - 1)];
		final long s = value[0];
		final Random r = new Random(s);
		for (int i = 1; i < n; i++) {
			final long c = r.nextLong();
			final long v = c ^ value[i];
			writeLong(v, bytes, 8 * (i - 1));
		}
		String str;
		try {
			str = new String(bytes, charsetName);
		} catch (UnsupportedEncodingException ex) {
			throw new AssertionError(ex);
		}
		final int len = str.indexOf(0);
		if (len != -1) {
			str = str.substring(0, len);
		}
		this.value = str;
	}

	@Override
	public final String toString() {
		return this.value;
	}

}
