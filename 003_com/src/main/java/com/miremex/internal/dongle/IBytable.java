package com.miremex.internal.dongle;

/**
 * A record kept on the dongle as a fixed number of bytes.
 */
public interface IBytable {

	byte[] toBytes();

	int getBytesSize();
}
