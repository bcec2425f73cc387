package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The cookie text cipher: SymmetricCipher under a text converter; the holder's own key stays hidden. */
class TextConvertersTest {

	@Test
	void aTextIsStoredEncryptedAndReadBack() {
		Converter<String> text = TextConverters.decode(SymmetricCipher.create("0123456789abcdef".getBytes(), "AES"), StandardCharsets.UTF_8);
		String stored = text.convert("[{\"name\":\"session\",\"value\":\"Grüße\"}]");
		assertFalse(stored.contains("session"));
		assertEquals("[{\"name\":\"session\",\"value\":\"Grüße\"}]", text.reverse(stored));

		// the holder's key and algorithm are hidden texts, which give no key
		assertThrows(ExceptionInInitializerError.class, EncodedTextHolder::getDecodedText);
	}
}
