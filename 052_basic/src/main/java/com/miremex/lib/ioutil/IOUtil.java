package com.miremex.lib.ioutil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class IOUtil {

  /**
   * Reads the stream to its end.
   */
  public static byte[] getBytes(InputStream inputStream) throws IOException {
    return inputStream.readAllBytes();
  }

  private IOUtil() {
  }
}
