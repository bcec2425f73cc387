/*
 * Reads license content from the dongle in chunks and turns it into a LicenseContent. Each request
 * sends the session id, a two-byte offset and a random code made for this instance. The first
 * reply must carry a signature that is checked against the public key. Each reply is unmasked by
 * XOR with the code and appended to one buffer. With full set, reading goes on until a reply of
 * one byte or less; otherwise only the first chunk is read. After execute succeeds,
 * getLicenseContent returns the parsed content unless its expiry date has passed.
 */
package com.miremex.internal.dongle.executable;

import com.miremex.internal.dongle.Dongle;
import com.miremex.internal.dongle.DongleException;
import com.miremex.internal.dongle.DongleExpiredException;
import com.miremex.internal.dongle.Key;
import com.miremex.internal.dongle.LicenseContentConverter;
import com.miremex.internal.dongle.UserFileIDs;
import com.miremex.internal.lm.util.ObfuscatedString;
import com.xj.miremex.lm.LicenseContent;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Date;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LDataReader extends SessionExecutable {

    private static final Logger log = LoggerFactory.getLogger(LDataReader.class);

    /**
     * Length of the first chunk and of the random code: 38 + 80 = 118 bytes.
     */
    private static final int SIGNED = 38 + 80;
    /**
     * Length of every chunk after the first: 235 + 12 = 247 bytes.
     */
    private static final int MAX_READ = 235 + 12;

    private LicenseContent lc;
    private byte[] code;
    private boolean full;

    /**
     * Running totals in milliseconds, shared by all instances and never reset here; execute adds
     * the time of each dongle call and of each verify-and-decode step.
     */
    public static Long readingTime = 0l;
    public static Long decodeTime = 0l;

    private static final byte ERROR_PIN = 1;

    public LDataReader(boolean full) {
        this.full = full;
        code = generateCode();
    }

    /**
     * One fresh random 118-byte code per reader; the same code goes out with every request of this
     * instance and is used to unmask the replies.
     */
    private byte[] generateCode() {
        byte[] result = new byte[SIGNED];
        Random r = new SecureRandom();
        r.nextBytes(result);
        return result;
    }

    @Override
    public void execute(Dongle dongle) throws DongleException {
        // Room for the whole license content plus one extra chunk, since the last chunk copied may
        // run past the content length.
        byte[] bytes = new byte[LicenseContentConverter.countLength() + MAX_READ];
        int offset = 0;
        boolean firstRead = true;
        byte[] readBuffer, offsetInBytes, encoded, input;
        do {
            offsetInBytes = toBytes(offset);
            // Request layout: session id, then the two offset bytes from toBytes, then the
            // 118-byte code.
            input = concat(concat(sessionId, offsetInBytes),
                    code);
            try {
                Long beforeRead = System.currentTimeMillis();
                dongle.verifyUserPIN(new ObfuscatedString(new long[]{
                        -8088052648201349812L, 8703673456503561544L}).toString());
                encoded = dongle.execute(UserFileIDs.READER_FILE_ID, input);
                readingTime += (System.currentTimeMillis() - beforeRead);
                // A reply of one byte or less is not data: it is either empty or a one-byte error
                // code.
                if (encoded.length > 1) {
                    Long beforeDecode = System.currentTimeMillis();
                    // Only the first chunk is signed; offsets then go 0, 118, 365, 612 as chunks
                    // of 118 and then 247 bytes are added.
                    if (offset == 0) verify(encoded);
                    readBuffer = decode(encoded, (offset == 0 ? SIGNED : MAX_READ));
                    decodeTime += (System.currentTimeMillis() - beforeDecode);
                } else {
                    readBuffer = encoded;
                    // A short first reply ends the loop with firstRead still true, so the checks
                    // after the loop can report it.
                    if (firstRead) break;
                }
            } catch (Exception e) {
                // Every failure in the request is rewrapped with this same message, including a
                // DongleException from the PIN check or from verify.
                log.error("Can't decode readed LData", e);
                throw new DongleException("Can't decode readed data");
            }
            // A short reply after the first chunk is also copied in, and it then ends the loop.
            System.arraycopy(readBuffer, 0, bytes, offset, readBuffer.length);
            offset += readBuffer.length;
            firstRead = false;
        } while (readBuffer.length > 1 && full);
        // An empty reply ends reading with this error, whether it comes on the first request or a
        // later one.
        if (readBuffer.length == 0) throw new DongleException("Session check failed");
        // A one-byte first reply is an error code; only ERROR_PIN gets its own message.
        if (firstRead && readBuffer.length == 1) {
            switch(readBuffer[0]) {
                case ERROR_PIN:
                    throw new DongleException("Invalid pin");
                default:
                    throw new DongleException("Unknown error");
                }
        }
        lc = LicenseContentConverter.getLicenseContent(bytes);
    }

    /**
     * The first reply must hold at least 246 bytes: 118 bytes of message followed by 128 bytes of
     * signature. A shorter array makes the copy throw, and execute turns that into a
     * DongleException. A missing key, an unknown algorithm or a failed check all end in the same
     * DongleException.
     */
    private void verify(byte[] encoded) throws DongleException {
        byte[] message = new byte[SIGNED];
        System.arraycopy(encoded, 0, message, 0, SIGNED);
        byte[] sign = new byte[128];
        System.arraycopy(encoded, SIGNED, sign, 0, 128);
        try {
            Signature signature = Signature.getInstance(new ObfuscatedString(new long[]{
                    7522960744499839395L, 40110685752283605L, 7849373128701226550L}
            ).toString());
            PublicKey publicKey = Key.getPublicKey();
            if (publicKey == null) throw new Exception();
            signature.initVerify(publicKey);
            signature.update(message);
            if (!signature.verify(sign)) throw new Exception();
        } catch (Exception e) {
                throw new DongleException("Something gonna change");
        }
    }

    /**
     * Takes the first length bytes of the reply and XORs each with the code byte at the same
     * index. Because code has 118 bytes, a 247-byte chunk has only its first 118 bytes changed,
     * and the rest are copied as they are.
     */
    private byte[] decode(byte[] execute, int length) throws Exception {
        byte[] encoded = new byte[length];
        System.arraycopy(execute, 0, encoded, 0, encoded.length);
        byte[] decoded = new byte[length];
        for (int i = 0; i < encoded.length; i++) {
            if (i < code.length) decoded[i] = (byte) (code[i] ^ encoded[i]);
            else decoded[i] = encoded[i];
        }
        return decoded;
    }

    /**
     * Needs execute to have set lc first. A null or non-positive expiry date means no expiry;
     * otherwise the content is refused once the current time is past that date.
     */
    public LicenseContent getLicenseContent() throws DongleExpiredException {
        Date expirationDate = lc.getNotAfter();
        if (expirationDate != null && expirationDate.getTime() > 0 && System.currentTimeMillis() > expirationDate.getTime()) {
            throw new DongleExpiredException("Key is expired");
        }
    	return lc;
    }

    @Override
    public String getName() {
        return new ObfuscatedString(new long[]{-4467674847135300397L, -5923160174943017098L,
                -303363733880596759L}).toString();
    }

    /**
     * Builds a big-endian 16-bit offset, low byte last: 365 gives {0x01, 0x6D}, and any higher
     * bits are dropped.
     */
    private static byte[] toBytes(int value) {
        byte[] bytes = new byte[2];
        for (int i = 0; i < bytes.length; i++){
            bytes[bytes.length - i - 1] = (byte) (value & 0xFF);
            value >>= 8;
        }
        return bytes;
    }
}
