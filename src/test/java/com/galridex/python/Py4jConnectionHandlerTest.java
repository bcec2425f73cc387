/*
 * Starts the gateway through Py4jConnectionHandler.main and then acts as the Python client. It
 * connects on the loopback address at the default port, sends the shutdown command, and waits for
 * the port to be released. The test is skipped when the port is already taken, and the 20-second
 * timeout ends it if the gateway never closes the connection.
 */
package com.galridex.python;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import py4j.GatewayServer;
import py4j.Protocol;
import py4j.commands.ShutdownGatewayServerCommand;

class Py4jConnectionHandlerTest {

	@Test
	@Timeout(20)
	void gatewayListensOnLocalhostUntilThePythonSideShutsItDown() throws Exception {
		InetAddress localhost = InetAddress.getLoopbackAddress();
		// main uses Py4J's default port
		assumeTrue(portFree(localhost, GatewayServer.DEFAULT_PORT), "port " + GatewayServer.DEFAULT_PORT + " is in use");

		// The socket below connects right after this call, so main must return with the gateway
		// already listening.
		Py4jConnectionHandler.main(new String[0]);

		try (Socket client = new Socket(localhost, GatewayServer.DEFAULT_PORT)) {
			// the command a Python client sends on gateway.shutdown()
			Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
			// The command name and then the protocol's end marker, each on its own line.
			out.write(ShutdownGatewayServerCommand.SHUTDOWN_GATEWAY_SERVER_COMMAND_NAME + "\n" + Protocol.END + "\n");
			out.flush();
			InputStream in = client.getInputStream();
			while (in.read() != -1) {
				// the gateway closes the connection as it stops
			}
		}
		// The connection can close before the listening socket is freed, so the port is polled for
		// up to 5 s in 50 ms steps.
		long deadline = System.currentTimeMillis() + 5000;
		while (!portFree(localhost, GatewayServer.DEFAULT_PORT) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		// Once the gateway has stopped, a connect to the port is refused.
		assertThrows(ConnectException.class, () -> new Socket(localhost, GatewayServer.DEFAULT_PORT).close());
	}

	private static boolean portFree(InetAddress address, int port) {
		// Binding a server socket with a backlog of 1 probes whether the port is free;
		// try-with-resources closes it at once.
		try (ServerSocket socket = new ServerSocket(port, 1, address)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
