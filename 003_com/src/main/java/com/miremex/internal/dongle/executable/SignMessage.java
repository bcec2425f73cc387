/*
 * Has the dongle sign a message within a session: the session id from SessionExecutable is put in
 * front of the message and sent to the signer file.
 */
package com.miremex.internal.dongle.executable;

import com.miremex.internal.dongle.Dongle;
import com.miremex.internal.dongle.DongleException;
import com.miremex.internal.dongle.UserFileIDs;
import com.miremex.internal.lm.util.ObfuscatedString;

public class SignMessage extends SessionExecutable {

	private byte[] signature;
	private byte[] message;
	private String userPin = new ObfuscatedString(new long[]{
			-8088052648201349812L, 8703673456503561544L}).toString();
	
	public SignMessage(byte[] message) {
		this.message = message;
	}

	@Override
	public void execute(Dongle dongle) throws DongleException {
		dongle.verifyUserPIN(userPin);
		signature = dongle.execute(UserFileIDs.SIGNER_FILE_ID, concat(sessionId, message));
	}
	
	/**
	 * Holds the raw dongle reply; it is null until execute has run.
	 */
	public byte[] getSignature() {
		return signature;
	}

	@Override
	public String getName() {
		return "Message signing";
	}

}
