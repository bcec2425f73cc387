/*
 * Downloads text from a URL and parses it as JSON with json-simple, handing back the parsed value
 * cast to T. A connect or read timeout turns fetching off on this instance for five minutes. A
 * task on one lazily created daemon thread turns it back on. Both the flag and the executor are
 * transient, and deserialization turns fetching back on.
 */
package com.miremex.engine.internal.gis;

import com.miremex.engine.internal.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONValue;

public class JsonFetcher<T> implements Serializable {

  private static final long serialVersionUID = 1808030024055602126L;

  /**
   * if timeout exception occurs, the whole fetcher is disabled
   */
  private transient boolean enabled = true;
  private transient ExecutorService executor;

  /**
   * Yields a parsed value, or Optional.empty() for an empty or unparsable body. It yields null
   * while disabled, for an unknown host, on a timeout or on any other IOException.
   */
  public Optional<T> fetch(String url, int timeoutInMs) {
    try {
      if (!enabled) {
        return null;
      }
      try {
        URLConnection conn = new URL(url).openConnection();
        // The same limit applies to connecting and to each blocking read, so the whole download
        // can take longer than timeoutInMs.
        conn.setConnectTimeout(timeoutInMs);
        conn.setReadTimeout(timeoutInMs);
        try (InputStream isOn = conn.getInputStream()) {
          try (BufferedReader br = new BufferedReader(new InputStreamReader(isOn, "UTF-8"))) {
            StringBuilder jsonTextBuilder = new StringBuilder();
            String input;
            while ((input = br.readLine()) != null) {
              // readLine drops line terminators, so the lines are joined with nothing between
              // them.
              jsonTextBuilder.append(input);
            }
            String jsonTxt = jsonTextBuilder.toString();
            if (jsonTxt.length() == 0) {
              return Optional.empty();
            }
            try {
              // The cast is unchecked because T is erased, so a JSON value of an unexpected type
              // fails only where the caller uses it.
              return Optional.of((T) JSONValue.parseWithException(jsonTxt));
            } catch (Exception e) {
              System.err.println("Parse exception " + e.getLocalizedMessage());
              return Optional.empty();
            }
          }
        }
      } catch (UnknownHostException e) {
        System.err.println(Messages.unknownHost);
        return null;
      } catch (SocketTimeoutException e) {
        // One connect or read timeout switches the fetcher off for five minutes. The background thread turns
        // it back on even if interrupted.
        enabled = false;
        getExecutor().execute(new Runnable() {
          @Override
          public void run() {
            try {
              TimeUnit.MINUTES.sleep(5);
            } catch (InterruptedException e) {
              // ignore;
            } finally {
              enabled = true;
            }
          }
        });
        System.err.println(Messages.readTimeout);
        return null;
      }
    } catch (IOException e) {
      //XXX swallow;
      System.err.println(e.getLocalizedMessage());
      return null;
    }
  }

  private ExecutorService getExecutor() {
    if (executor == null) {
      // A daemon thread keeps a pending five-minute re-enable task from holding the JVM open.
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
    // Deserialization skips field initializers here, so the transient flag would otherwise read
    // false and block every fetch. The executor stays null until a timeout needs it.
    enabled = true;
  }
}
