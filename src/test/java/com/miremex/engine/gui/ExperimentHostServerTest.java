/*
 * Builds a small model whose root agent shows a rectangle and a button and lists one variable. The
 * root is run through the gate helper, wrapped in an experiment host, and given a server that each
 * test drives over HTTP on 127.0.0.1. The tests cover commands, frames read as gzip JSON, clicks
 * sent to shapes by the ids found in a frame, reading and writing values and calling a function by
 * path, the launch page and its script, and the run and stop commands. Every API address carries
 * the server's session id. Each test loads StandaloneWebServer's class before asking
 * ExperimentServerSupport for a server, and stops the server in a finally block.
 */
package com.miremex.engine.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.webserver.StandaloneWebServer;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ModelElementDescriptor;
import com.miremex.engine.presentation.ModelElementType;
import com.miremex.engine.presentation.ShapeButton;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

/**
 * A model's host serves its animation on a localhost port (the server its class registers) and
 * takes commands, behind the licence gate: the test starts the root itself.
 */
class ExperimentHostServerTest {

	/** A root whose presentation holds one rectangle, with the icon of its variable count. */
	static class Shown extends Agent {
		/**
		 * Shown to the client as the variable "count". Its start value 7 is what the inspect panel
		 * checks.
		 */
		int count = 7;
		/**
		 * Counted by set_count only, so a value of 1 after set-value proves the write went through
		 * the setter and not straight to the field.
		 */
		int countChanges;
		/**
		 * Counted in executeShapeControlAction, which the button's click over HTTP reaches.
		 */
		int presses;
		/**
		 * Built on the first call to getModelElementsShape.
		 */
		ShapeModelElementsGroup elements;
		final ShapeTopLevelPresentationGroup presentation;
		/**
		 * Holds "x y" from the rectangle's last onClick. The value "12 34" sent by the client
		 * arrives as "12.0 34.0".
		 */
		String clickedAt;
		/**
		 * The rectangle's 30, 40 shows in the frames as its x and y. Its red colour appears as
		 * "rgb(255,0,0)".
		 */
		final ShapeRectangle box = new ShapeRectangle(true, 30, 40, 0, Color.black, Color.red, 50, 20, 1, LineStyle.LINE_STYLE_SOLID) {
			@Override
			public boolean onClick(double x, double y) { // a clickable shape's code, as a model writes it
				clickedAt = x + " " + y;
				return true;
			}
		};
		final ShapeButton button;

		/**
		 * The button needs this agent, so it is built in the constructor. The box field
		 * initializer has already run by then, so the presentation group can take both shapes.
		 */
		Shown(Engine engine) {
			super(engine, null, null);
			button = new ShapeButton(this, true, 100, 40, 80, 25, Color.lightGray, true, new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11), "Press");
			presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, box, button);
		}

		/**
		 * The path "root.count" in set-value ends up here.
		 */
		public void set_count(int value) { // a parameter's setter, as the model's code has it
			count = value;
			countChanges++;
		}

		/**
		 * With count set to 12 and arguments 1 and 2, this returns 15, which call-function is
		 * checked to return.
		 */
		int plus(int a, int b) { // a function of the model
			return count + a + b;
		}

		/**
		 * The index and replica are ignored, so any control action counts as one press.
		 */
		@Override
		public void executeShapeControlAction(int index, int replica) {
			presses++;
		}

		@Override
		public ShapeTopLevelPresentationGroup getPresentationShape() {
			return presentation;
		}

		@Override
		public ShapeModelElementsGroup getModelElementsShape() {
			// Built once and then reused. The descriptor's "x:10|y:20" appears in the frames as
			// "index:0|type:VARIABLE|name:count|x:10|y:20".
			if (elements == null) {
				elements = new ShapeModelElementsGroup(this, new ModelElementDescriptor[] {
						new ModelElementDescriptor(ModelElementType.VARIABLE, "count", true, "x:10|y:20", true, 0) });
			}
			return elements;
		}
	}

	/**
	 * A 10-second stop time is why the frames report "time":10.0 after the gate run.
	 */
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

	/**
	 * Requests frames with gzip and always decompresses the body, so a reply that is not gzipped
	 * fails here. The flag is passed on as the fullFrame parameter.
	 */
	private static String frames(HttpClient client, String api, boolean full) throws Exception {
		HttpResponse<byte[]> frames = client.send(HttpRequest.newBuilder(URI.create(api + "/frames?fullFrame=" + full))
				.header("Accept-Encoding", "gzip").timeout(Duration.ofSeconds(10)).build(), HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, frames.statusCode());
		return new String(new GZIPInputStream(new ByteArrayInputStream(frames.body())).readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The address of the session routes of the server, started. */
	private static String api(IExperimentServer server) throws Exception {
		// server.start() returns the port. The session id is read only after the start.
		return "http://127.0.0.1:" + server.start() + "/api/" + ((StandaloneWebServer) server).getSessionId();
	}

	/** The server of a host that shows the root, run to its stop time behind the gate. */
	private static IExperimentServer serverShowing(Simulation ex, Shown root) throws Exception {
		// The root is run before the host is given it, so the frames show the model at its stop
		// time.
		BehindTheGate.run(ex.getEngine(), root);
		ExperimentHost host = new ExperimentHost(ex);
		host.setPresentable(root);
		// Loading the class by name runs its static initialization before newServer is called.
		Class.forName(StandaloneWebServer.class.getName()); // registers the server of the hosts
		return ExperimentServerSupport.newServer(host);
	}

	@Test
	void servesTheFramesOfTheShownAgentAndTakesTheSpeedCommand() throws Exception {
		Simulation ex = new Simulation();
		Engine engine = ex.getEngine();
		Shown root = ex.createRoot(engine);
		BehindTheGate.run(engine, root);

		ExperimentHost host = new ExperimentHost(ex);
		host.setPresentable(root);
		// With console items on, the traceln line below shows up in the frames. The finally block
		// turns them off again.
		host.setSendConsoleItems(true); // the host takes over the console
		Class.forName(StandaloneWebServer.class.getName()); // registers the server of the hosts
		IExperimentServer server = ExperimentServerSupport.newServer(host);
		try {
			int port = server.start();
			String api = "http://127.0.0.1:" + port + "/api/" + ((StandaloneWebServer) server).getSessionId();
			HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

			// setspeed 4 turns on real-time mode with a scale of 4, as the engine checks below
			// show.
			HttpResponse<String> command = client.send(HttpRequest.newBuilder(URI.create(api + "/command?cmd=setspeed&parameters=4"))
					.POST(HttpRequest.BodyPublishers.noBody()).timeout(Duration.ofSeconds(10)).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, command.statusCode());
			assertTrue(engine.getRealTimeMode());
			assertEquals(4, engine.getRealTimeScale(), 0);

			root.traceln("box moves");
			// The box is moved after the run, so a full frame must read the shape's current x of
			// 35, not its start x of 30.
			root.box.setX(35);
			String json = frames(client, api, true);
			// the experiment, the view, the group and its rectangle at its current place, the time scale set above
			assertTrue(json.contains("\"experiment-type\"") && json.contains("\"simulation\""), json);
			assertTrue(json.contains("\"ShapeTopLevelPresentationGroup\""), json);
			assertTrue(json.contains("\"ShapeRectangle\""), json);
			// The names list is followed by a values list in the same order, so "ShapeRectangle",
			// its parent, "true", "35" and "40" fill type, parent, visible, x and y.
			assertTrue(json.contains("\"names\":[\"type\",\"parent\",\"visible\",\"x\",\"y\""), json);
			assertTrue(json.contains("\"values\":[\"ShapeRectangle\""), json);
			assertTrue(json.contains("\"true\",\"35\",\"40\""), json);
			assertTrue(json.contains("\"rgb(255,0,0)\""), json);
			assertTrue(json.contains("\"time\":10.0") && json.contains("\"timeScale\":4.0"), json);
			assertTrue(json.contains("box moves"), json);

			// the launch configuration passes the engine's licence check: refused without a licence
			HttpResponse<String> configuration = client.send(HttpRequest.newBuilder(URI.create(api + "/configuration"))
					.timeout(Duration.ofSeconds(10)).build(), HttpResponse.BodyHandlers.ofString());
			// Over HTTP the refused check gives status 500. Calling getConfiguration directly
			// throws THREAD_ERROR_MESSAGE.
			assertEquals(500, configuration.statusCode(), configuration.body());
			assertEquals(UiMessages.THREAD_ERROR_MESSAGE, assertThrows(RuntimeException.class, host::getConfiguration).getMessage());
		} finally {
			host.setSendConsoleItems(false);
			server.stop();
		}
	}

	@Test
	void clicksPressAButtonReachAShapesOnClickAndOpenTheInspectOfAVariable() throws Exception {
		Simulation ex = new Simulation();
		Shown root = ex.createRoot(ex.getEngine());
		IExperimentServer server = serverShowing(ex, root);
		HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
		try {
			String api = api(server);
			String json = frames(client, api, true);
			// Finds the "C" record whose first value is ShapeModelPrimitives. Group 1 is the id
			// the action below is sent to.
			Matcher primitives = Pattern.compile("\\{\"type\":\"C\",\"id\":\"(\\d+)\",\"names\":\\[[^\\]]*\\],\"values\":\\[\"ShapeModelPrimitives\"").matcher(json);
			assertTrue(primitives.find(), json);
			assertTrue(json.contains("index:0|type:VARIABLE|name:count|x:10|y:20"), json);

			Matcher button = Pattern.compile("\\{\"type\":\"C\",\"id\":\"(\\d+)\",\"names\":\\[[^\\]]*\\],\"values\":\\[\"ShapeButton\"").matcher(json);
			assertTrue(button.find(), json);
			// value=click on the button's id reaches executeShapeControlAction once.
			HttpResponse<String> press = client.send(HttpRequest.newBuilder(URI.create(api + "/action?id=" + button.group(1) + "&value=click"))
					.POST(HttpRequest.BodyPublishers.noBody()).timeout(Duration.ofSeconds(10)).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, press.statusCode());
			assertEquals(1, root.presses);

			Matcher box = Pattern.compile("\\{\"type\":\"C\",\"id\":\"(\\d+)\",\"names\":\\[[^\\]]*\\],\"values\":\\[\"ShapeRectangle\"").matcher(json);
			assertTrue(box.find(), json);
			// "%20" is an encoded space, so the value "12 34" becomes onClick(12, 34) on the
			// rectangle.
			HttpResponse<String> click = client.send(HttpRequest.newBuilder(URI.create(api + "/action?id=" + box.group(1) + "&value=12%2034"))
					.POST(HttpRequest.BodyPublishers.noBody()).timeout(Duration.ofSeconds(10)).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, click.statusCode());
			assertEquals("12.0 34.0", root.clickedAt);

			// value=0 picks model element index 0, the variable count, which opens its inspect
			// panel.
			HttpResponse<String> action = client.send(HttpRequest.newBuilder(URI.create(api + "/action?id=" + primitives.group(1) + "&value=0"))
					.POST(HttpRequest.BodyPublishers.noBody()).timeout(Duration.ofSeconds(10)).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, action.statusCode());
			String inspect = "";
			// The panel can arrive in a later incremental frame, so frames are appended until
			// "ShapeInspect" appears, up to 50 requests.
			for (int i = 0; i < 50 && !inspect.contains("ShapeInspect"); i++) {
				inspect += frames(client, api, false);
			}
			assertTrue(Pattern.compile("\"values\":\\[\"ShapeInspect\",\"\\d+\",\"true\"").matcher(inspect).find(), inspect); // shown
			// The panel lists count as a number with the value 7.
			assertTrue(inspect.contains("\"count\",\"number\",\"\",\"7\""), inspect);
		} finally {
			server.stop();
		}
	}

	@Test
	void servesThePageWithItsScriptAtTheLaunchAddressAndTheSessionItOpens() throws Exception {
		Simulation ex = new Simulation();
		IExperimentServer server = serverShowing(ex, ex.createRoot(ex.getEngine()));
		try {
			// Here the page and its script are served at the root address, outside the session
			// path.
			String address = "http://127.0.0.1:" + server.start();
			HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
			HttpRequest.Builder get = HttpRequest.newBuilder().timeout(Duration.ofSeconds(10));

			HttpResponse<String> page = client.send(get.uri(URI.create(address + "/")).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals("text/html", page.headers().firstValue("Content-Type").orElse(""));
			assertTrue(page.body().contains("<script src=\"animation.js\">"), page.body());
			HttpResponse<String> script = client.send(get.uri(URI.create(address + "/animation.js")).build(), HttpResponse.BodyHandlers.ofString());
			assertTrue(script.body().contains("'/frames?fullFrame='"), script.body());

			// /api/session returns the same id the server holds, and frames under that id show the
			// presentation group.
			String session = client.send(get.uri(URI.create(address + "/api/session")).build(), HttpResponse.BodyHandlers.ofString()).body();
			assertEquals(((StandaloneWebServer) server).getSessionId(), session);
			assertTrue(frames(client, address + "/api/" + session, true).contains("\"ShapeTopLevelPresentationGroup\""));
		} finally {
			server.stop();
		}
	}

	@Test
	void setsAndReadsAModelElementsValueAndCallsAFunctionByTheirPaths() throws Exception {
		Simulation ex = new Simulation();
		Shown root = ex.createRoot(ex.getEngine());
		IExperimentServer server = serverShowing(ex, root);
		HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
		try {
			String api = api(server);
			HttpRequest.Builder request = HttpRequest.newBuilder().timeout(Duration.ofSeconds(10));

			// The POST body "12" is the new value for the path root.count.
			assertEquals(200, client.send(request.uri(URI.create(api + "/set-value?pathtofield=root.count")).POST(HttpRequest.BodyPublishers.ofString("12")).build(),
					HttpResponse.BodyHandlers.ofString()).statusCode());
			assertEquals(12, root.count);
			assertEquals(1, root.countChanges); // through its setter
			assertEquals("12", client.send(request.uri(URI.create(api + "/get-value?pathtofield=root.count")).GET().build(), HttpResponse.BodyHandlers.ofString()).body());
			// The body is a JSON array of arguments, [1, 2], passed to root.plus.
			assertEquals("15", client.send(request.uri(URI.create(api + "/call-function?pathtofunction=root.plus")).POST(HttpRequest.BodyPublishers.ofString("[1, 2]")).build(),
					HttpResponse.BodyHandlers.ofString()).body());

			HttpResponse<String> unknown = client.send(request.uri(URI.create(api + "/get-value?pathtofield=root.nothing")).GET().build(), HttpResponse.BodyHandlers.ofString());
			// An unknown path gives status 461 with the path named in the body.
			assertEquals(461, unknown.statusCode());
			assertEquals("Unknown model element: root.nothing", unknown.body());
		} finally {
			server.stop();
		}
	}

	@Test
	void theRunCommandStopsAtTheLicenceCheckAndStopEndsTheRun() throws Exception {
		Simulation ex = new Simulation();
		Engine engine = ex.getEngine();
		// The engine is started directly rather than through the gate helper, so the run command's
		// licence check is refused on the engine's thread.
		engine.start(ex.createRoot(engine));
		ExperimentHost host = new ExperimentHost(ex);
		Class.forName(StandaloneWebServer.class.getName());
		IExperimentServer server = ExperimentServerSupport.newServer(host);
		BlockingQueue<Throwable> engineThreadErrors = new LinkedBlockingQueue<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The refusal is an uncaught error on the engine's thread. The default handler moves it
		// into the queue, and the finally block restores the old handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> engineThreadErrors.add(error));
		try {
			String api = "http://127.0.0.1:" + server.start() + "/api/" + ((StandaloneWebServer) server).getSessionId();
			HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
			HttpRequest.Builder post = HttpRequest.newBuilder().POST(HttpRequest.BodyPublishers.noBody()).timeout(Duration.ofSeconds(10));

			assertEquals(200, client.send(post.uri(URI.create(api + "/command?cmd=run")).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
			// the engine's thread runs the licence check first: refused without a licence, the model's time stays
			Throwable refused = engineThreadErrors.poll(10, TimeUnit.SECONDS);
			assertEquals(UiMessages.THREAD_ERROR_MESSAGE, refused == null ? null : refused.getMessage());
			// The model's time stays at 0 because the refused check comes before any step.
			assertEquals(0, engine.time(), 0);

			assertEquals(200, client.send(post.uri(URI.create(api + "/command?cmd=stop")).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
			// After stop, the engine is IDLE, and get-state reports the same state as JSON.
			assertEquals(Engine.IDLE, engine.getState());
			String state = client.send(HttpRequest.newBuilder(URI.create(api + "/get-state")).timeout(Duration.ofSeconds(10)).build(),
					HttpResponse.BodyHandlers.ofString()).body();
			assertTrue(state.contains("\"state\":\"IDLE\""), state);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
			server.stop();
		}
	}
}
