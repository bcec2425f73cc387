package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionTest {

	@Test
	void aVersionThatIsNotNumericIsLoggedAndRejected() {
		// Version.parse logs the NumberFormatException through Logger/ErrorHandlingUtils; without a
		// running platform the entry goes to the standard error stream
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		try {
			assertThrows(IllegalArgumentException.class, () -> Version.parse("8.x.1"));
		} finally {
			System.setErr(err);
		}
		String log = captured.toString();
		assertTrue(log.startsWith("ERROR com.miremex: For input string: \"x\""), log);
		assertTrue(log.contains("java.lang.NumberFormatException"), log);
	}
}
