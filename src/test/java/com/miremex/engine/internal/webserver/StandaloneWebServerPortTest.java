/*
 * Checks that StandaloneWebServer.start binds the port read from the runtime preferences, by
 * installing a preferences subclass that answers only the port key.
 */
package com.miremex.engine.internal.webserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.gui.IExperimentServer;
import com.miremex.engine.internal.RuntimePreferences;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/** The model launchers' web server listens on the port the runtime preferences name. */
class StandaloneWebServerPortTest {

	/** Runtime preferences holding only the server's port. */
	static final class Port extends RuntimePreferences {
		private final String port;

		Port(int port) {
			this.port = String.valueOf(port);
		}

		@Override
		protected String getProperty(String key) {
			// Every other key reads as null, as if it were unset.
			return MireMexRuntimePreferences.STANDALONE_SERVER_PORT.equals(key) ? port : null;
		}

		/**
		 * Wraps the inherited setInstance so the test can install or clear the global preferences.
		 */
		static void use(RuntimePreferences preferences) {
			setInstance(preferences);
		}
	}

	@Test
	void listensOnThePortOfThePreferences() throws Exception {
		int free;
		// Opening a socket on port 0 and closing it at once yields a port that was free a moment
		// ago.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			free = socket.getLocalPort();
		}
		Port.use(new Port(free));
		IExperimentServer server = new StandaloneWebServer(null);
		try {
			assertEquals(free, server.start());
		} finally {
			server.stop();
			// Clears the installed preferences so later tests do not inherit this port.
			Port.use(null);
		}
	}
}
