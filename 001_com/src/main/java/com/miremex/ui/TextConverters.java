package com.miremex.ui;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Converters of texts built on converters of bytes.
 */
public final class TextConverters {

	private TextConverters() {
	}

	/**
	 * A text converter over the byte converter: a text is converted as its bytes in the charset and
	 * given as Base64; such a text is reversed back into the text it was made from.
	 */
	public static Converter<String> decode(Converter<byte[]> bytes, Charset charset) {
		return new Converter<String>() {
			@Override
			public String convert(String value) {
				return Base64.getEncoder().encodeToString(bytes.convert(value.getBytes(charset)));
			}

			@Override
			public String reverse(String value) {
				return new String(bytes.reverse(Base64.getDecoder().decode(value)), charset);
			}
		};
	}
}
