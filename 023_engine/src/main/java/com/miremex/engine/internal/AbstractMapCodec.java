/*
 * Base for codecs that decode from and encode into a string map, with helpers to double-quote text
 * and build a decode-error exception.
 */
package com.miremex.engine.internal;

import java.util.Map;

public abstract class AbstractMapCodec {

  protected AbstractMapCodec() {}

  protected abstract void decode(Map<String, String> map);

  protected abstract void encode(Map<String, String> map) throws Exception;

  protected static String quote(String s) { return '"' + s + '"';}

  protected static Exception formatError(String message) {
    return new Exception(String.format(AnalysisMessages.DECODE_ERROR, message));
  }

}
