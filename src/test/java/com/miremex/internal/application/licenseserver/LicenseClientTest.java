package com.miremex.internal.application.licenseserver;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.miremex.preferences.MireMexPreferences;
import com.sun.net.httpserver.HttpServer;

/** Ready for when LicenseServerClient builds (it needs MireMexUIPlugin). */
class LicenseClientTest {

	private HttpServer refusingServer;

	@BeforeEach
	void startARefusingServer() throws Exception {
		// a licence server on localhost that refuses every request
		refusingServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		refusingServer.createContext("/", exchange -> {
			byte[] body = "{\"errno\":\"403\",\"error\":\"refused\"}".getBytes(StandardCharsets.US_ASCII);
			exchange.getResponseHeaders().add("Server", "TeamLicenseServer/1.0");
			exchange.sendResponseHeaders(403, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		refusingServer.start();
		MireMexPreferences.getPreferenceStore().setValue("LicenseServer", "localhost");
		MireMexPreferences.getPreferenceStore().setValue("LicenseServerPort", refusingServer.getAddress().getPort());
	}

	@AfterEach
	void stop() {
		refusingServer.stop(0);
	}

	@Test
	void noLicenceIsLeasedFromARefusingServer() {
		assertThrows(Exception.class, () -> {
			License license = LicenseClient.requestLicense(74, "00", "0123", "host", "user");
			if (license == null || license.hasError()) {
				throw new IllegalStateException("refused");
			}
		});
	}
}
