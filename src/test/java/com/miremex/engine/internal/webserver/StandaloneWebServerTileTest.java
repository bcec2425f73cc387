/*
 * Runs StandaloneWebServer against a local HttpServer acting as the tile source and requests tiles
 * through the server's /tiles/CUSTOM route, whose url query carries a template with [zoom], [x]
 * and [y]. The source answers each request with its own path as text, so a reply shows which URL
 * the server fetched. One test asks twice for the same tile and counts fetches to show that the
 * second answer comes from the cache; the other uses two templates at the same coordinates to show
 * that cached tiles are kept apart by source.
 */
package com.miremex.engine.internal.webserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.gui.IExperimentServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The experiment's web server serves map tiles of a custom source from its cache.
 */
class StandaloneWebServerTileTest {

  @Test
  void servesATileDownloadedOnceFromTheSourceTheRequestNames(@TempDir Path cacheDir) throws Exception {
    // the tile cache database is opened in the "cache" folder of this directory
    System.setProperty("CacheDirectory_xjal", cacheDir.toString());

    // Counts requests reaching the tile source; the handler runs on the HttpServer's threads, so
    // the counter is atomic.
    AtomicInteger downloads = new AtomicInteger();
    // Port 0 lets the system pick a free loopback port, read back later through getAddress.
    HttpServer tiles = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    tiles.createContext("/", exchange -> {
      downloads.incrementAndGet();
      // Echoing the path, as in "tile /3/1/2.png", lets the assertions see how the template was
      // filled.
      byte[] body = ("tile " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "image/png");
      // The length is given up front, so the reply is sent with a fixed Content-Length.
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    tiles.start();
    IExperimentServer server = new StandaloneWebServer(null);
    try {
      int port = server.start();
      // The request path /3/1/2 fills the template as zoom 3, x 1 and y 2, which gives /3/1/2.png
      // at the source.
      String source = "http://127.0.0.1:" + tiles.getAddress().getPort() + "/[zoom]/[x]/[y].png";
      // The template is URL-encoded because its colons, slashes and brackets would otherwise break
      // the query.
      URI tile = URI.create("http://127.0.0.1:" + port + "/tiles/CUSTOM/3/1/2?url="
          + URLEncoder.encode(source, StandardCharsets.UTF_8));
      HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
      for (int i = 0; i < 2; i++) {
        HttpResponse<String> response = client.send(HttpRequest.newBuilder(tile).timeout(Duration.ofSeconds(10)).build(),
            HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());
        assertEquals("tile /3/1/2.png", response.body());
        assertEquals("image/png", response.headers().firstValue("Content-Type").orElse(""));
      }
      // One fetch for two requests: the second reply was served from the cache under the temporary
      // directory.
      assertEquals(1, downloads.get());
    } finally {
      server.stop();
      tiles.stop(0);
    }
  }

  @Test
  void twoCustomSourcesGiveEachTheirOwnTileAtTheSameCoordinates(@TempDir Path cacheDir) throws Exception {
    // Each test points the cache at its own fresh temporary directory, so tiles cached by the
    // other test do not carry over.
    System.setProperty("CacheDirectory_xjal", cacheDir.toString());

    HttpServer tiles = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    tiles.createContext("/", exchange -> {
      byte[] body = ("tile " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "image/png");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    tiles.start();
    IExperimentServer server = new StandaloneWebServer(null);
    try {
      int port = server.start();
      HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
      for (String name : new String[] { "roads", "terrain" }) {
        // The source name is part of the template path, so the two templates turn 3/1/2 into
        // different URLs.
        String source = "http://127.0.0.1:" + tiles.getAddress().getPort() + "/" + name + "/[zoom]/[x]/[y].png";
        URI tile = URI.create("http://127.0.0.1:" + port + "/tiles/CUSTOM/3/1/2?url="
            + URLEncoder.encode(source, StandardCharsets.UTF_8));
        HttpResponse<String> response = client.send(HttpRequest.newBuilder(tile).timeout(Duration.ofSeconds(10)).build(),
            HttpResponse.BodyHandlers.ofString());
        // The terrain request must get its own body, not the roads tile cached just before at the
        // same zoom, x and y.
        assertEquals("tile /" + name + "/3/1/2.png", response.body());
      }
    } finally {
      // Both servers are stopped even when an assertion fails.
      server.stop();
      tiles.stop(0);
    }
  }
}
