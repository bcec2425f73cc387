package com.miremex.ui;

import com.miremex.internal.dongle.executable.LDataReader;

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

	byte[] getKey() {
		return key;
	}
}
