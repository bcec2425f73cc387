package com.miremex.ui;

import com.miremex.internal.dongle.DongleExpiredException;
import com.miremex.internal.dongle.executable.LDataReader;
import com.xj.miremex.lm.LicenseContent;

/**
 * Reads the licence kept on the dongle (see {@link LDataReader}).
 */
public class LicenseReader extends LDataReader {

	private byte[] key;

	public LicenseReader(boolean full) {
		super(full);
	}

	/** The key that opens the session the licence is read in. */
	public void setKey(byte[] key) {
		this.key = key;
	}

	/** The names the other copies of the licence read give {@link #setKey(byte[])}. */
	public void prepare(byte[] key) {
		setKey(key);
	}

	public void setSessionKey(byte[] key) {
		setKey(key);
	}

	/** The dongle holds one licence key (see {@link LicenseManager#DONGLE_KEY}). */
	public void setKeyIndex(int index) {
		setKey(LicenseManager.DONGLE_KEY);
	}

	// the licence read, as the other copies of the licence read take it
	public LicenseContent read() throws DongleExpiredException {
		return getLicenseContent();
	}

	public LicenseContent getResult() throws DongleExpiredException {
		return getLicenseContent();
	}

	public LicenseContent getContent() throws DongleExpiredException {
		return getLicenseContent();
	}

	byte[] getKey() {
		return key;
	}
}
