/*
 * Reads the license record by executing LDATA_FILE with a token made of header, a two-byte offset
 * and a 118-byte random challenge, then deserializes the collected bytes into a LicenseContent.
 * The first reply must carry a SHA1withRSA signature over its first 118 bytes, and every reply is
 * unmasked by XOR with the challenge. In multi-block mode later blocks are read at growing offsets
 * until a reply of one byte or less comes back. getLicense must follow run, and it rejects a
 * license whose not-after date has passed.
 */
package com.miremex.ui;

import com.miremex.dongle.utils.Log;
import com.xj.miremex.lm.LicenseContent;
import lombok.SneakyThrows;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Date;

public class LDataReader extends DongleCommand {

    private byte[] challenge;
    private boolean multiBlock;
    private LicenseContent licenseContent;
    private static final int randomLength = 118;
    private static final int blockLength = 247;
    /**
     * Public and static, so these sums grow over every run of every instance in the process and
     * are never reset here.
     */
    public static Long dongleTime = 0l;
    public static Long decodeTime = 0l;
    public LDataReader(boolean multiBlock) {
        this.multiBlock = multiBlock;
        // Created once per instance, so every block request of a run carries the same challenge.
        challenge = randomChallenge();
    }

    private byte[] randomChallenge() {
        byte[] result = new byte[randomLength];
        new SecureRandom().nextBytes(result);
        return result;

    }
    private static final byte invalidPinCode = 1;
    @SneakyThrows
    @Override
    public void run(Dongle dongle) {

        // Sized to the serialized license plus 17 + 230 = 247 bytes, which equals blockLength,
        // beyond what deserialize reads.
        byte[] guaranteedResult = new byte[LicenseSerializer.totalSize() + 17 + 230];

        boolean firstBlock = true;
        int globalStart = 0;
        byte[] result;
        do {

            // E.g. offset 365 becomes {0x01, 0x6D}.
            byte[] offsetBytes = toTwoBytes(globalStart);

            byte[] token = concat(concat(header, offsetBytes), challenge);




            try {
                Long start = System.currentTimeMillis();
                // The user PIN is verified again before each block request.
                dongle.verifyUserPin("12345678");
                byte[] hashResult = dongle.executeFile(DongleFiles.LDATA_FILE, token);
                Long stop = System.currentTimeMillis();
                dongleTime+=(stop-start);
                // a one-byte reply is an error code
                if(hashResult.length > 1) {
                    Long decodeStart = System.currentTimeMillis();

                    // Only the offset-0 reply is signature-checked; it must hold at least 118 +
                    // 128 bytes, and only its first 118 bytes are kept.
                    if(globalStart == 0) {
                        verifySignature(hashResult);


                    }
                    // The first block adds 118 bytes and each later block adds 247, so the offsets
                    // go 0, 118, 365, 612 and so on.
                    result = xorWithChallenge(hashResult,globalStart == 0? randomLength: blockLength);
                    Long decodeFinish = System.currentTimeMillis();
                    decodeTime += (decodeFinish-decodeStart);
                } else {
                    // A reply of zero or one byte on the first pass breaks out before the copy,
                    // leaving it for the error checks after the loop.
                    result = hashResult;
                    if (firstBlock) {
                        break;
                    }
                }

            } catch (Exception e) {

                // Any failure, including a bad signature or a reply shorter than expected, is
                // logged and replaced by one generic DongleException.
                Log.log("com.miremex.dongle.user", "Can't decode readed LData", e);
                throw new DongleException("Can't decode readed data");

            }
            System.arraycopy(result, 0, guaranteedResult, globalStart, result.length);
            globalStart = globalStart + result.length;
            firstBlock = false;
        } while (result.length > 1 && multiBlock);

        // An empty reply fails even after earlier blocks were read.
        if(result.length == 0) {
            throw new DongleException("Session check failed");
        }

        // Status byte 1 maps to DongleSession.INVALID_PIN_MESSAGE; any other single byte on the
        // first pass is reported as unknown.
        if(firstBlock && result.length ==  1) {
            switch(result[0]) {
                case invalidPinCode:
                    throw new DongleException(DongleSession.INVALID_PIN_MESSAGE);
                default:
                    throw new DongleException("Unknown error");
            }
        }

        licenseContent = LicenseSerializer.deserialize(guaranteedResult);

    }

    /**
     * Splits the reply into the 118 signed bytes and the following 128-byte signature; any
     * exception, including a failed verify, becomes a DongleException.
     */
    private void verifySignature(byte[] result) throws  DongleException {
        byte[] withoutSignature = new byte[randomLength];
        System.arraycopy(result, 0, withoutSignature, 0, randomLength);
        byte[] signature = new byte[128];
        System.arraycopy(result, randomLength, signature, 0, 128);
        try {
            Signature instance = Signature.getInstance("SHA1withRSA");
            PublicKey publicKey = LicensePublicKeyProvider.getPublicKey();
            if(publicKey != null) {
                instance.initVerify(publicKey);
                instance.update(withoutSignature);
                if(!instance.verify(signature)) {
                    throw  new Exception();
                }
            }
        } catch (Exception e) {
            throw new DongleException("Something gonna change");

        }






    }

    /**
     * Keeps the first totalLength bytes of the reply and XORs the positions below challenge.length
     * with the challenge, e.g. a 247-byte block has bytes 0 to 117 unmasked and bytes 118 to 246
     * copied as they are.
     */
    private byte[] xorWithChallenge(byte[] bytes, int totalLength) {
        byte[] sourceCopy = new byte[totalLength];

        System.arraycopy(bytes, 0, sourceCopy, 0, sourceCopy.length);


        byte[] result = new byte[totalLength];

        for(int i = 0; i < sourceCopy.length; i++) {
            if (i<challenge.length) {
                result[i] = (byte) (challenge[i] ^ sourceCopy[i]);
            } else {
                result[i] = sourceCopy[i];
            }
        }

        return result;

    }

    /**
     * A null or non-positive notAfter means no expiry; otherwise the current time must not be past
     * it.
     */
    @SneakyThrows
    public LicenseContent getLicense() {
        Date notAfter = licenseContent.getNotAfter();
        if (notAfter != null && notAfter.getTime() > 0 && System.currentTimeMillis() > notAfter.getTime()) {
            throw new DongleException2("Key is expired");
        }

        return licenseContent;
    }

    @Override
    public String describe() {
        return "LData reading";
    }

    // big-endian, lowest two bytes of the value
    private static byte[] toTwoBytes(int value) {
        byte[] result = new byte[2];
        for (int i = 0; i < result.length; i++) {
            result[result.length - i - 1] = (byte) (value & 0xff);
            value >>= 8;
        }
        return result;
    }



}
