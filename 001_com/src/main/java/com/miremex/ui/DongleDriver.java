package com.miremex.ui;

import com.miremex.internal.dongle.Dongle;
import com.miremex.internal.dongle.DongleException;
import com.miremex.internal.dongle.executable.DongleExecutable;

/**
 * An opened licence dongle, on which a {@link ChannelSession} runs its commands.
 */
public final class DongleDriver {

	private final Dongle dongle;

	private DongleDriver(Dongle dongle) {
		this.dongle = dongle;
	}

	/**
	 * Finds the dongle with the given device id (null: the first one present) and opens it;
	 * throws when none is plugged in.
	 */
	public static DongleDriver open(byte[] deviceId) throws DongleException {
		Dongle dongle = Dongle.getDongle(deviceId);
		dongle.startUp();
		dongle.open();
		return new DongleDriver(dongle);
	}

	void run(DongleExecutable command) throws DongleException {
		command.execute(dongle);
	}
}
