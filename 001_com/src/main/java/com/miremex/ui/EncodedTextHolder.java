/*
 * Builds one shared string converter when the class loads, by combining a decoded key and a
 * Base64-decoded byte payload through SymmetricCipher and TextConverters with UTF-8. The static
 * getter hands out that single instance, and the class cannot be instantiated.
 */
package com.miremex.ui;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Utility class to hold the encoded text
 */
public final class EncodedTextHolder {

    private static final String decodedKey = new EncodedString(new long[] { 74705464697749307L, 8074387369404113598L }).toString();

    private static final byte[] encodedBytes = Base64.getDecoder().decode(new EncodedString(new long[] { -5580027279876843018L, -2056840416650662287L, -3499355057651563892L, -2315103218880801970L }).toString());
    /**
     * Declared after the key and the bytes because static fields initialize in textual order;
     * placed above them, both would still be null here.
     */
    private static final Converter<String> decodedText = TextConverters.decode(SymmetricCipher.create(encodedBytes, decodedKey), StandardCharsets.UTF_8);

    /** @return Decoded text */
    public static Converter<String> getDecodedText() {
        return decodedText;
    }

    private EncodedTextHolder() {
        throw new UnsupportedOperationException();
    }

}
