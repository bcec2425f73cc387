package com.miremex.ui;

import com.miremex.internal.dongle.executable.PinChecker;

/**
 * The licence wizard's dongle activation: sends the pin the user entered (0: none yet) and tells
 * whether the dongle took it (see {@link PinChecker}).
 */
public class ActivationResponse extends PinChecker {

	public ActivationResponse(int pin) {
		super(pin);
	}

	public boolean isSuccess() {
		return isActivated();
	}
}
