/*
 * Runs AIScriptProcess against a local JDK HttpServer that answers the chat-completions path with
 * fixed JSON replies, and checks both what the script sends and what it reports. serve records
 * each request body and its Authorization header, then answers with the reply at the index given
 * by the request count. listen turns the output, question and completion callbacks into strings on
 * a queue, and next reads that queue with a timeout. After each test the server is stopped and the
 * AI preference keys are set back to their defaults, because the preference store outlives a
 * single test.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miremex.preferences.MireMexPreferences;
import com.sun.net.httpserver.HttpServer;

/** The AI chat's script run against a stand-in of the AI service on the local host, set in the AI preferences. */
class AIScriptProcessTest {

	private static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * requests and keys grow in step, so the same index refers to the same call in both.
	 */
	private final List<JsonNode> requests = new ArrayList<>();
	private final List<String> keys = new ArrayList<>();
	/**
	 * A blocking queue lets the test wait for callbacks in the order they are reported.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	private HttpServer server;

	private String serve(int code, String... replies) throws IOException {
		// Port 0 lets the system pick a free port; a backlog of 0 leaves the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/v1/chat/completions", exchange -> {
			requests.add(JSON.readTree(exchange.getRequestBody()));
			keys.add(exchange.getRequestHeaders().getFirst("Authorization"));
			// The n-th request gets the n-th reply, so a test must supply one reply for each call
			// it expects.
			byte[] body = replies[requests.size() - 1].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The base URL ends in /v1, and the client must reach /v1/chat/completions below it for
		// the handler to run.
		return "http://localhost:" + server.getAddress().getPort() + "/v1";
	}

	private AIScriptProcess listen(AIScriptProcess script) {
		script.setOutputListener((text, type) -> events.add(type + ": " + text));
		script.setQuestionListener((text, answers) -> events.add("question: " + text + " " + String.join("|", answers)));
		script.setCompletedListener(() -> events.add("completed"));
		return script;
	}

	private String next() throws InterruptedException {
		// poll returns null after ten seconds, so a missing event fails the assertion instead of
		// hanging the test.
		return events.poll(10, TimeUnit.SECONDS);
	}

	@AfterEach
	void stop() {
		// Each test calls serve before this runs, so server is set.
		server.stop(0);
		for (String key : new String[] { "MireMex.AIApiEndpoint", "MireMex.AIApiKey", "MireMex.AIModelName",
				"MireMex.AIApiLLMArgs", "MireMex.MireMexLLMBaseUrl", "MireMex.MireMexLLMApiKey" }) {
			MireMexPreferences.getPreferenceStore().setToDefault(key);
		}
	}

	@Test
	void thePromptGoesWithTheModelAndTheReplyIsShownAskedAndFinished() throws Exception {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		// The first reply holds text plus an ask_user tool call with a question and two answers;
		// the second holds text only and ends the run.
		store.setValue("MireMex.AIApiEndpoint", serve(200,
				"{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":\"The model **Shop** has a queue.\","
						+ "\"tool_calls\":[{\"id\":\"c1\",\"type\":\"function\",\"function\":{\"name\":\"ask_user\","
						+ "\"arguments\":\"{\\\"question\\\":\\\"Explain the queue?\\\",\\\"answers\\\":[\\\"Yes\\\",\\\"No\\\"]}\"}}]}}]}",
				"{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":\"Orders wait in it.\"}}]}"));
		store.setValue("MireMex.AIApiKey", "key-1");
		store.setValue("MireMex.AIModelName", "llm-1");
		// The assertions below show these extra arguments ending up as top-level fields of the
		// request, next to model.
		store.setValue("MireMex.AIApiLLMArgs", "{\"temperature\":0.2}");

		AIScriptProcess script = listen(new AIScriptProcess("Explain the model", "Shop", "Main", "8.0.0"));
		script.start(false, false);
		assertEquals("ASSISTANT: The model **Shop** has a queue.", next());
		assertEquals("question: Explain the queue? Yes|No", next());
		assertEquals(ScriptState.WAITING_FOR_INPUT, script.getState());
		JsonNode first = requests.get(0);
		assertEquals("llm-1", first.get("model").asText());
		assertEquals(0.2, first.get("temperature").asDouble());
		assertEquals("Bearer key-1", keys.get(0));
		// The first message carries the model name and the root agent type on separate lines.
		assertTrue(first.at("/messages/0/content").asText().contains("model: Shop\nroot agent type: Main"));
		assertEquals("Explain the model", first.at("/messages/1/content").asText());

		// The answer goes back as a tool message at index 3, after the system, user and assistant
		// messages, with the chosen text Yes and the call id c1.
		script.sendInput("1"); // the first answer
		assertEquals("ASSISTANT: Orders wait in it.", next());
		assertEquals("completed", next());
		assertNull(script.getState());
		assertArrayEquals(new String[] { "tool", "c1", "Yes" }, new String[] { requests.get(1).at("/messages/3/role").asText(),
				requests.get(1).at("/messages/3/tool_call_id").asText(), requests.get(1).at("/messages/3/content").asText() });
		// Once the run has completed, further input is refused with an IOException.
		assertThrows(IOException.class, () -> script.sendInput("2"));
	}

	@Test
	void throughTheAccountTheServiceAddressAndKeyAreUsedAndARefusalEndsTheRun() throws Exception {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		// The account base URL is given with a trailing slash, and the request must still reach
		// the handler, as the recorded key shows.
		store.setValue("MireMex.MireMexLLMBaseUrl", serve(401, "{\"error\":\"key\"}") + "/");
		store.setValue("MireMex.MireMexLLMApiKey", "account-key");
		store.setValue("MireMex.AIModelName", "llm-1");

		listen(new AIScriptProcess("A shop model", "Shop", "Main", "8.0.0")).start(true, true);
		assertEquals("ERROR: java.io.IOException: The AI service answered 401: {\"error\":\"key\"}", next());
		assertEquals("completed", next());
		assertEquals("Bearer account-key", keys.get(0));
		// On the account path no model field is sent, even though a model name is set in the
		// preferences.
		assertTrue(requests.get(0).get("model") == null && requests.get(0).at("/messages/0/content").asText().startsWith("script: new model"));
	}
}
