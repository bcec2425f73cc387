/*
 * Runs the cloud login, sign-out, session storage and compatibility check against a local
 * HttpServer. The server records every request under /api/ and returns 200, setting a session
 * cookie only for the login. Before each test the plug-in is made present and the preferences are
 * pointed at the server, so the code under test reaches it through the cloud host preference.
 * Stored sessions are read back through the preferences helper, which seals them before they reach
 * the preference store. Several tests seed that store directly, with plain JSON or with a value
 * sealed by hand, to check how such values are read.
 */
package com.miremex.actions.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.preferences.MireMexPreferences;
import com.sun.net.httpserver.HttpServer;

/**
 * Login and sign out against a plain stand-in of the cloud's sign-in service on the local host,
 * reached through the cloud host preference.
 */
class CloudSessionTest {

	/**
	 * Holds each request as "METHOD path body [cookies]"; it is a copy-on-write list because the
	 * server's handler thread adds to it while the test thread reads.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private final IPreferenceStore store = MireMexPreferences.getPreferenceStore();

	@BeforeEach
	void startStandIn() throws IOException {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin(); // as the platform activates the editor's plug-in
		}
		// Port 0 lets the system choose a free port, which is read back when the host preference
		// is set; a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/api/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// An empty body and no cookies give "GET /api/8.3.0/current_user  []", with two
			// spaces, which the compatibility test matches exactly.
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body + " "
					+ exchange.getRequestHeaders().getOrDefault("Cookie", List.of()));
			if (exchange.getRequestURI().getPath().equals("/api/login")) {
				// Only the login answer sets the session cookie that the tests later look for in
				// the stored value.
				exchange.getResponseHeaders().add("Set-Cookie", "SESSION=s3ss10n; Path=/");
			}
			// A length of -1 sends no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		// Every path under /older/ answers 404, which stands for a host without this API.
		server.createContext("/older/", exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		store.setValue("MireMex.EnableMireMexCloud", true);
		store.setValue("MireMex.UsePrivateCloud", false);
		// The host ends in a slash, so the compatibility test can append "older/" to it.
		store.setValue("MireMex.CloudHost", "http://localhost:" + server.getAddress().getPort() + "/");
	}

	@AfterEach
	void stopStandIn() {
		// Stops at once without waiting for open exchanges; each test starts its own server on a
		// new port.
		server.stop(0);
	}

	@Test
	void loginStoresTheSessionEncryptedAndStopsAtTheHiddenSslProtocol() {
		// the user fetch after the login sets up SSL by a hidden protocol name, which this build can't read
		IOException stop = assertThrows(IOException.class,
				() -> ALCloudManager.INSTANCE.logIn("ann@example.com", "secret", true));
		// The login request itself was answered; the failure comes from the user fetch that
		// follows, as an IOException whose cause is a GeneralSecurityException.
		assertInstanceOf(GeneralSecurityException.class, stop.getCause());

		assertTrue(requests.get(0).startsWith("POST /api/login "), requests.toString());
		// The form body is URL-encoded, so the @ of the address arrives as %40.
		assertTrue(requests.get(0).contains("email=ann%40example.com") && requests.get(0).contains("password=secret"));
		assertEquals("email", ALCloudPreferences.getLoginType());
		// The raw preference does not show the cookie value, while the helper that decrypts it
		// does.
		assertFalse(store.getString("MireMex.CloudCookies").contains("s3ss10n"), "stored encrypted");
		assertTrue(ALCloudPreferences.loadCookies().contains("s3ss10n"));
		// The session is stored, but the failed user fetch leaves the manager not authorized.
		assertFalse(ALCloudManager.INSTANCE.isAuthorized());
	}

	@Test
	void socialLoginKeepsTheBrowserSessionUnderTheNetworksName() throws IOException {
		// A cookie as a browser would hand it over: domain, name, value, path, no expiry, and not
		// secure.
		org.apache.commons.httpclient.Cookie session = new org.apache.commons.httpclient.Cookie("localhost", "SESSION", "b40wser", "/", null, false);
		// The cookies are stored before the user fetch fails, as the next lines check.
		assertThrows(IOException.class, () -> ALCloudManager.INSTANCE.logIn("Google", new org.apache.commons.httpclient.Cookie[] { session }));

		assertEquals("Google", ALCloudPreferences.getLoginType());
		assertTrue(ALCloudPreferences.loadCookies().contains("b40wser"));
		// With no cookies the login yields 401 in the first element of its result instead of
		// throwing.
		assertEquals(401, ALCloudManager.INSTANCE.logIn("Google", new org.apache.commons.httpclient.Cookie[0]).getFirst());
	}

	@Test
	void signOutTellsTheServiceAndClearsTheSession() {
		// Seeds a remembered email session that holds the cookie as JSON.
		ALCloudPreferences.saveLoginPreferences("email", "ann@example.com", true,
				"[{\"name\":\"SESSION\",\"value\":\"s3ss10n\",\"domain\":\"localhost\",\"path\":\"/\"}]");

		ALCloudManager.INSTANCE.signOut();

		// The logout request carries the stored cookie in its Cookie header.
		assertTrue(requests.stream().anyMatch(r -> r.startsWith("POST /api/logout ") && r.contains("SESSION=s3ss10n")), requests.toString());
		assertEquals("", ALCloudPreferences.loadCookies());
		assertEquals("", ALCloudPreferences.getLoginType());
		// Only the session and the login type are cleared; the account name stays.
		assertEquals("ann@example.com", store.getString("MireMex.CloudLogin"));
		assertFalse(ALCloudManager.INSTANCE.isAuthorized());
	}

	@Test
	void aSessionStoredUnencryptedByAnOlderVersionIsKeptAndStoredEncrypted() throws IOException {
		// Jackson turns the cookie array into plain JSON, which is put into the preference
		// unsealed.
		String json = new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(new org.apache.commons.httpclient.Cookie[] {
				new org.apache.commons.httpclient.Cookie("localhost", "SESSION", "s3ss10n", "/", null, false) });
		store.setValue("MireMex.CloudCookies", json);

		// The first load returns the plain JSON and stores it again sealed, as the next line
		// checks; the second load reads the sealed value back to the same text.
		assertEquals(json, ALCloudPreferences.loadCookies());
		assertFalse(store.getString("MireMex.CloudCookies").contains("s3ss10n"), "stored encrypted");
		assertEquals(json, ALCloudPreferences.loadCookies());
	}

	@Test
	void theSessionIsSealedUnderARandomKeyThatOnlyTheUserCanRead() throws IOException {
		ALCloudPreferences.saveLoginPreferences("email", "ann@example.com", true,
				"[{\"name\":\"SESSION\",\"value\":\"s3ss10n\",\"domain\":\"localhost\",\"path\":\"/\"}]");

		// The key file lives under the user's home folder; getPosixFilePermissions throws
		// UnsupportedOperationException on file systems without POSIX attributes.
		Path key = Paths.get(System.getProperty("user.home"), ".miremex", "cloud.key");
		// 16 bytes is a 128-bit AES key.
		assertEquals(16, Files.size(key));
		assertEquals(PosixFilePermissions.fromString("rw-------"), Files.getPosixFilePermissions(key));
		assertTrue(ALCloudPreferences.loadCookies().contains("s3ss10n"));
	}

	@Test
	void aSessionSealedByAnOlderVersionIsStillRead() throws Exception {
		String json = "[{\"name\":\"SESSION\",\"value\":\"s3ss10n\",\"domain\":\"localhost\",\"path\":\"/\"}]";
		// as older versions sealed it: under a key made of the account's name and home folder
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(
				(System.getProperty("user.name") + '\n' + System.getProperty("user.home")).getBytes(StandardCharsets.UTF_8));
		byte[] nonce = new byte[12];
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// The AES key is the first 16 bytes of the SHA-256 digest of the account name, a newline
		// and the home folder, sealed with a 128-bit GCM tag.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES"), new GCMParameterSpec(128, nonce));
		byte[] sealed = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
		// The stored value is the 12 nonce bytes followed by the ciphertext with its tag,
		// Base64-encoded into the preference.
		byte[] value = new byte[nonce.length + sealed.length];
		System.arraycopy(sealed, 0, value, nonce.length, sealed.length);
		store.setValue("MireMex.CloudCookies", Base64.getEncoder().encodeToString(value));

		assertEquals(json, ALCloudPreferences.loadCookies());
	}

	@Test
	void aSignOutTheServiceRefusesStillClearsTheSessionHere() {
		// HttpServer sends each request to the context with the longest matching path, so this one
		// takes /api/logout away from the /api/ handler and answers 500.
		server.createContext("/api/logout", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		ALCloudPreferences.saveLoginPreferences("email", "ann@example.com", true,
				"[{\"name\":\"SESSION\",\"value\":\"s3ss10n\",\"domain\":\"localhost\",\"path\":\"/\"}]");

		// The refusal surfaces as an IOException, yet the local session is cleared all the same.
		assertThrows(IOException.class, () -> ALCloudManager.INSTANCE.signOut());

		assertEquals("", ALCloudPreferences.loadCookies());
		assertEquals("", ALCloudPreferences.getLoginType());
		assertFalse(ALCloudManager.INSTANCE.isAuthorized());
	}

	@Test
	void aPrivateCloudWithoutThisApiVersionIsIncompatible() {
		String host = store.getString("MireMex.CloudHost");
		// The local server answers the probe for API 8.3.0 with 200, which counts as compatible.
		assertEquals(IStatus.OK, CloudRestHandler.checkCloudCompatibility(host).getSeverity());
		assertTrue(requests.contains("GET /api/8.3.0/current_user  []"), requests.toString());
		// Under "older/" every probe gets 404, which is reported as ERROR.
		assertEquals(IStatus.ERROR, CloudRestHandler.checkCloudCompatibility(host + "older/").getSeverity());
	}
}
