package com.miremex.ui;

/**
 * A step run on an opened {@link Dongle} (see DongleSession.runWithSession).
 */
public interface DongleAction {

	void run(Dongle dongle);

	/** What the step does, for messages. */
	String describe();
}
