/*
 * Sends a request to the dongle's reader file after verifying the user PIN. The request is the
 * session id, a two-byte offset of zero and 118 fresh random bytes. A one-byte reply is treated as
 * an error code. setHash must be called before execute.
 */
package com.miremex.internal.dongle.executable;

import com.miremex.internal.dongle.Dongle;
import com.miremex.internal.dongle.DongleException;
import com.miremex.internal.dongle.UserFileIDs;
import com.miremex.internal.lm.util.ObfuscatedString;

import java.security.SecureRandom;
import java.util.Random;

public class CheckUnlock extends SessionExecutable implements DongleExecutable {
    private static final int ID_LENGTH = 20;
    private static final int SIGNED = 118;
    private static final byte ERROR_PIN = 0x01;
    private byte[] hash;
    
    

    /**
     * Each call yields a new 118-byte random block from SecureRandom.
     */
    private byte[] generateCode() {
        byte[] result = new byte[SIGNED];
        Random r = new SecureRandom();
        r.nextBytes(result);
        return result;
    }

    
    @Override
    public void execute(Dongle dongle) throws DongleException {
        int offset = 0;
        byte[] offsetInBytes = toBytes(offset);
        byte[] code = generateCode();
        // A hash must be set through setHash first; this check only tests for null.
        if(hash == null){
        	throw new IllegalStateException();
        }
        dongle.verifyUserPIN(new ObfuscatedString(new long[] {-8088052648201349812L, 8703673456503561544L}).toString());
        byte[] input = concat(concat(this.sessionId, offsetInBytes), code);
    	byte[] encoded = dongle.execute(UserFileIDs.READER_FILE_ID, input);
    	// Only a one-byte reply is examined: 0x01 means an invalid PIN and any other byte an
    	// unknown error. Longer replies pass without checks.
    	if (encoded.length == 1) {
            switch (encoded[0]) {
                case ERROR_PIN:
                    throw new DongleException("Invalid pin");
                default:
                    throw new DongleException("Unknown error");
            }
        }
    }

    public void setHash(byte[] hash){
    	this.hash = hash;
    }

	@Override
	public String getName() {
		return new ObfuscatedString(new long[]{2234266425506269961L, -6729671151353093289L, 1059831273734734949L}).toString();
	}

	public byte[] getSessionId() {
		return this.sessionId;
	}

	/**
	 * Big-endian encoding of the low 16 bits, for example 258 becomes {0x01, 0x02}; higher bits
	 * are dropped.
	 */
	private static byte[] toBytes(int value) {
	    byte[] bytes = new byte[2];
	    for (int i = 0; i < bytes.length; i++) {
	      bytes[bytes.length - i - 1] = (byte)(value & 0xff);
	      value = value >> 8;
	    }
	    return bytes;
	  }
}
