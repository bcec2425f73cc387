/*
 * Runs one session command on a dongle: a caller sets the session key, process() verifies the user
 * PIN, runs the session file with that key as input and keeps the 20-byte reply, which
 * getSessionId() then returns.
 */
package com.miremex.ui;

public class DongleSession implements SessionCommand {

    private byte[] sessionKey;
    private byte[] sessionId;
    
    private static final int SESSION_ID_LENGTH = 20;

    @Override
    public void process(SenseLockDongle dongle) throws DongleException {
        // The key is the file's input, so process() refuses to run until setSessionKey() has
        // supplied one.
        if (sessionKey == null)
            throw new IllegalStateException();
        
        dongle.verifyUserPin(new ObfuscatedString(new long[]{-8088052648201349812L, 8703673456503561544L}).toString());
        sessionId = dongle.executeFile(CommandCode.SESSION_FILE, sessionKey);
        
        if (sessionId.length != SESSION_ID_LENGTH)
            throw new DongleException("Couldn't obtain session id");
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    @Override
    public String typeName() {
        return new ObfuscatedString(new long[]{6450166471623678405L, 5564841818782463073L, 5008659049574921924L}).toString();
    }

    /**
     * The method shall be called only after the session is executed.
     * @return the acquired session identifier
     */
    public byte[] getSessionId() {
        return sessionId;
    }
    
}
