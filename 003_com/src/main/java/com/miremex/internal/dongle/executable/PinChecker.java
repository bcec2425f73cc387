/*
 * Checks a numeric PIN against the dongle. After the user PIN is verified, the value is sent as
 * four big-endian bytes to the PIN checker file, and a first reply byte of zero marks it as
 * activated.
 */
package com.miremex.internal.dongle.executable;

import com.miremex.internal.dongle.Dongle;
import com.miremex.internal.dongle.DongleException;
import com.miremex.internal.dongle.UserFileIDs;
import com.miremex.internal.lm.util.ObfuscatedString;

public class PinChecker implements DongleExecutable {

    private final int pin;
    private String userPin = new ObfuscatedString(new long[]{
            -8088052648201349812L, 8703673456503561544L}).toString();
    private boolean activated;

    public PinChecker(int pin) {
        activated = false;
        this.pin = pin;
    }

    @Override
    public void execute(Dongle dongle) throws DongleException {
        dongle.verifyUserPIN(userPin);
        byte[] pinBytes = intToByteArray(pin);
        byte[] resultBytes = dongle.execute(UserFileIDs.PINCHECKER_FILE_ID, pinBytes);
        // Each call overwrites activated; an empty reply makes the index throw
        // ArrayIndexOutOfBoundsException.
        if (resultBytes[0] == 0) activated = true; else activated = false;
    }

    @Override
    public String getName() {
        return new ObfuscatedString(new long[]{-4904190242406719879L, 1692337617386304257L,
                -2458959082295518654L}).toString();
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * Most significant byte first: 258 gives {0, 0, 1, 2} and -1 gives four 0xFF bytes.
     */
    public static final byte[] intToByteArray(int value) {
        return new byte[] {
                (byte)(value >>> 24),
                (byte)(value >>> 16),
                (byte)(value >>> 8),
                (byte)value
        };
    }

}
