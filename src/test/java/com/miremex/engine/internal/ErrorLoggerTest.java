/*
 * Checks ErrorLogger's angle helpers, which bring an angle into a range around zero or into a
 * positive range, and its exception helpers, which keep, wrap or format exceptions.
 */
package com.miremex.engine.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ErrorLoggerTest {

	@Test
	void anglesAreBroughtIntoTheirRanges() {
		// 3π/2 becomes −π/2 (3π/2 − 2π), and π/4 − 4π becomes π/4.
		assertEquals(-Math.PI / 2, ErrorLogger.normalizeAngle(3 * Math.PI / 2), 1e-12);
		assertEquals(Math.PI / 4, ErrorLogger.normalizeAngle(Math.PI / 4 - 4 * Math.PI), 1e-12);
		// −π/2 becomes 3π/2 (−π/2 + 2π). 2π becomes 0, so the positive range includes 0 but not
		// 2π.
		assertEquals(3 * Math.PI / 2, ErrorLogger.normalizeAnglePositive(-Math.PI / 2), 1e-12);
		assertEquals(0, ErrorLogger.normalizeAnglePositive(2 * Math.PI), 1e-12);
	}

	@Test
	void errorsKeepOrWrapTheirCause() {
		RuntimeException runtime = new IllegalStateException();
		// A runtime exception is returned as it is.
		assertSame(runtime, ErrorLogger.unwrap(runtime));
		IOException checked = new IOException();
		// A checked exception comes back wrapped, with itself as the cause.
		assertSame(checked, ErrorLogger.unwrap(checked).getCause());
		// An Error is thrown rather than returned.
		assertThrows(StackOverflowError.class, () -> ErrorLogger.unwrap(new StackOverflowError()));
		RuntimeException e = assertThrows(RuntimeException.class, () -> ErrorLogger.errorFormatted("%s of %d", "3", 4));
		assertEquals("3 of 4", e.getMessage());
		// "%d" does not take the string "x", so the message keeps the pattern with the argument
		// added in brackets.
		assertEquals("%d items [x]", ErrorLogger.formatError("%d items", "x").getMessage());
	}
}
