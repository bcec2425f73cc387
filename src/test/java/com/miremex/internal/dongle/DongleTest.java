package com.miremex.internal.dongle;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DongleTest {

	@Test
	void withNoDonglePluggedInNoneIsFound() {
		// any dongle (null id) and a given one are both refused
		assertThrows(DongleException.class, () -> Dongle.getDongle(null));
		assertThrows(DongleException.class, () -> Dongle.getDongle(new byte[8]));
	}
}
