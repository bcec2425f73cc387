package com.miremex.ui;

/**
 * A step that opens a session on the dongle (see {@link DongleSession}).
 */
public interface SessionCommand {

	void process(SenseLockDongle dongle) throws DongleException;

	String typeName();
}
