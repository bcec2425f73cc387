/*
 * Encodes a string by XOR-ing its UTF-8 bytes with a repeating key built from a long array, then
 * Base64-encoding the bytes.
 */
package com.miremex.engine.internal.geoutil;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.LongArrayString;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@MireMexInternalAPI
public class XorBase64Encoder {

	private XorBase64Encoder() {}

	@MireMexInternalAPI
	public static String encode(String input) {
		byte[] keyArray = new LongArrayString(new long[]{2284508468448188455L,
				4884607476926605701L, -2392704907796139536L, 8079055792954496510L, -1788384477415538098L})
				.toString().getBytes(StandardCharsets.UTF_8);
		byte[] input_binary = input.getBytes(StandardCharsets.UTF_8);
		byte[] result = new byte[input_binary.length];
		for (int i = 0; i < input_binary.length; i++) {
			// The key repeats through i modulo its length, and the output has as many bytes as the
			// input.
			result[i] = (byte) (input_binary[i] ^ keyArray[i % keyArray.length]);
		}
		return Base64.getEncoder().encodeToString(result);
	}
}
