/*
 * Reads a URL's body as UTF-8 text, parses it as JSON and returns it cast to T. When connecting or
 * reading fails, the fetcher marks itself unavailable and returns null. A background task restores
 * availability after five minutes; until then every call returns null without any network access.
 * Parse errors print a stack trace and return null without disabling the fetcher.
 */
package com.miremex.engine.internal.x;

import com.miremex.engine.internal.UiMessages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONValue;

public class JsonFetcher<T> implements Serializable {

    private static final long serialVersionUID = 1808030024055602126L;

    /**
     * Created lazily on the first failure; it is transient, so it is rebuilt after
     * deserialization.
     */
    private transient ExecutorService executor;

    /**
     * Transient, so deserialization would leave it false; readObject resets it.
     */
    private transient boolean available = true;

    public T fetchJson(String strUrl, int timeout){
        try {
            if (!available) {
                return null;
            }
            String json = null;
            try {
                URLConnection connection = new URL(strUrl).openConnection();
                // The same timeout in milliseconds applies to both connecting and each read; per
                // URLConnection, zero means no timeout.
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                try (InputStream is = connection.getInputStream()) {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
                        StringBuilder out = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Lines are joined without separators, so line breaks are dropped
                            // before parsing.
                            out.append(line);
                        }
                        json = out.toString();
                    }
                }
            } catch (Exception e) {
                // after a failure further requests are skipped for five minutes
                available = false;
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TimeUnit.MINUTES.sleep(5);
                        } catch (InterruptedException ignored) {
                        } finally {
                            available = true;
                        }
                    }
                });
                System.err.println(UiMessages.fetchFailed);
            }
            if (json == null) {
                return null;
            }
            // The cast is unchecked, so a JSON value of the wrong type fails only where the caller
            // uses it as T.
            return (T) (JSONValue.parseWithException(json));
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private ExecutorService getExecutor() {
        if (executor == null) {
            // A daemon thread, so a pending five-minute sleep does not keep the JVM running.
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            });
        }
        return executor;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        available = true;
    }
}
