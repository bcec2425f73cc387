/*
 * Starts a BasicAnimationSessionController on localhost with one recording session and drives its
 * REST routes over real HTTP with java.net.http. Each test gets a fresh manager, session and
 * controller. Setup registers session s1, starts Spark on a free port and waits for it; teardown
 * stops the server and waits for the stop to finish. The session logs every call as a string in
 * calls, so tests compare that list with the order of their requests. Its getResource serves a
 * fixed image or files under homeDir. Tests cover status codes, gzip frames, resource paths,
 * uploads and one-shot temp files.
 */
package com.miremex.executor.basic.rest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.executor.basic.sessions.BasicAnimationSession;
import com.miremex.executor.basic.sessions.BasicAnimationSessionManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BasicAnimationSessionControllerTest {

  /** A session that records what the routes hand it. */
  static class RecordingSession implements BasicAnimationSession {
    final List<String> calls = new ArrayList<>();
    /**
     * Returned as the frames packet; tests set it to null to get the terminated-model replies.
     */
    Object frames = "{\"frames\":[]}";
    String homeDir = ".";

    public Object getFrames(boolean full) { calls.add("frames " + full); return frames; }
    public Object getConfiguration() { return "{\"language\":\"en\"}"; }
    /**
     * Always fails, so the test can check that an unreadable internal resource gets status 461.
     */
    public byte[] getInternalResource(String r) throws IOException { throw new IOException("unreadable " + r); }
    public byte[] getResource(String r) throws IOException {
      Path file = Path.of(homeDir, r);
      // img/a.png always yields the bytes 1, 2, 3. Any other path is read from homeDir if the file
      // exists, and otherwise gives null.
      return r.equals("img/a.png") ? new byte[]{1, 2, 3} : Files.exists(file) ? Files.readAllBytes(file) : null;
    }
    public String getModelHomeDir() { return homeDir; }
    public long getNextFrameNumber() { return 42; }
    public void onStop() { calls.add("stop"); }
    public void onAction(long id, String url) { calls.add("action " + id + " " + url); }
    public void onCommand(String a, String d) { calls.add("command " + a + " " + d); }
    public void onSetValue(String id, String v) { calls.add("set " + id + "=" + v); }
    public String onGetValue(String id) {
      // Throws for the id "bad", so the test can see the controller answer 500 with "Internal
      // error".
      if (id.equals("bad")) throw new IllegalStateException("no field");
      return "value of " + id;
    }
    public String onGetState() { return "{\"state\":\"RUNNING\"}"; }
    public String onCallFunction(String id, String p) { return id + "(" + p + ")"; }
    public void onMaxFPSChanged(double v) { calls.add("fps " + v); }
  }

  /** The controller bound to localhost on a free port, as a server embedding it configures Spark. */
  static class LocalController extends BasicAnimationSessionController<RecordingSession, BasicAnimationSessionManager<RecordingSession>> {
    LocalController(BasicAnimationSessionManager<RecordingSession> manager) {
      super("/api", String::valueOf, manager, 1024, 60);
    }

    @Override
    protected void startController() {
      sparkService.ipAddress("127.0.0.1");
      // Port 0 lets the server take any free port; the test reads the chosen port back after
      // initialization.
      sparkService.port(0);
      // Address and port are set before calling super, because Spark accepts them only before its
      // routes are mapped.
      super.startController();
    }
  }

  private final BasicAnimationSessionManager<RecordingSession> manager = new BasicAnimationSessionManager<>();
  private final RecordingSession session = new RecordingSession();
  private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
  private LocalController controller;
  private String base;

  @BeforeEach
  void start() {
    manager.addSession("s1", session);
    controller = new LocalController(manager);
    controller.start();
    // Waits until Spark is listening, so port() returns the bound port and no request races the
    // startup.
    controller.sparkService.awaitInitialization();
    base = "http://127.0.0.1:" + controller.sparkService.port() + "/api/";
  }

  @AfterEach
  void stop() {
    controller.sparkService.stop();
    // Waits for the stop to finish, so the next test's server does not start while this one is
    // still shutting down.
    controller.sparkService.awaitStop();
  }

  private HttpResponse<byte[]> get(String path) throws Exception {
    // Asking for gzip lets the frames route compress its answer; the other routes tested come back
    // readable as they are.
    return client.send(HttpRequest.newBuilder(URI.create(base + path)).header("Accept-Encoding", "gzip")
        .timeout(Duration.ofSeconds(10)).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
  }

  private HttpResponse<String> post(String path, String body) throws Exception {
    return client.send(HttpRequest.newBuilder(URI.create(base + path)).timeout(Duration.ofSeconds(10))
        .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
  }

  private static String text(HttpResponse<byte[]> r) {
    return new String(r.body(), StandardCharsets.UTF_8);
  }

  @Test
  void routesReachTheSessionAndAnswerWithTheirStatuses() throws Exception {
    HttpResponse<byte[]> frames = get("s1/frames?fullFrame=true");
    assertEquals(200, frames.statusCode());
    // HttpClient does not unpack gzip by itself, so the frames body is decompressed here.
    try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(frames.body()))) {
      assertEquals("{\"frames\":[]}", new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    assertEquals("{\"language\":\"en\"}", text(get("s1/configuration")));

    // The session serves bytes only for the exact path img/a.png, so a reply of 1, 2, 3 shows the
    // controller resolved img/x/../a.png to that path.
    HttpResponse<byte[]> resource = get("s1/resources?path=img/x/../a.png");
    assertEquals(200, resource.statusCode());
    assertArrayEquals(new byte[]{1, 2, 3}, resource.body());
    assertEquals("image/png", resource.headers().firstValue("Content-Type").orElse(""));
    assertEquals("max-age=60", resource.headers().firstValue("Cache-Control").orElse(""));
    // A path that climbs above the model folder gets 404, and so does a path the session has no
    // file for.
    assertEquals(404, get("s1/resources?path=../secret.png").statusCode());
    assertEquals(404, get("s1/resources?path=img/none.png").statusCode());
    assertEquals(461, get("s1/internal-resources?path=model.json").statusCode());

    // Each of these POSTs answers with the session's next frame number, 42.
    assertEquals("42", post("s1/command?cmd=setspeed&parameters=2", "").body());
    // %20 decodes to a space, so the session receives the value "10 20".
    assertEquals("42", post("s1/action?id=7&value=10%2020", "").body());
    // The value comes from the request body, not from the query.
    assertEquals("42", post("s1/set-value?pathtofield=root.x", "5").body());
    assertEquals("42", post("s1/max-fps", "25").body());
    assertEquals("value of root.x", text(get("s1/get-value?pathtofield=root.x")));
    assertEquals("{\"state\":\"RUNNING\"}", text(get("s1/get-state")));
    assertEquals("root.f(1,2)", post("s1/call-function?pathtofunction=root.f", "1,2").body());
    assertEquals("OK", post("s1/stop", "").body());
    // get-value, get-state and call-function return their results without logging, so only these
    // six calls appear.
    assertEquals(List.of("frames true", "command setspeed 2", "action 7 10 20", "set root.x=5", "fps 25.0", "stop"),
        session.calls);

    HttpResponse<byte[]> failed = get("s1/get-value?pathtofield=bad");
    assertEquals(500, failed.statusCode());
    assertEquals("Internal error", text(failed));
    assertEquals(500, get("s1/frames").statusCode());
    assertEquals(404, get("nosuch/get-state").statusCode());

    session.frames = null;
    HttpResponse<byte[]> terminatedModel = get("s1/frames?fullFrame=false");
    assertEquals(461, terminatedModel.statusCode());

    manager.removeSession("s1");
    // Once the session is removed, its id gets 410, whereas an id that was never added got 404
    // above.
    assertEquals(410, post("s1/command?cmd=run", "").statusCode());
  }

  /** A frames request that finds no packet is answered in plain text, not marked as gzip. */
  @Test
  void theFramesErrorRepliesArePlainText() throws Exception {
    session.frames = null;
    for (String path : new String[] { "s1/frames?fullFrame=false", "nosuch/frames?fullFrame=false" }) {
      HttpResponse<String> reply = client.send(HttpRequest.newBuilder(URI.create(base + path))
          .timeout(Duration.ofSeconds(10)).GET().build(), HttpResponse.BodyHandlers.ofString());
      assertEquals(path.startsWith("s1") ? "Model is terminated" : "Session not found: nosuch", reply.body());
      assertEquals("", reply.headers().firstValue("Content-Encoding").orElse(""), path);
    }
  }

  private HttpResponse<String> upload(String path, String content) throws Exception {
    String boundary = "b0undary";
    // One part named file, carrying the content as its data, closed by the boundary followed by
    // two dashes.
    String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n"
        + "Content-Type: application/octet-stream\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n";
    return client.send(HttpRequest.newBuilder(URI.create(base + path)).timeout(Duration.ofSeconds(10))
        .header("Content-Type", "multipart/form-data; boundary=" + boundary)
        .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
  }

  @Test
  void uploadsLandInTheModelFoldersAndReachTheSession(@TempDir Path home) throws Exception {
    session.homeDir = home.toString();
    // The ../../ in the name is dropped, so the file lands at al_uploads/data.csv under the home
    // folder, and the action gets that relative path with id 3.
    assertEquals("42", upload("s1/file?id=3&name=../../data.csv", "a,b").body());
    assertEquals("a,b", Files.readString(home.resolve("al_uploads/data.csv")));
    assertEquals("42", upload("s1/snapshot", "snap").body());
    // The upload's action was logged first, so the snapshot's command is the second entry.
    String command = session.calls.get(1);
    assertEquals(true, command.startsWith("command loadsnapshot al_internal/") && command.endsWith(".als"), command);
    // The command's argument is the saved file's path relative to the home folder, under
    // al_internal and ending in .als.
    assertEquals("snap", Files.readString(home.resolve(command.substring("command loadsnapshot ".length()))));
    assertEquals("action 3 al_uploads/data.csv", session.calls.get(0));
  }

  @Test
  void aFileOfTheTempFolderIsServedOnceAndThenDeleted(@TempDir Path home) throws Exception {
    // where the host saves a snapshot for the browser to download
    session.homeDir = home.toString();
    Path snapshot = Files.createDirectories(home.resolve("al_internal/al_temp")).resolve("model.als");
    Files.writeString(snapshot, "snap");
    HttpResponse<byte[]> served = get("s1/resources?path=al_internal/al_temp/model.als");
    assertEquals(200, served.statusCode());
    assertEquals("snap", text(served));
    // Serving the file removes it, so a second request for the same path gets 404.
    assertEquals(false, Files.exists(snapshot));
    assertEquals(404, get("s1/resources?path=al_internal/al_temp/model.als").statusCode());
  }
}
