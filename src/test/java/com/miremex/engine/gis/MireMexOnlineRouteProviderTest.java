/*
 * Serves a fixed directions reply from an HTTP server on the loopback interface and checks how the
 * online route provider uses it. The route's curve is scaled to the reply's distance, and one
 * request fills both the route and the distance cache. A distance asked while no server answers
 * falls back to the straight-line distance and is not remembered. The server address goes through
 * the miremex.directionsServer property, which each test clears when it ends, and the map cache
 * property points each provider at the test's temporary directory.
 */
package com.miremex.engine.gis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MireMexOnlineRouteProviderTest {

	/** A route of 3 km from (52.000, 13.000) over (52.010, 13.000) to (52.000, 13.016), longitude first. */
	private static final String REPLY = "{\"paths\":[{\"distance\":3000.0,\"points\":{\"coordinates\":"
			+ "[[13.0,52.0],[13.0,52.01],[13.016,52.0]]}}]}";

	@Test
	void asksTheDirectionsServerOnceAndCachesTheRouteAndItsDistance(@TempDir Path dir) throws Exception {
		AtomicInteger requests = new AtomicInteger();
		StringBuilder query = new StringBuilder();
		// Port 0 lets the system pick a free port, which is read back below to build the server
		// address.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The handler counts requests and records the raw query, so the test can check both
		// afterwards.
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			query.append(exchange.getRequestURI().getRawQuery());
			byte[] body = REPLY.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			System.setProperty("miremex.directionsServer", "http://localhost:" + server.getAddress().getPort() + "/");
			System.setProperty(MireMexMapDB.CACHE_PATH, dir.toString());
			MireMexOnlineRouteProvider provider = new MireMexOnlineRouteProvider(RoutingMethod.FASTEST, RouteProviderTransportType.CAR);

			// Three points give two straight segments of about 1.1 and 1.6 km, short of 3000, so
			// the curve is scaled up.
			Curve<GISMarkupSegment> route = provider.getPathData(52.000, 13.000, 52.000, 13.016);
			// the curve through the server's points is stretched to the distance the server gives
			assertEquals(3000, route.length(), 1e-6);
			assertEquals(2, route.getSegmentCount());
			Point corner = route.getSegment(1).getStart(new Point());
			// The reply lists longitude first, so [13.0,52.01] becomes latitude 52.010 and
			// longitude 13.000.
			assertEquals(52.010, corner.getLatitude(), 1e-9);
			assertEquals(13.000, corner.getLongitude(), 1e-9);
			// Only the start of the query is pinned: its first field is hash.
			assertTrue(query.toString().startsWith("hash="));

			// the route's reply filled the distance cache
			assertEquals(3000, provider.getDistance(52.000, 13.000, 52.000, 13.016), 0);
			// One request in total shows that getDistance made none of its own.
			assertEquals(1, requests.get());
		} finally {
			// Cleared so that later tests do not reach the stopped server.
			System.clearProperty("miremex.directionsServer");
			server.stop(0);
		}
	}

	@Test
	void aDistanceAskedWhileTheServerIsUnreachableIsAskedAgainLater(@TempDir Path dir) throws Exception {
		// Binding port 0 and closing at once gives a loopback port with nothing listening, so
		// requests to it fail.
		ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		int closedPort = closed.getLocalPort();
		closed.close();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = REPLY.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			System.setProperty(MireMexMapDB.CACHE_PATH, dir.toString());
			MireMexOnlineRouteProvider provider = new MireMexOnlineRouteProvider(RoutingMethod.SHORTEST, RouteProviderTransportType.FOOT);

			// no reply: the straight-line distance
			System.setProperty("miremex.directionsServer", "http://localhost:" + closedPort + "/");
			// These coordinates differ from the first test's, so no cached value can answer.
			assertEquals(Utilities.getDistanceGIS(52.100, 13.100, 52.100, 13.116), provider.getDistance(52.100, 13.100, 52.100, 13.116), 1e-6);

			// the server answers now: its distance, not a remembered miss
			System.setProperty("miremex.directionsServer", "http://localhost:" + server.getAddress().getPort() + "/");
			// Had the failed lookup been cached, this would again give the straight-line value
			// instead of 3000.
			assertEquals(3000, provider.getDistance(52.100, 13.100, 52.100, 13.116), 0);
		} finally {
			System.clearProperty("miremex.directionsServer");
			server.stop(0);
		}
	}
}
