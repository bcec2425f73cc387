package com.miremex.ui;

/**
 * A record kept on the dongle as a fixed number of bytes.
 */
public interface BinaryRecord {

	byte[] toBytes();

	int getSize();
}
