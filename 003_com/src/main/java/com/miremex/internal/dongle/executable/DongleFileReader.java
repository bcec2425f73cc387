/*
 * Reads a dongle file in chunks through the file-reader program. Each request carries the session
 * id, the file id, the current byte offset and a 72-byte random code made once per instance. The
 * first reply is signature-checked and 72 bytes of it are unmasked; each later reply gives 200
 * unmasked bytes. A reply of one byte or less ends the loop or signals an error. The collected
 * bytes stay in data for getData.
 */
package com.miremex.internal.dongle.executable;

import com.miremex.internal.dongle.DataSerializationHelper;
import com.miremex.internal.dongle.Dongle;
import com.miremex.internal.dongle.DongleException;
import com.miremex.internal.dongle.Key;
import com.miremex.internal.dongle.UserFileIDs;
import com.miremex.internal.lm.util.ObfuscatedString;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DongleFileReader extends SessionExecutable {
    private static final Logger log = LoggerFactory.getLogger(DongleFileReader.class);
    
    private int maxFileSize;
    private byte[] fileId;
    /**
     * 0xc8 is 200: the number of bytes taken from each reply after the first.
     */
    private static final int MAX_READ = 0xc8;
    private static final int SIGNED = 72;
    private static final byte ERROR_PIN = 0x01;
    private byte[] code;
    private byte[] data;
    
    public DongleFileReader(int fileIdInt, int maxFileSize) {
        fileId = convertFileId(fileIdInt);
        this.maxFileSize = maxFileSize;
        code = generateCode();
    }
    
    public static byte[] convertFileId(int fileIdInt){
    	byte[] fileIdBytes = DataSerializationHelper.getBytes(fileIdInt);
    	byte[] fileIdB = new byte[2];
    	System.arraycopy(fileIdBytes, fileIdBytes.length-2, fileIdB, 0, 2);
        return fileIdBytes;
    }
    
    @Override
    public void execute(Dongle dongle) throws DongleException {
    	if(sessionId == null){
    		throw new IllegalStateException("Session id is null. Initialize session id before calling execute");
    	}
    	// The buffer is maxFileSize plus 247 spare bytes. The copy into it runs outside the try
    	// block, so an overrun throws IndexOutOfBoundsException rather than DongleException.
    	data = new byte[maxFileSize + 247];
        int dataLength = 0;
        boolean firstRead = true;
        byte[] readBuffer;
        do {
            byte[] offsetInBytes = DataSerializationHelper.getBytes(dataLength);
            byte[] input = concat(concat(concat(sessionId, fileId), offsetInBytes), code);
            try {
            	dongle.verifyUserPIN(new ObfuscatedString(new long[] {-8088052648201349812L, 8703673456503561544L}).toString());
            	long beforeRead = System.currentTimeMillis();
            	byte[] encoded = dongle.execute(UserFileIDs.FILE_READER_FILE_ID, input);
            	readingTime += System.currentTimeMillis() - beforeRead;
            	// Replies longer than one byte carry data. Only the first one is
            	// signature-checked, and it yields 72 bytes; each later one yields 200.
            	if(encoded.length > 1){
                	Long beforeDecode = System.currentTimeMillis();
            		if(dataLength == 0)
            			verify(encoded);
            		int length = dataLength == 0 ? SIGNED : MAX_READ;
            		readBuffer = decode(encoded, length);
            		decodeTime += System.currentTimeMillis() - beforeDecode;
            	} else {
            		readBuffer = encoded;
            		if(firstRead)
            			break;
            	}
            } catch (Exception e) {
                log.error("Error while reading data from dongle", e);
                throw new DongleException("Error while reading data from dongle: " + e.getMessage());
            }
            System.arraycopy(readBuffer, 0, data, dataLength, readBuffer.length);
            dataLength += readBuffer.length;
            firstRead = false;
        } while (readBuffer.length > 1);
        // An empty reply, whether first or last, means the dongle rejected the session.
        if (readBuffer.length == 0) {
            throw new DongleException("Session check failed");
        }
        // A single-byte first reply is an error code: 0x01 means an invalid PIN, and anything else
        // is reported as unknown.
        if (firstRead && readBuffer.length == 1) {
            switch (readBuffer[0]) {
                case ERROR_PIN:
                    throw new DongleException("Invalid pin");
                default:
                    throw new DongleException("Unknown error");
            }
        }
    }

    @Override
    public String getName() {
        return new ObfuscatedString(new long[]{2078396103684543973L, -2808782354887417858L, -1884972484147135879L, 
                                            -914283478107151015L}).toString();
    }

    /**
     * The first 72 bytes of the reply are the signed message and the next 128 bytes the signature.
     * Any exception, including a reply shorter than 200 bytes or a failed check, becomes a
     * DongleException.
     */
    private void verify(byte[] encoded) throws DongleException {
    	byte[] message = new byte[72];
    	System.arraycopy(encoded, 0, message, 0, 72);
    	byte[] sign = new byte[128];
    	System.arraycopy(encoded, 72, sign, 0, 128);
    	try{
	    	Signature signature = Signature.getInstance(new ObfuscatedString(new long[] {7522960744499839395L, 40110685752283605L, 7849373128701226550L}).toString());
			PublicKey publicKey = Key.getPublicKey();
			if(publicKey != null){
				signature.initVerify(publicKey);
				signature.update(message);
				boolean check = signature.verify(sign);
				if(!check)
					throw new Exception();
			}
    	}catch(Exception e){
    		throw new DongleException("Something gonna change");
    	}
	}


	/**
	 * Keeps the first length bytes of the source and XORs each of the first 72 with the matching
	 * code byte; bytes 72 to 199 of a 200-byte chunk pass through unchanged. Example: encoded 0x5A
	 * with code 0x0F gives 0x55.
	 */
	private byte[] decode(byte[] source, int length) throws Exception {
		byte[] encoded = new byte[length];
		System.arraycopy(source, 0, encoded, 0, encoded.length);
        // Removes the XOR mask of the session code from the leading bytes
        byte[] decoded = new byte[length];
        for (int i = 0; i < encoded.length; i++) {
            if (i < code.length) {
            	decoded[i] = (byte) (code[i] ^ encoded[i]);
            } else {
            	decoded[i] = encoded[i];
            }
        }
        return decoded;
    }

    private byte[] generateCode() {
        byte[] result = new byte[SIGNED];
        Random r = new SecureRandom();
        r.nextBytes(result);
        return result;
    }


    /**
     * Returns the whole buffer, including the unused tail; the count of bytes actually read is not
     * exposed.
     */
    public byte[] getData() {
        return data;
    }
    
	/**
	 * Time spent in dongle calls and in verify/decode, in milliseconds, summed across every
	 * execute call on this instance.
	 */
	long readingTime = 0;
	long decodeTime = 0;
}
