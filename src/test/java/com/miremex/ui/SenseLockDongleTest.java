/*
 * Checks that processing a connection made with no dongle present throws a DongleException and
 * leaves the session without an id.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SenseLockDongleTest {

	@Test
	void withNoDonglePluggedInNoSessionIsOpened() {
		DongleSession session = new DongleSession();
		session.setSessionKey(new byte[20]);
		assertThrows(DongleException.class, () -> session.process(SenseLockDongle.connect(null)));
		assertNull(session.getSessionId());
	}
}
