/*
 * Singleton around one shared Jackson ObjectMapper that sends a prepared HttpURLConnection, maps
 * the HTTP status to exceptions and parses a JSON body. fetchObject and fetchList both delegate to
 * fetchResponse and pass a function that reads the response stream. toJson serializes in the other
 * direction with the same mapper. Checked exceptions leave these methods unchecked through
 * sneakyThrow.
 */
package com.miremex.ui;

import com.miremex.actions.model.CloudExpirationDateException;
import com.miremex.actions.model.CloudLoginException;
import com.miremex.actions.model.UnsupportedCloudAPIVersionException;
import com.miremex.util.ExceptionUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

public class CloudJsonClient {

  private static CloudJsonClient INSTANCE = new CloudJsonClient();

  private ObjectMapper mapper = new ObjectMapper();

  private CloudJsonClient() {
  }

  public static CloudJsonClient getInstance() {
    return INSTANCE;
  }

  public <T> T fetchObject(HttpURLConnection connection, Class<T> cls) {
    // Reads a 200 response body as a single instance of cls.
    return fetchResponse(connection, inputStream -> mapper.readValue(inputStream, cls));
  }

  public <T> String toJson(T object) {
    try {
      return mapper.writeValueAsString(object);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public <T> List<T> fetchList(HttpURLConnection connection, Class<T> cls) {
    return fetchResponse(connection, inputStream -> {
      // Builds a List-of-cls type so Jackson produces typed elements; a plain List.class would
      // give untyped maps.
      CollectionType collectionType = mapper.getTypeFactory().constructCollectionType(List.class, cls);
      return mapper.readValue(inputStream, collectionType);
    });
  }

  /**
   * Connects, then maps the status: 200 passes the body stream to xtor, 401, 402 and 404 become
   * the matching cloud exceptions, and any other code becomes an IOException with the code,
   * message and URL. The finally block disconnects on every path, after try-with-resources has
   * closed the body stream.
   */
  public <T, E extends Exception> T fetchResponse(HttpURLConnection connection, ExceptionUtil.FunctionWithExceptions<InputStream, T, E> xtor) {
    try {
      connection.connect();
      try {
        int responseCode = connection.getResponseCode();
        switch (responseCode) {
          case 200:
            try (InputStream inputStream = connection.getInputStream()) {
              return xtor.apply(inputStream);
            }
          case 401:
            throw new CloudLoginException();
          case 402:
            throw new CloudExpirationDateException();
          case 404:
            throw new UnsupportedCloudAPIVersionException();
          default:
            throw new IOException(String.format(UiStrings.cloudHttpErrorFormat,
                responseCode,
                connection.getResponseMessage(),
                connection.getURL())
            );
        }
      } finally {
        connection.disconnect();
      }
    } catch (Throwable e) {
      // Any Throwable, checked or not, propagates unchanged, so callers catch CloudLoginException
      // and the others directly.
      throw sneakyThrow(e);
    }
  }

  /**
   * The cast to T is erased, so the original exception is rethrown without a checked declaration;
   * the return type only lets callers write "throw sneakyThrow(e)".
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exc) throws T {
    throw (T) exc;
  }

}
