package com.miremex.ui;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads texts from the network.
 */
public class NetworkUtils {

    private static final int TIMEOUT = 10000;

    /** @return the text at the address, read in the charset */
    public static String readText(String url, String charset) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), charset);
        }
    }
}
