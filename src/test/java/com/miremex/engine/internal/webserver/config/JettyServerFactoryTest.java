/*
 * Registers JettyServerFactory as Spark's embedded server, serves one GET and one POST route
 * through it and checks a missing route, then stops the servers with stopAllAsync and waits until
 * connections are refused.
 */
package com.miremex.engine.internal.webserver.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import spark.Service;
import spark.embeddedserver.EmbeddedServers;

class JettyServerFactoryTest {

  @Test
  void servesSparkRoutesThroughTheQoSFilterAndStopsItsServers() throws Exception {
    JettyServerFactory factory = new JettyServerFactory();
    // The factory is registered under itself as the identifier, which embeddedServerIdentifier
    // then selects.
    EmbeddedServers.add(factory, factory);
    Service service = Service.ignite();
    service.embeddedServerIdentifier(factory);
    service.ipAddress("127.0.0.1");
    // Port 0 binds any free port; service.port(), called after awaitInitialization, gives the real
    // one.
    service.port(0);
    service.get("/ping", (request, response) -> "pong");
    service.post("/command", (request, response) -> "done " + request.queryParams("cmd"));
    // Blocks until the server is up, so the requests below do not race its start.
    service.awaitInitialization();
    String base = "http://127.0.0.1:" + service.port();
    HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    try {
      HttpResponse<String> ping = client.send(HttpRequest.newBuilder(URI.create(base + "/ping")).GET().build(),
          HttpResponse.BodyHandlers.ofString());
      assertEquals(200, ping.statusCode());
      assertEquals("pong", ping.body());
      HttpResponse<String> command = client.send(HttpRequest.newBuilder(URI.create(base + "/command?cmd=run"))
          .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
      assertEquals(200, command.statusCode());
      assertEquals("done run", command.body());
      // A path with no route must answer 404.
      assertEquals(404, client.send(HttpRequest.newBuilder(URI.create(base + "/none")).GET().build(),
          HttpResponse.BodyHandlers.ofString()).statusCode());
    } finally {
      // Stopping is asynchronous, so the loop below polls rather than checking once.
      factory.stopAllAsync();
    }
    long deadline = System.currentTimeMillis() + 10_000;
    boolean refused = false;
    // Polls for up to 10 seconds: a reply means the server is still up, so the loop sleeps 100 ms
    // and retries, and an IOException such as a refused connection ends it.
    while (!refused && System.currentTimeMillis() < deadline) {
      try {
        client.send(HttpRequest.newBuilder(URI.create(base + "/ping")).timeout(Duration.ofSeconds(2)).GET().build(),
            HttpResponse.BodyHandlers.ofString());
        Thread.sleep(100);
      } catch (IOException e) {
        refused = true;
      }
    }
    assertEquals(true, refused);
  }
}
