/*
 * Verifies the user PIN, then executes SESSION_FILE with a caller-supplied challenge and keeps the
 * reply as the session id.
 */
package com.miremex.ui;

import lombok.SneakyThrows;

public class SessionObtainer implements DongleAction {
    private static final int sessionIdLength = 20;
    private byte[] sessionId;
    private byte[] challenge;
    @SneakyThrows
    @Override
    public void run(Dongle dongle) {
        // setChallenge must be called before run.
        if(challenge == null) {
            throw new IllegalStateException();
        }

        dongle.verifyUserPin("12345678");
        sessionId = dongle.executeFile(DongleFiles.SESSION_FILE, challenge);
        // Any reply length other than 20 bytes fails, including a one-byte error reply.
        if(sessionId.length != sessionIdLength) {
            throw new DongleException("Couldn't obtain session id");
        }


    }

    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    @Override
    public String describe() {
        return "Dongle locking";
    }

    public byte[] getSessionId() {
        return sessionId;
    }
}
