/*
 * Downloads a map tile image over HTTP and returns its bytes, or null when it cannot.
 * downloadFile() holds a network-activity monitor open for the whole download, gets a connection
 * from openImageConnection() and reads the full body. openImageConnection() retries only after I/O
 * errors, up to five times, and accepts a response only with status 200 and a content type exactly
 * equal to one of three image types. applyHeaders() copies a whitelisted subset of the caller's
 * headers, settles the User-Agent and always sets Accept to those image types.
 */
package com.miremex.engine.internal.webserver.tiles;

import com.miremex.engine.Engine;
import com.miremex.engine.internal.network.NetworkActivityMonitorProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Set;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

public class TileDownloader {
    private static final int MAX_ATTEMPTS = 5;
    private static final Set<String> IMAGE_CONTENT_TYPES = Set.of("image/jpeg", "image/png", "image/gif");

    private TileDownloader() {
    }

    /**
     * Both agent strings are fixed at class load from the runtime and engine versions.
     */
    private static final String JAVA_USER_AGENT = new StringBuilder("Java/").append(Runtime.version()).toString();
    private static final String MIREMEX_USER_AGENT = new StringBuilder("MireMex/").append(Engine.getVersion()).toString();
    private static final String ACCEPT_HEADER = "Accept";
    /**
     * Sorted so the value is stable: image/gif,image/jpeg,image/png.
     */
    private static final String ACCEPT_VALUE = IMAGE_CONTENT_TYPES.stream()
            .sorted()
            .collect(Collectors.joining(","));
    public static final String USER_AGENT_HEADER = "User-Agent";
    /**
     * Only these caller headers are forwarded; Accept is not listed because applyHeaders always
     * sets its own.
     */
    private static final Set<String> ALLOWED_HEADERS = Set.of(
            USER_AGENT_HEADER,
            "Accept-Encoding",
            "Accept-Language",
            "Sec-Fetch-Dest",
            "Sec-Fetch-Mode",
            "Sec-Fetch-Site",
            "sec-ch-ua",
            "sec-ch-ua-mobile",
            "sec-ch-ua-platform"
    );



    public static byte[] downloadFile(String url, int connectTimeoutMs, int readTimeoutMs,
                                      Supplier<Collection<String>> headerNames,
                                      UnaryOperator<String> headersValues,
                                      boolean useMireMexUserAgent) {
        // Stays null when no acceptable response arrived or reading failed, which the caller
        // treats as a missing tile.
        byte[] imageFileBytes = null;
        try (var monitor = NetworkActivityMonitorProvider.get().createNetworkConnectionStatusMonitor()) {
            var request = openImageConnection(url, connectTimeoutMs, readTimeoutMs, headerNames, headersValues, useMireMexUserAgent);
            if (request != null) {
                try (var inputStream = request.getInputStream()) {
                    imageFileBytes = inputStream.readAllBytes();
                }
            }
        } catch (IOException e) {
            logError(e);
        }

        return imageFileBytes;
    }

    private static HttpURLConnection openImageConnection(String url,
                                                         int connectTimeoutMs,
                                                         int readTimeoutMs,
                                                         Supplier<Collection<String>> headerNames,
                                                         UnaryOperator<String> headersValues,
                                                         boolean useMireMexUserAgent) {
        // Each pass opens a new connection; any response ends the loop, so only exceptions lead to
        // another attempt.
        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            try {
                var connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(connectTimeoutMs);
                connection.setReadTimeout(readTimeoutMs);
                applyHeaders(connection, headerNames, headersValues, useMireMexUserAgent);

                // Asking for the content type sends the request, so the type and the status below
                // come from the same response.
                var type = connection.getContentType();
                var safeReturnCode = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                // The comparison is exact, so a type with parameters such as image/png;charset=x,
                // or image/webp, is refused.
                var safeType = type != null && IMAGE_CONTENT_TYPES.contains(type); //also protects from NPE

                if (safeReturnCode && safeType) {
                    return connection;
                } else {
                    // A non-200 status or another type returns null at once, with no retry.
                    return null;
                }
            } catch (IOException ioe) {
                // The protocol limit is set as a process-wide system property, not on this
                // connection alone.
                if (ioe.getMessage() != null && ioe.getMessage().contains("No PSK available")
                ) {
                    // restrict HTTPS to TLS 1.2 and older for the next attempts
                    System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");
                }
                logError(ioe);
                try {
                    // With 100 ms after each failure, five failed attempts cost at least half a
                    // second on top of the timeouts.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Interruption restores the flag and gives up without further attempts.
                    Thread.currentThread().interrupt();

                    return null;
                }
            }
        }
        return null;
    }

    private static void applyHeaders(HttpURLConnection connection,
                                     Supplier<Collection<String>> headerNames,
                                     UnaryOperator<String> headersValues,
                                     boolean useMireMexUserAgent) {
        // The Java agent is the fallback, used only when no caller User-Agent was copied.
        var addJavaUserAgent = true;
        if (headerNames != null) {
            for (var headerName : headerNames.get()) {
                if (!ALLOWED_HEADERS.contains(headerName)) {
                    continue;
                }
                // headersValues is only called for whitelisted names, and only when headerNames is
                // non-null.
                var value = headersValues.apply(headerName);
                if (value != null) {
                    connection.setRequestProperty(headerName, value);
                    if (headerName.equals(USER_AGENT_HEADER)) {
                        addJavaUserAgent = false;
                    }
                }
            }
        }
        // The flag wins over everything: true always sets the MireMex agent; false keeps a copied
        // caller User-Agent, and only without one sets the Java agent.
        if (addJavaUserAgent || useMireMexUserAgent) {
            connection.setRequestProperty(USER_AGENT_HEADER, useMireMexUserAgent ? MIREMEX_USER_AGENT : JAVA_USER_AGENT);
        }
        connection.setRequestProperty(ACCEPT_HEADER, ACCEPT_VALUE);
    }

    private static void logError(Exception exception) {
        // errors are not reported
    }
}
