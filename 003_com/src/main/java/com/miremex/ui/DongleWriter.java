/*
 * Streams data from an input to the dongle in fixed-size chunks. execute reads up to chunkSize
 * bytes at a time, tags each chunk with the session id, key and its byte offset, and sends it as a
 * write command until the stream ends. A two-byte reply with a nonzero second byte aborts with an
 * error. The session id must be set first, and setInput lets one writer run again on another
 * stream.
 */
package com.miremex.ui;

import java.io.DataInputStream;
import java.io.IOException;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DongleWriter extends DongleCommand {
  private static final Logger logger = LoggerFactory.getLogger(DongleWriter.class);

  /**
   * Public and mutable, so a change affects every writer; each chunk is this many bytes and
   * offsets advance by it.
   */
  public static int chunkSize = 223;

  private DataInputStream input;

  private byte[] key;

  private static final int WRONG_DONGLE_CODE = 7;

  public DongleWriter(int key, DataInputStream input) {
    this.input = input;
    this.key = keyFor(key);
  }

  public static byte[] keyFor(int key) {
    byte[] keyBytes = LeaseCodec.intToBytes(key);
    byte[] directionId = new byte[2];
    System.arraycopy(keyBytes, keyBytes.length - 2, directionId, 0, directionId.length);
    return keyBytes;
  }

  @Override
  @SneakyThrows
  public void execute(SenseLockDongle dongle) {
    if (sessionId == null) {
      throw new IllegalStateException("Session id is null. Initialize session id before calling execute");
    }
    try {
      int offset = 0;
      byte[] buffer;
      while (true) {
        buffer = new byte[chunkSize];
        int readBytes = 0;
        int n;
        // Keeps reading until the chunk is full or read returns 0 or -1, since one read may return
        // fewer bytes than asked.
        while (readBytes < chunkSize && (n = input.read(buffer, readBytes, chunkSize - readBytes)) > 0) {
          readBytes += n;
        }
        if (readBytes <= 0) {
          break;
        }
        byte[] bytes = LeaseCodec.intToBytes(offset);
        // A short final chunk is still sent at full size with zero padding: a 500-byte stream goes
        // out at offsets 0, 223 and 446, the last chunk holding 54 data bytes and 169 zeros.
        byte[] data = concat(concat(concat(sessionId, key), bytes), buffer);
        byte[] response = dongle.executeFile(CommandCode.WRITE_DATA, data);
        // Byte 0 is the error type and byte 1 the error value; type 7 means the update targets
        // another dongle.
        if (response.length == 2 && response[1] != 0) {
          byte errorValue = response[1];
          byte type = response[0];
          if (type == WRONG_DONGLE_CODE) {
            throw new DongleException("Wrong dongle number. This update is not valid for this dongle.");
          } else {
            throw new DongleException(String.format("Writing ldata on dongle error %d of type %d.", (int) errorValue, (int) type));
          }
        }
        offset += chunkSize;
      }
    } catch (IOException ex) {
      // Read failures are logged and rethrown to the caller.
      logger.error("Dongle error", ex);
      // Rethrown as a checked exception without a throws clause, through @SneakyThrows.
      throw ex;
    }
  }

  @Override
  public String describe() {
    return new EncodedString(new long[]{-4604405494557950666L, -2710106551492318675L, -1503162889522270430L,
        5084048514298868868L}).toString();
  }

  public void setInput(DataInputStream input) {
    this.input = input;
  }
}
