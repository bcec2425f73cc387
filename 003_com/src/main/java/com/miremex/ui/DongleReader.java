/*
 * Reads a block of data from a dongle in pieces and reassembles it into one buffer. The
 * constructor fixes the key bytes, the expected length and a random mask. execute then repeatedly
 * sends the session id, key, current offset and mask, checks the signature on the first reply,
 * XORs the mask off each reply and appends it to response. A session id must be set before
 * execute, and getResponse returns null until execute has run. Time spent in the dongle call and
 * in local processing is summed into two counters.
 */
package com.miremex.ui;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DongleReader extends DongleCommand {
  private static final Logger log = LoggerFactory.getLogger(DongleReader.class);

  private int responseLength;

  private byte[] keyBytes;

  /**
   * Bytes kept from each reply after the first.
   */
  private static final int BLOCK_SIZE = 200;

  /**
   * Bytes kept from the first reply; also the mask length and the span the signature covers.
   */
  private static final int HEADER_SIZE = 72;

  private static final byte PROTOCOL_VERSION = 1;

  /**
   * Created once per reader, so every request in every execute call carries the same mask.
   */
  private byte[] mask;

  private byte[] response;

  /**
   * Summed over every execute call on this instance and never reset.
   */
  long transferMillis = 0;

  long processMillis = 0;

  public DongleReader(int key, int responseLength) {
    keyBytes = keyFor(key);
    this.responseLength = responseLength;
    mask = generateMask();
  }

  public static byte[] keyFor(int key) {
    byte[] keyBytes = LeaseCodec.intToBytes(key);
    byte[] directionId = new byte[2];
    System.arraycopy(keyBytes, keyBytes.length - 2, directionId, 0,
        directionId.length);
    return keyBytes;
  }

  @Override
  @SneakyThrows
  public void execute(SenseLockDongle dongle) {
    if (sessionId == null) {
      throw new IllegalStateException(
          "Session id is null. Initialize session id before calling execute");
    }
    byte[] readData;
    // Sized for the payload, header, a 128-byte signature area and a fixed margin: with
    // responseLength 1000 it is 1247 bytes, and a reply running past the end makes the copy below
    // throw.
    this.response = new byte[responseLength + HEADER_SIZE + 128 + 47];
    byte[] readByte;
    int total = 0;
    do {
      byte[] byteOffset = LeaseCodec.intToBytes(total);
      // Request layout is session id, key bytes, encoded offset, then mask; the offset equals the
      // bytes already stored, so each request asks for the next piece.
      byte[] data = concat(concat(concat(sessionId, keyBytes), byteOffset),
          mask);
      try {
        // The PIN is verified before every dongle call, not once per execute.
        dongle.verifyUserPin(new EncodedString(new long[]{-8088052648201349812L, 8703673456503561544L}).toString());
        long t = System.currentTimeMillis();
        readData = dongle.executeFile(CommandCode.EXECUTE, data);
        this.transferMillis += System.currentTimeMillis() - t;
        // A reply of one byte or less is a status or an end marker, not data.
        if (readData.length > 1) {
          Long processStart = System.currentTimeMillis();
          if (total == 0) {
            // Only the first reply carries a signature; a failure here is caught below and
            // rethrown as a generic read error.
            verifySignature(readData);
          }
          // The first reply keeps only its 72-byte header and drops the signature after it; later
          // replies keep 200 bytes. A reply shorter than this makes the copy in xorWithMask throw.
          int dataLength = BLOCK_SIZE;
          if (total == 0) {
            dataLength = HEADER_SIZE;
          }
          readByte = xorWithMask(readData, dataLength);
          this.processMillis += System.currentTimeMillis() - processStart;
        } else {
          readByte = readData;
          if (total == 0) {
            // An empty or one-byte first reply leaves the loop at once so it can be reported
            // below.
            break;
          }
        }
      } catch (Exception ex) {
        log.error("Error while reading data from dongle", ex);
        throw new DongleException("Error while reading data from dongle: "
            + ex.getMessage());
      }

      // The first data reply fills bytes 0-71 and total becomes 72; the next fills 72-271 and
      // total becomes 272; a closing one-byte reply is also copied and ends the loop.
      System.arraycopy(readByte, 0, response, total, readByte.length);
      total += readByte.length;
    } while (readByte.length > 1);
    // An empty reply ends the loop at any point and is reported as a session failure.
    if (readByte.length == 0) {
      throw new DongleException("Session check failed");
    }
    // Only a one-byte status on the very first request is decoded; status 1 means the PIN was
    // rejected.
    if (total == 0 && readByte.length == 1) { // read error
      byte resultCode = readByte[0];
      switch (resultCode) {
        case 1:
          throw new DongleException("Invalid pin");
        default:
          throw new DongleException("Unknown error");
      }
    }
  }

  @Override
  public String describe() {
    return new EncodedString(new long[]{2078396103684543973L, -2808782354887417858L, -1884972484147135879L,
        -914283478107151015L}).toString();
  }

  /**
   * Verifies bytes 72-199 of the first reply as a signature over bytes 0-71, using the key from
   * PublicKeyProvider; a missing key, a bad signature or any provider error all become the same
   * DongleException.
   */
  private void verifySignature(byte[] data) throws DongleException {
    byte[] serverPartOfResponse = new byte[HEADER_SIZE];
    System.arraycopy(data, 0, serverPartOfResponse, 0,
        serverPartOfResponse.length);

    final byte[] signature = new byte[128];
    System.arraycopy(data, serverPartOfResponse.length, signature, 0,
        signature.length);

    try {
      Signature signer = Signature.getInstance(new EncodedString(new long[]{7522960744499839395L, 40110685752283605L,
          7849373128701226550L}).toString());
      PublicKey pub = PublicKeyProvider.getPublicKey();
      if (pub == null) {
        throw new Exception();
      }
      signer.initVerify(pub);
      signer.update(serverPartOfResponse);
      if (!signer.verify(signature)) {
        throw new Exception();
      }

    } catch (Exception ex) {
      throw new DongleException("Something gonna change");
    }
  }

  /**
   * Copies the first length bytes of data and XORs them with the mask; with the 72-byte mask, a
   * 200-byte block has bytes 0-71 XORed and bytes 72-199 passed through unchanged.
   */
  private byte[] xorWithMask(byte[] data, int length) {
    byte[] current = new byte[length];
    System.arraycopy(data, 0, current, 0, current.length);
    byte[] result = new byte[length];
    for (int i = 0; i < current.length; i++) {
      if (i < mask.length) {
        result[i] = (byte) (mask[i] ^ current[i]);
      } else {
        result[i] = current[i];
      }
    }
    return result;
  }

  /**
   * 72 fresh bytes from SecureRandom for each reader.
   */
  private byte[] generateMask() {
    int maskLength = HEADER_SIZE;
    byte[] result = new byte[maskLength];
    SecureRandom random = new SecureRandom();
    random.nextBytes(result);
    return result;
  }

  public byte[] getResponse() {
    return response;
  }
}
