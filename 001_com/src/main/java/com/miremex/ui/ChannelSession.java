package com.miremex.ui;

import com.miremex.internal.dongle.DongleException;
import com.miremex.internal.dongle.executable.Lock;
import com.miremex.internal.dongle.executable.SessionExecutable;

/**
 * Runs licence commands on an opened dongle: each command first opens a session with its key,
 * then runs under the session id the dongle gave.
 */
public class ChannelSession {

	/** Any dongle: the first one present. */
	public static final byte[] DEFAULT_CHANNEL = null;

	private final DongleDriver driver;

	public ChannelSession(DongleDriver driver) {
		this.driver = driver;
	}

	public void send(EncryptedPayload payload) throws DongleException {
		run(payload, payload.getKey());
	}

	public void send(LicenseReader reader) throws DongleException {
		run(reader, reader.getKey());
	}

	/** Runs the activation with the pin on the dongle; it needs no session. */
	public void exchange(ActivationResponse activation) throws DongleException {
		driver.run(activation);
	}

	private void run(SessionExecutable command, byte[] key) throws DongleException {
		Lock lock = new Lock();
		lock.setHash(key);
		driver.run(lock);
		command.setSessionId(lock.getSessionId());
		driver.run(command);
	}
}
