/*
 * Turns RData into a text block. The data is serialized, gzipped, encrypted in 117-byte chunks
 * with an embedded public key, Base64-encoded, framed by fixed header and footer strings and
 * wrapped at 40 characters. The security provider is registered lazily once, before any key or
 * cipher lookup. encodeLicenseData logs failures and returns null; the helpers rethrow unchecked.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.RData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RDataEncryptor {
  
  private static final int LINE_LENGTH = 40;
  
  private static boolean providerRegistered = false;
  
  public static String encodeLicenseData(RData rData) {
    try {
      // Compressing before encrypting shrinks the input and so the number of encrypted chunks.
      byte[] encrypted = encryptChunks(gzip(RDataSerializer.serialize(rData)));
      // Header and footer are wrapped together with the body, so they can share lines with the
      // Base64 text.
      return wrapLines(new LongArrayString(new long[]{6923473998801160655L, -3523963404994123005L}).toString()
          + toBase64(encrypted)
          + new LongArrayString(new long[]{-3810729024272580661L, 7616358832986937300L}).toString());
    }
    catch(Throwable e) {
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
      return null;
    }
  }
  
  private static String wrapLines(String str) {
    // Initial capacity is the length plus roughly 2 extra characters per 40.
    StringBuilder strBld = new StringBuilder((str.length() * (LINE_LENGTH + 2)) / LINE_LENGTH);

    // Cuts into 40-character pieces joined by "\n", with no trailing newline. For example, 90
    // characters give 40, 40 and 10 with two newlines. An empty string gives "".
    int p1 = 0;
    int p2 = Math.min(str.length(), LINE_LENGTH);
    while (p1 < str.length()) {
      strBld.append(str.substring(p1, p2));
      p1 = p2;
      p2 = Math.min(str.length(), p1 + LINE_LENGTH);
      if (p1 < str.length())
        strBld.append("\n");
    }

    return strBld.toString();
  }

  public static String toBase64(byte[] data) {
    try {
      return new String(Base64.encodeBase64(data),
          new LongArrayString(new long[]{2289433862107956473L, 4736473096573410099L}).toString());
    }
    catch(Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public static byte[] encryptChunks(byte[] data) throws IOException {
    
    // Capacity estimate only; the stream grows if needed. For example, 234 bytes give
    // 234/117*128+100 = 356.
    int estimatedSize = (int) ((double) data.length / 117.0 * 128.0 + 100.0);
    
    ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(estimatedSize);
    
    PublicKey key = getPublicKey();
    encryptStream(inputStream, outputStream, key);
    outputStream.close();

    return outputStream.toByteArray();
  }

  public static byte[] gzip(byte[] data) throws IOException {
    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
    GZIPOutputStream gzipOut = new GZIPOutputStream(bytesOut);
    gzipOut.write(data);
    // finish writes the gzip trailer into bytesOut; without it the output would be cut short.
    gzipOut.finish();
    bytesOut.close();
    return bytesOut.toByteArray();
  }
  
  private static PublicKey getPublicKey() {
    ensureProvider();
    // The key string is decoded anew on each call; nothing is cached.
    return decodePublicKey(new LongArrayString(new long[]{-1560890075762219748L, -5509581043004641436L, -2255824837888159479L,
        -5933934026581462565L, -7419307700033920376L, 5572619585005380989L, -5458851176343641483L,
        -6361654867675673842L, -3819690026426207660L, 502552496283495254L, -1465545812850941242L,
        7869835792316296700L, 2531259248028763731L, -8305251253787815467L, -4862537875479470548L,
        1749769954350337507L, -9196037454442340608L, -8136213679676705759L, -2162825557789009517L,
        8811784347843194647L, 41542519113671943L, 238745778812482211L, -6250847991920947040L,
        5208802321631058275L, -1813786493177964573L, 4343880015557463442L, 4863791903329060693L,
        -4348874845314781734L}).toString());
  }
  
  private static void encryptStream(InputStream inputStream, OutputStream outputStream, PublicKey key) {
    try {
      ensureProvider();
      Cipher cipher = Cipher.getInstance(
          new LongArrayString(new long[]{1320066956719109129L, -4216337074797139061L,
              6415747684488811562L, -6499462895902023679L}).toString(),
          new LongArrayString(new long[]{5652166214855405173L, -8043524596883375431L}).toString());
      cipher.init(Cipher.ENCRYPT_MODE, key);

      // Each read takes at most 117 bytes, and the last chunk may be shorter. Each chunk gets its
      // own doFinal, so the output blocks are independent.
      byte[] bytes = new byte[117];
      int readLen;
      while ((readLen = inputStream.read(bytes)) > 0) {
        byte[] encryptedBytes = cipher.doFinal(bytes, 0, readLen);
        // The length prefix is one byte, because write(int) keeps only the low 8 bits, so blocks
        // longer than 255 are refused.
        if (encryptedBytes.length > 255)
          throw new IllegalStateException(new LongArrayString(new long[]{-1983635354954353500L, -6099440045705333982L,
              -2300074079797909507L, -6855829780881229411L}).toString());
        // each encrypted block is prefixed with its length in one byte
        outputStream.write(encryptedBytes.length);
        outputStream.write(encryptedBytes);
      }
    }
    catch(Throwable e) {
      throw sneakyThrow(e);
    }
  }

  private static PublicKey decodePublicKey(String keyStr) {
    try {
      ensureProvider();
      KeyFactory kf = KeyFactory.getInstance(
          new LongArrayString(new long[]{6509980123814657076L, 3719709187561964793L}).toString(),
          new LongArrayString(new long[]{794972548023904015L, -229746700093565036L}).toString());  
      // The key string's bytes are Base64-decoded into an X.509 encoded public key spec.
      return kf.generatePublic(new X509EncodedKeySpec(Base64.decodeBase64(keyStr.getBytes())));
    }
    catch(Throwable e) {
      throw sneakyThrow(e);
    }
  }

  private static void ensureProvider() {
    // The flag is checked again inside the lock, so concurrent first callers add the provider only
    // once.
    if(!providerRegistered) {
      synchronized(RDataEncryptor.class) {
        if(!providerRegistered) {
          Security.addProvider(new BouncyCastleProvider());
          providerRegistered = true;
        }
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exc) throws T {
    throw (T)exc;
  }

}
