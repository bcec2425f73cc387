/*
 * Obtains a session id from the dongle. After verifying the user PIN, it sends the hash given to
 * setHash to the locker file and keeps the reply as the id.
 */
package com.miremex.internal.dongle.executable;

import com.miremex.internal.dongle.Dongle;
import com.miremex.internal.dongle.DongleException;
import com.miremex.internal.dongle.UserFileIDs;
import com.miremex.internal.lm.util.ObfuscatedString;

public class Lock implements DongleExecutable {

    private static final int ID_LENGTH = 20;

    private byte[] sessionId;
    private byte[] hash;

    @Override
    public void execute(Dongle dongle) throws DongleException {
        // setHash must be called before execute.
        if (hash == null) throw new IllegalStateException();
        dongle.verifyUserPIN(new ObfuscatedString(new long[]{
                -8088052648201349812L, 8703673456503561544L}).toString());
        sessionId = dongle.execute(UserFileIDs.LOCKER_FILE_ID,
                hash);
        // Only a reply of exactly 20 bytes counts as a session id; the field already holds the
        // reply when this throws.
        if (sessionId.length != ID_LENGTH)
            throw new DongleException("Couldn't obtain session id");
    }

    public void setHash(byte[] hash) {
        this.hash = hash;
    }

    @Override
    public String getName() {
        return new ObfuscatedString(new long[]{6450166471623678405L, 5564841818782463073L,
                5008659049574921924L}).toString();
    }

    /**
     * Null until execute has run.
     */
    public byte[] getSessionId() {
        return sessionId;
    }

}
