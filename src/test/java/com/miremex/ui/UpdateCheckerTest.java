/*
 * Checks that UpdateChecker reads its address from the MireMex.UpdateUrl preference and fails with
 * IOException both when that address is empty and when the reply body is empty. A JDK HttpServer
 * on a free local port answers /version with a body the test can change, and counts each request.
 * The plug-in is started first with proxy OSGi objects whose bundle reports version 8.0.0. The
 * finally block stops the server and the plug-in, then restores the preference's default.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.preferences.MireMexPreferences;
import com.sun.net.httpserver.HttpServer;

/** Check for updates against a stand-in of the update address on the local host. */
class UpdateCheckerTest {

	@Test
	void theUpdateAddressIsAskedAndAnEmptyReplyFails() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		// A one-element array lets the handler lambda read a reply that the test changes after the
		// server has started.
		String[] reply = { "0.0.0\n" };
		// Port 0 lets the system pick a free port, which is read back later through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/version", exchange -> {
			asked.incrementAndGet();
			byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer that there is no body, because 0 would mean chunked
			// encoding, so an empty reply goes out bodiless.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// the editor's plug-in as the runtime starts it, its bundle at version 8.0.0
		Hashtable<String, String> headers = new Hashtable<>();
		headers.put("Bundle-Version", "8.0.0");
		// The proxy answers getHeaders with the version headers and returns null for every other
		// method.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> method.getName().equals("getHeaders") ? headers : null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> method.getName().equals("getBundle") ? bundle : null);
		MireMexUIPlugin plugin = new MireMexUIPlugin();
		plugin.start(context);
		try {
			MireMexPreferences.getPreferenceStore().setValue("MireMex.UpdateUrl", "");
			assertThrows(IOException.class, () -> new UpdateChecker(false).check());

			MireMexPreferences.getPreferenceStore().setValue("MireMex.UpdateUrl",
					"http://localhost:" + server.getAddress().getPort() + "/version");
			// The reply 0.0.0 is older than the bundle's 8.0.0, so the check returns without
			// throwing.
			new UpdateChecker(false).check(); // no newer version: nothing to show
			reply[0] = "";
			assertThrows(IOException.class, () -> new UpdateChecker(false).check());
			// Only the two checks against the real address reached the server; the empty-address
			// check sent nothing.
			assertEquals(2, asked.get());
		} finally {
			server.stop(0);
			plugin.stop(context);
			MireMexPreferences.getPreferenceStore().setToDefault("MireMex.UpdateUrl");
		}
	}
}
