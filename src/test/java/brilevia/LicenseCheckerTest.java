/*
 * Tests the licence flow against an HTTP server on localhost that answers every request with a 403
 * JSON error. Before each test the server starts on a free port, and system properties point the
 * licence and time servers at it. After each test the server stops and both properties are
 * cleared. The test expects that no licence file is found and that activation is refused.
 */
package brilevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.miremex.engine.Engine;
import com.sun.net.httpserver.HttpServer;

/**
 * The licence check against a localhost stand-in of the licence server that refuses every request.
 */
class LicenseCheckerTest {

	private HttpServer server;
	private final List<String> requests = new ArrayList<>();

	@BeforeEach
	void startRefusingServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress to
		// build the property value.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// Request paths are recorded so the test can check which endpoint activation reached.
			requests.add(exchange.getRequestURI().getPath());
			byte[] body = "{\"status\":\"Error\",\"statusCode\":403,\"message\":\"refused\",\"data\":[]}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(403, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("brilevia.licenseServer", "http://localhost:" + server.getAddress().getPort());
		System.setProperty("brilevia.timeServer", "localhost");
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
		// Clearing the properties keeps later tests in the same JVM from being pointed at a
		// stopped server.
		System.clearProperty("brilevia.licenseServer");
		System.clearProperty("brilevia.timeServer");
	}

	/** Without a licence file the check finds none, and activation asks the stand-in, which refuses. */
	@Test
	void noLicenseFileAndActivationRefused() {
		Engine engine = new Engine();
		LicenseChecker checker = new LicenseChecker(engine, null, null);
		checker.p_ModelSettings = new ModelSettings("Test model", OL_TypeProduct.MODEL, "tst");
		checker.p_FileName = "no-such-licence-file";
		checker.p_TestMode = true;
		checker.p_ApplyTrial = false;
		checker.p_ProductCodes = new String[] { "TST" };

		// The file name points nowhere, so the check reports NO_FILE_FOUND. The server request
		// then gets the 403 and returns the message checked on the next line.
		assertEquals(OL_TypeLicense.NO_FILE_FOUND, checker.ac_CheckLicense());
		assertEquals("No License found", checker.f_GetLicenseFromServer());
		assertTrue(requests.contains("/api/v1/SimulatorLicense/GetSimulatorLicense"));
	}
}
