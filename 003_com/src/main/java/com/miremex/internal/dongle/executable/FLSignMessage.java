/*
 * Verifies the user PIN, then sends the session id followed by the message to the dongle's signer
 * program and keeps the raw reply as the signature. getSignature returns null until execute has
 * run.
 */
package com.miremex.internal.dongle.executable;

import com.miremex.internal.dongle.Dongle;
import com.miremex.internal.dongle.DongleException;
import com.miremex.internal.dongle.UserFileIDs;
import com.miremex.internal.lm.util.ObfuscatedString;

public class FLSignMessage extends SessionExecutable{

	private byte[] signature;
	private byte[] message;
    private String userPin = new ObfuscatedString(new long[] {-8088052648201349812L, 8703673456503561544L}).toString();
	
	public FLSignMessage(byte[] message){
		this.message = message;
	}
	
	@Override
	public void execute(Dongle dongle) throws DongleException {
		dongle.verifyUserPIN(userPin);
		signature = dongle.execute(UserFileIDs.FL_KEY_SIGNER_FILE_ID, concat(sessionId, message));		
	}

	public byte[] getSignature(){
		return signature;
	}
	
	@Override
	public String getName() {
		return new ObfuscatedString(new long[] {-144425494756844855L, -8096873932310309033L, 8568357729259363443L, -1425314384528259200L}).toString();
	}
}
