/*
 * A port from findFreePort passes checkPort, and while a ServerSocket holds that same port,
 * checkPort throws IOException.
 */
package com.miremex.engine.internal.presentation;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class SharedUtilsTest {

	@Test
	void aFreePortPassesTheCheckAndATakenOneFailsIt() throws IOException {
		int port = SharedUtils.findFreePort();
		SharedUtils.checkPort(port);
		// Closing the try block releases the port again.
		try (ServerSocket taken = new ServerSocket(port)) {
			assertThrows(IOException.class, () -> SharedUtils.checkPort(port));
		}
	}
}
