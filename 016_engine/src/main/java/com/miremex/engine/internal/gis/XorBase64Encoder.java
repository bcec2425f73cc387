/*
 * Encodes a string as Base64 after XOR-ing its UTF-8 bytes with a fixed key string from
 * StringDecoder, cycling through the key.
 */
package com.miremex.engine.internal.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

@MireMexInternalAPI
public class XorBase64Encoder {

  private XorBase64Encoder() {}

  @MireMexInternalAPI
  public static String encode(String data) {
    try {
      String rAsString = new StringDecoder(new long[] {2284508468448188455L, 4884607476926605701L, -2392704907796139536L, 8079055792954496510L, -1788384477415538098L}).toString();
      byte[] keyBytes = rAsString.getBytes("UTF-8");
      byte[] dataBytes = data.getBytes("UTF-8");
      byte[] encodedData = new byte[dataBytes.length];
  
      // The modulo wraps the key: with a k-byte key, data byte k reuses key byte 0. The output
      // keeps the data's byte count, so 10 bytes become 16 Base64 characters.
      for (int i = 0; i < dataBytes.length; i++) {
        encodedData[i] = (byte) (dataBytes[i] ^ keyBytes[i % keyBytes.length]);
      }
      String resultData = Base64.getEncoder().encodeToString(encodedData);
      return resultData;
    } catch (UnsupportedEncodingException e) {
      return e.toString();
    }
  }
}
