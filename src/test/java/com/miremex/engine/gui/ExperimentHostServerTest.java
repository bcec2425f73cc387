package com.miremex.engine.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.webserver.StandaloneWebServer;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

/**
 * A model's host serves its animation on a localhost port (the server its class registers) and
 * takes commands, behind the licence gate: the test starts the root itself.
 */
class ExperimentHostServerTest {

	/** A root whose presentation holds one rectangle. */
	static class Shown extends Agent {
		final ShapeTopLevelPresentationGroup presentation;
		final ShapeRectangle box = new ShapeRectangle(true, 30, 40, 0, Color.black, Color.red, 50, 20, 1, LineStyle.LINE_STYLE_SOLID);

		Shown(Engine engine) {
			super(engine, null, null);
			presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, box);
		}

		@Override
		public ShapeTopLevelPresentationGroup getPresentationShape() {
			return presentation;
		}
	}

	static class Simulation extends ExperimentSimulation<Shown> {
		@Override
		public Shown createRoot(Engine engine) {
			return new Shown(engine);
		}

		@Override
		public void setupEngine(Engine engine) {
			engine.setTimeUnit(TimeUnits.SECOND);
			engine.setStopTime(10);
		}
	}

	@Test
	void servesTheFramesOfTheShownAgentAndTakesTheSpeedCommand() throws Exception {
		Simulation ex = new Simulation();
		Engine engine = ex.getEngine();
		Shown root = ex.createRoot(engine);
		BehindTheGate.run(engine, root);

		ExperimentHost host = new ExperimentHost(ex);
		host.setPresentable(root);
		Class.forName(StandaloneWebServer.class.getName()); // registers the server of the hosts
		IExperimentServer server = ExperimentServerSupport.newServer(host);
		try {
			int port = server.start();
			String api = "http://127.0.0.1:" + port + "/api/" + ((StandaloneWebServer) server).getSessionId();
			HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

			HttpResponse<String> command = client.send(HttpRequest.newBuilder(URI.create(api + "/command?cmd=setspeed&parameters=4"))
					.POST(HttpRequest.BodyPublishers.noBody()).timeout(Duration.ofSeconds(10)).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, command.statusCode());
			assertTrue(engine.getRealTimeMode());
			assertEquals(4, engine.getRealTimeScale(), 0);

			root.box.setX(35);
			HttpResponse<byte[]> frames = client.send(HttpRequest.newBuilder(URI.create(api + "/frames?fullFrame=true"))
					.header("Accept-Encoding", "gzip").timeout(Duration.ofSeconds(10)).build(), HttpResponse.BodyHandlers.ofByteArray());
			assertEquals(200, frames.statusCode());
			String json = new String(new GZIPInputStream(new ByteArrayInputStream(frames.body())).readAllBytes(), StandardCharsets.UTF_8);
			// the experiment, the view, the group and its rectangle at its current place, the time scale set above
			assertTrue(json.contains("\"experiment-type\"") && json.contains("\"simulation\""), json);
			assertTrue(json.contains("\"ShapeTopLevelPresentationGroup\""), json);
			assertTrue(json.contains("\"ShapeRectangle\""), json);
			assertTrue(json.contains("\"names\":[\"type\",\"parent\",\"visible\",\"x\",\"y\""), json);
			assertTrue(json.contains("\"values\":[\"ShapeRectangle\""), json);
			assertTrue(json.contains("\"true\",\"35\",\"40\""), json);
			assertTrue(json.contains("\"rgb(255,0,0)\""), json);
			assertTrue(json.contains("\"time\":10.0") && json.contains("\"timeScale\":4.0"), json);
		} finally {
			server.stop();
		}
	}
}
