/*
 * Runs an HTTP server on the loopback address that answers every request with the same fixed
 * geocoding reply and records the path and query of each request. The test points the map's
 * geocoding-server and cache-path settings at that server and at a temporary folder, then builds
 * the map. It checks that a name search gives the reply's point, that a region search gives its
 * polygon, and that repeating the name search sends nothing more to the server. The recorded
 * queries are the state the assertions read. The finally block clears the server setting and stops
 * the server.
 */
package com.miremex.engine.gis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.markup.GISPoint;
import com.miremex.engine.markup.GISRegion;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeGISMap;

import com.bbn.openmap.proj.Mercator;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A GIS map looks places up by name with the geocoding (Nominatim) server a setting names, here
 * one the test runs on the local host, and keeps the answers in its cache.
 */
class NominatimSearchTest {

	/** One place: a square of 0.01 x 0.01 degrees at (52.50..52.51, 13.40..13.41). */
	private static final String REPLY = "[{\"osm_id\":\"42\",\"class\":\"place\",\"type\":\"square\","
			+ "\"display_name\":\"Test Square\",\"lat\":\"52.505\",\"lon\":\"13.405\",\"geojson\":{\"type\":\"Polygon\","
			+ "\"coordinates\":[[[13.40,52.50],[13.41,52.50],[13.41,52.51],[13.40,52.51],[13.40,52.50]]]}}]";

	@Test
	void findsAPlaceAndItsRegionOnTheServerAndCachesThem(@TempDir Path dir) throws Exception {
		// Filled on the server's handler thread and read here after each search returns: index 0
		// holds the point search and index 1 the region search.
		List<String> queries = new ArrayList<>();
		// Port 0 lets the system pick a free port, read back later through getAddress. A backlog
		// of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// The raw path and query keep their URL encoding, so the assertions below see the
			// space in the name as "+" exactly as it was sent.
			queries.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
			byte[] body = REPLY.getBytes(StandardCharsets.UTF_8);
			// The content length is the byte count of the UTF-8 body, not its character count. The
			// reply is plain ASCII, so the two agree here.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			// Closing the exchange ends the response, so the map's request completes.
			exchange.close();
		});
		server.start();
		try {
			// The setting names only the scheme, host and port. The "/search.php" path and its
			// query are added by the map, as the first assertion shows.
			System.setProperty("miremex.geocodingServer", "http://localhost:" + server.getAddress().getPort());
			System.setProperty(MireMexMapDB.CACHE_PATH, dir.toString());
			// An anonymous subclass gives the map an owning agent on a fresh engine.
			Agent owner = new Agent(new Engine(), null, null) {
				private static final long serialVersionUID = 1L;
			};
			// The map is centred at 52.5, 13.4, the south-west corner of the reply's square, on a
			// 600 x 400 view. The search carries a viewbox, which the query check below expects.
			ShapeGISMap map = new ShapeGISMap(owner, ShapeDrawMode.SHAPE_DRAW_2D, false, Mercator.class, 0, 0, 600, 400,
					"", null, 52.5, 13.4, 1.0 / 20000, null, null, false,
					new TileURLProviderImpl("none", "http://localhost/{z}/{x}/{y}.png"), null, 0, false);

			GISPoint place = map.searchFirst("Test Square");
			// The reply gives the latitude and longitude as the strings "52.505" and "13.405", so
			// after parsing they must match to 1e-12.
			assertEquals(52.505, place.getLatitude(), 1e-12);
			assertEquals(13.405, place.getLongitude(), 1e-12);
			assertEquals("Test Square", place.getTitle());
			// The space in "Test Square" reaches the server as "+", and format=json follows the
			// query.
			assertTrue(queries.get(0).startsWith("/search.php?q=Test+Square&format=json"), queries.get(0));
			assertTrue(queries.get(0).contains("&viewbox="), queries.get(0));

			// the region: about 1112 m north to south by 677 m east to west
			GISRegion region = map.searchFirstRegion("Test Square");
			// 0.01 degrees of latitude is about 1112 m. At 52.505 degrees, 0.01 degrees of
			// longitude is about 1112 x cos(52.505) = 677 m. Their product is about 752,600 square
			// metres, checked to within 1 percent.
			assertEquals(752_600, region.area(), 752_600 * 0.01);
			assertTrue(queries.get(1).contains("&polygon_geojson=1"), queries.get(1));

			// asked again, the place comes from the cache
			assertEquals(52.505, map.searchFirst("Test Square").getLatitude(), 1e-12);
			// Only the point search and the region search reached the server. The third call did
			// not add a query.
			assertEquals(2, queries.size());
		} finally {
			System.clearProperty("miremex.geocodingServer");
			server.stop(0);
		}
	}
}
