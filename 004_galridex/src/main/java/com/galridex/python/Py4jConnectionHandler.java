/*
 * Starts a Py4J gateway server that exposes a new handler instance as the entry point for
 * connecting Python clients.
 */
package com.galridex.python;

import py4j.GatewayServer;

public class Py4jConnectionHandler {

	public static void main(String[] args) {
		Py4jConnectionHandler py4jConnectionHandler = new Py4jConnectionHandler();
		GatewayServer server = new GatewayServer(py4jConnectionHandler);
		server.start();
	}		
}
