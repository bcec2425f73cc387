package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * One run of an AI chat script: the model explain chat's (a question about a model) or the new-model chat's (a model
 * made from a description), on the model named, its root agent type and the editor's version. The conversation goes to
 * the AI service of the AI preferences, an OpenAI-style chat-completions address: the MireMex service's base address
 * and key when the account is used, else the user's own address, model, key and extra request arguments (JSON). The
 * service's replies come back as output; it asks the user through two tools: ask_user (a question, with answers to
 * choose from, or none for a free text) and model_ready (the model it made is ready under a name: create it?). An
 * answer is the number of the answer chosen (from 1) or the user's text. The steps run on a thread of the run, so the
 * listeners are called off the UI thread; the run ends (completed) with a reply that asks nothing, or an error.
 */
public class AIScriptProcess implements AutoCloseable {

	public interface OutputListener {
		void output(String text, MessageType type);
	}

	public interface QuestionListener {
		void question(String text, String[] answers);
	}

	public interface CompletedListener {
		void completed();
	}

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final String TOOLS = "[{\"type\":\"function\",\"function\":{\"name\":\"ask_user\"," //$NON-NLS-1$
			+ "\"description\":\"Asks the user a question, with answers to choose from or none for a free answer\"," //$NON-NLS-1$
			+ "\"parameters\":{\"type\":\"object\",\"properties\":{\"question\":{\"type\":\"string\"}," //$NON-NLS-1$
			+ "\"answers\":{\"type\":\"array\",\"items\":{\"type\":\"string\"}}},\"required\":[\"question\"]}}}," //$NON-NLS-1$
			+ "{\"type\":\"function\",\"function\":{\"name\":\"model_ready\"," //$NON-NLS-1$
			+ "\"description\":\"Tells the user that the model is ready and asks whether to create it (first answer: create)\"," //$NON-NLS-1$
			+ "\"parameters\":{\"type\":\"object\",\"properties\":{\"name\":{\"type\":\"string\"},\"question\":{\"type\":\"string\"}," //$NON-NLS-1$
			+ "\"answers\":{\"type\":\"array\",\"items\":{\"type\":\"string\"}}},\"required\":[\"name\",\"question\"]}}}]"; //$NON-NLS-1$

	private final String prompt;
	private final String model;
	private final String rootClassName;
	private final String version;
	private final ArrayNode messages = MAPPER.createArrayNode();
	private final ExecutorService steps = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "AI script"); //$NON-NLS-1$
		thread.setDaemon(true);
		return thread;
	});
	private OutputListener outputListener = (text, type) -> {};
	private QuestionListener questionListener = (text, answers) -> {};
	private CompletedListener completedListener = () -> {};
	private volatile ScriptState state;
	private volatile boolean closed;
	private String modelName;
	private volatile String callId;
	private volatile String[] answers;
	private String address;
	private String key;
	private ObjectNode request;

	public AIScriptProcess(String prompt, String model, String rootClassName, String version) {
		this.prompt = prompt;
		this.model = model;
		this.rootClassName = rootClassName;
		this.version = version;
	}

	public void setOutputListener(OutputListener listener) {
		this.outputListener = listener;
	}

	public void setQuestionListener(QuestionListener listener) {
		this.questionListener = listener;
	}

	public void setCompletedListener(CompletedListener listener) {
		this.completedListener = listener;
	}

	/**
	 * Sends the prompt with the model's data.
	 *
	 * @param modelCreationScript the new-model script, else the explain script
	 * @param accountBased through the MireMex service of the user's account, else the user's own AI service
	 */
	public void start(boolean modelCreationScript, boolean accountBased) throws IOException {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		address = store.getString(accountBased ? "MireMex.MireMexLLMBaseUrl" : "MireMex.AIApiEndpoint"); //$NON-NLS-1$ //$NON-NLS-2$
		key = store.getString(accountBased ? "MireMex.MireMexLLMApiKey" : "MireMex.AIApiKey"); //$NON-NLS-1$ //$NON-NLS-2$
		if (address.isBlank()) {
			throw new IOException("No address of the AI service"); //$NON-NLS-1$
		}
		String arguments = accountBased ? "" : store.getString("MireMex.AIApiLLMArgs"); //$NON-NLS-1$ //$NON-NLS-2$
		request = arguments.isBlank() ? MAPPER.createObjectNode() : (ObjectNode) MAPPER.readTree(arguments);
		String llm = store.getString("MireMex.AIModelName"); //$NON-NLS-1$
		if (!accountBased && !llm.isBlank()) {
			request.put("model", llm); //$NON-NLS-1$
		}
		request.set("tools", MAPPER.readTree(TOOLS)); //$NON-NLS-1$
		messages.addObject().put("role", "system").put("content", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"script: " + (modelCreationScript ? "new model" : "explain model") + "\nmodel: " + model //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ "\nroot agent type: " + rootClassName + "\nMireMex version: " + version); //$NON-NLS-1$ //$NON-NLS-2$
		messages.addObject().put("role", "user").put("content", prompt); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		state = ScriptState.RUNNING;
		steps.execute(this::step);
	}

	private void step() {
		try {
			ObjectNode body = request.deepCopy();
			body.set("messages", messages); //$NON-NLS-1$
			HttpRequest post = HttpRequest.newBuilder(URI.create(address + (address.endsWith("/") ? "" : "/") + "chat/completions")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					.timeout(Duration.ofMinutes(5)).header("Content-Type", "application/json") //$NON-NLS-1$ //$NON-NLS-2$
					.header("Authorization", "Bearer " + key) //$NON-NLS-1$ //$NON-NLS-2$
					.POST(HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(body))).build();
			HttpResponse<String> response;
			try (HttpClient client = HttpClient.newHttpClient()) {
				response = client.send(post, HttpResponse.BodyHandlers.ofString());
			}
			if (closed) {
				return;
			}
			if (response.statusCode() != 200) {
				throw new IOException("The AI service answered " + response.statusCode() + ": " + response.body()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			JsonNode message = MAPPER.readTree(response.body()).path("choices").path(0).path("message"); //$NON-NLS-1$ //$NON-NLS-2$
			messages.add(message);
			outputListener.output(message.path("content").asText(""), MessageType.ASSISTANT); //$NON-NLS-1$ //$NON-NLS-2$
			JsonNode call = message.path("tool_calls").path(0); //$NON-NLS-1$
			if (!call.isMissingNode()) {
				JsonNode arguments = MAPPER.readTree(call.path("function").path("arguments").asText("{}")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				callId = call.path("id").asText(); //$NON-NLS-1$
				answers = arguments.has("answers") ? MAPPER.convertValue(arguments.get("answers"), String[].class) : null; //$NON-NLS-1$ //$NON-NLS-2$
				if ("model_ready".equals(call.path("function").path("name").asText())) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					modelName = arguments.path("name").asText(); //$NON-NLS-1$
					state = ScriptState.MODEL_READY;
				} else {
					state = ScriptState.WAITING_FOR_INPUT;
				}
				questionListener.question(arguments.path("question").asText(), answers); //$NON-NLS-1$
				return;
			}
		} catch (InterruptedException e) {
			return;
		} catch (Exception e) {
			if (closed) {
				return;
			}
			outputListener.output(e.toString(), MessageType.ERROR);
		}
		state = null;
		completedListener.completed();
	}

	/**
	 * Answers the script's question: the number of the answer chosen, or a text. The state stays until the service's
	 * next reply.
	 */
	public void sendInput(String input) throws IOException {
		if (callId == null || closed) {
			throw new IOException("The AI script asks nothing"); //$NON-NLS-1$
		}
		String answer = input;
		try {
			int number = Integer.parseInt(input.trim());
			if (answers != null && number >= 1 && number <= answers.length) {
				answer = answers[number - 1];
			}
		} catch (NumberFormatException e) {
			// a text
		}
		messages.addObject().put("role", "tool").put("tool_call_id", callId).put("content", answer); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		callId = null;
		steps.execute(this::step);
	}

	public ScriptState getState() {
		return state;
	}

	/** @return the name of the model the script made (in {@link ScriptState#MODEL_READY}) */
	public String getModelName() {
		return modelName;
	}

	@Override
	public void close() {
		closed = true;
		state = null;
		steps.shutdownNow();
	}
}
