/*
 * Downloads a URL as UTF-8 text and parses it as JSON. An empty body gives an empty result, and a
 * parse or I/O failure gives an error with a message printed to standard error.
 */
package com.miremex.engine.internal.geoutil;

import com.miremex.engine.gis.GISResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONValue;

public class JsonHttpFetcher<T> implements Serializable {
	private static final long serialVersionUID = 1808030024055602126L;

	/**
	 * Fetch the data from URL and parse it as JSON
	 * @param url
	 * @param timeout timeout milliseconds
	 * @return non-empty result on success
	 */
	public GISResult<T> fetch(String url, int timeout) {
		try {
			URL urlObj = new URL(url);
			URLConnection urlConn = urlObj.openConnection();
			// Only the read timeout is set here; connecting uses the URLConnection default.
			urlConn.setReadTimeout(timeout);
			try (InputStream in = urlConn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				StringBuilder builder = new StringBuilder();
				String line;
				// readLine strips line breaks, so the lines are joined directly.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				if (builder.length() == 0) {
					return GISResult.empty();
				}
				try {
					// The cast is unchecked: T is not verified here, so a type mismatch only shows
					// up later where the caller uses the value.
					return GISResult.of((T) JSONValue.parseWithException(builder.toString()));
				} catch (Exception e) {
					System.err.println("Parse exception " + e.getLocalizedMessage());
					return GISResult.error();
				}
			}
		} catch (UnknownHostException e) {
			System.err.println(GISMessages.unknownHostMessage);
		} catch (SocketTimeoutException e) {
			System.err.println(GISMessages.timeoutMessage);
		} catch (IOException e) {
			System.err.println(e.getLocalizedMessage());
		}
		return GISResult.error();
	}
}
