package com.miremex.engine.internal.omniverse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.gui.ExperimentHost;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.RuntimePreferences;
import com.miremex.engine.internal.UiMessages;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.Test;

/**
 * The omniverse connector's server (HTTPS on the port of the runtime preferences, localhost) serves
 * a model's host: a client connects with the model connector's password and the API version, then
 * reads the session parameters and the frames (the model's USD collections), sets the speed and starts
 * the run with its session key; three wrong passwords lock the connect route.
 */
public class OmniverseWebServerTest {

	/** Runtime preferences holding only the connector's port. */
	static final class Port extends RuntimePreferences {
		private final String port;

		Port(int port) {
			this.port = String.valueOf(port);
		}

		@Override
		protected String getProperty(String key) {
			return "standaloneOmniConnectorPort".equals(key) ? port : null;
		}

		static void use(RuntimePreferences preferences) {
			setInstance(preferences);
		}
	}

	/** A root that puts itself in a USD collection and has an omniverse connector, as a model's code does. */
	static class Scene extends Agent {
		Scene(Engine engine) {
			super(engine, null, null);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			ExtRootModelAgent root = getRootAgent().ext(ExtRootModelAgent.class);
			Map<String, Set<?>> usd = root.getCustomObject("UsdCollections", LinkedHashMap::new);
			usd.put("/World/Scene", new LinkedHashSet<>(List.of(this)));
			root.getCustomObject("OmniverseConnector", () -> new LinkedHashMap<>(Map.of("password", "secret", "scenePath", "omniverse://localhost/scene.usd")));
		}
	}

	static class Simulation extends ExperimentSimulation<Scene> {
		@Override
		public Scene createRoot(Engine engine) {
			return new Scene(engine);
		}
	}

	/** A client of the server's HTTPS that trusts the certificate the server makes at its start. */
	public static HttpClient trustingClient() throws Exception {
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, new TrustManager[] { new X509TrustManager() { // the server's certificate is made at its start
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		return HttpClient.newBuilder().sslContext(ssl).connectTimeout(Duration.ofSeconds(5)).build();
	}

	public static HttpResponse<String> get(HttpClient client, String url) throws Exception {
		for (int i = 0;; i++) {
			try {
				return client.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).build(), HttpResponse.BodyHandlers.ofString());
			} catch (ConnectException e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(100); // the server starts in its own thread
			}
		}
	}

	@Test
	void servesTheSessionToAClientWithThePassword() throws Exception {
		Simulation ex = new Simulation();
		Engine engine = ex.getEngine();
		Scene root = ex.createRoot(engine);
		engine.start(root);
		ExperimentHost host = new ExperimentHost(ex);

		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		Port.use(new Port(port));
		OmniverseWebServer server = new OmniverseWebServer(host);
		try {
			server.start();
			HttpClient client = trustingClient();
			String api = "https://localhost:" + port;

			assertEquals(400, get(client, api + "/connect?password=secret&version=1").statusCode());
			HttpResponse<String> connect = get(client, api + "/connect?password=secret&version=2");
			assertEquals(200, connect.statusCode());
			assertTrue(connect.body().startsWith("V2/"), connect.body());
			String key = connect.body().substring(3);

			assertEquals(401, get(client, api + "/omni_params?authKey=other").statusCode());
			String params = get(client, api + "/omni_params?authKey=" + key).body();
			assertTrue(params.contains("\"scenePath\" : \"omniverse://localhost/scene.usd\""), params);
			assertFalse(params.contains("secret"), params);

			String full = get(client, api + "/omni_frame?fullframe=true&authKey=" + key).body();
			assertTrue(full.contains("\"containerPath\" : \"/World/Scene\""), full);
			assertTrue(full.contains("\"ids\" : [ \"" + root.getId() + "\" ]"), full);
			assertTrue(full.contains("\"name\" : \"position\""), full);
			String next = get(client, api + "/omni_frame?authKey=" + key).body();
			assertTrue(next.contains("\"ids\" : [ \"" + root.getId() + "\" ]"), next);
			assertFalse(next.contains("position"), next);

			assertEquals(200, get(client, api + "/omni_set_speed?speed=2&authKey=" + key).statusCode());
			assertEquals(2, engine.getRealTimeScale(), 0);

			// the start/stop route runs the paused experiment: its engine thread stops at the licence check
			BlockingQueue<Throwable> engineThreadErrors = new LinkedBlockingQueue<>();
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler((thread, error) -> engineThreadErrors.add(error));
			try {
				assertEquals(200, get(client, api + "/omni_start_stop?authKey=" + key).statusCode());
				Throwable refused = engineThreadErrors.poll(10, TimeUnit.SECONDS);
				assertEquals(UiMessages.THREAD_ERROR_MESSAGE, refused == null ? null : refused.getMessage());
				assertEquals(0, engine.time(), 0);
			} finally {
				Thread.setDefaultUncaughtExceptionHandler(handler);
			}

			for (int i = 0; i < 3; i++) {
				assertEquals(401, get(client, api + "/connect?password=wrong&version=2").statusCode());
			}
			HttpResponse<String> locked = get(client, api + "/connect?password=secret&version=2");
			assertEquals(401, locked.statusCode());
			assertEquals(Messages.TOO_MANY_CONNECT_ATTEMPTS, locked.body());
		} finally {
			server.stop();
			Port.use(null);
		}
	}
}
