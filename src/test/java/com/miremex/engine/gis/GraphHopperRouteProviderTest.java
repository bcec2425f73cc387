/*
 * Builds a GraphHopper road graph from a small OSM file and routes over it with the provider,
 * checking that the shortest way between the two southern crossings goes round the missing south
 * side. The graph is imported and its builder closed before the provider opens the same folder.
 * The map cache property points at the temporary directory before the provider is made.
 */
package com.miremex.engine.gis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.graphhopper.GraphHopper;
import com.graphhopper.routing.util.EncodingManager;
import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GraphHopperRouteProviderTest {

	/**
	 * Four crossings on a square of about 1.1 km sides, joined by three roads only: west, north and
	 * east sides (and a road on to the south-east); the south side is missing, so the way from
	 * south-west to south-east goes round.
	 */
	private static final String OSM = """
			<?xml version='1.0' encoding='UTF-8'?>
			<osm version="0.6" generator="test">
			  <node id="1" lat="52.000" lon="13.000" version="1"/>
			  <node id="2" lat="52.010" lon="13.000" version="1"/>
			  <node id="3" lat="52.010" lon="13.016" version="1"/>
			  <node id="4" lat="52.000" lon="13.016" version="1"/>
			  <node id="5" lat="51.995" lon="13.020" version="1"/>
			  <way id="10" version="1"><nd ref="1"/><nd ref="2"/><tag k="highway" v="residential"/></way>
			  <way id="11" version="1"><nd ref="2"/><nd ref="3"/><tag k="highway" v="residential"/></way>
			  <way id="12" version="1"><nd ref="3"/><nd ref="4"/><tag k="highway" v="residential"/></way>
			  <way id="13" version="1"><nd ref="4"/><nd ref="5"/><tag k="highway" v="residential"/></way>
			</osm>
			""";

	@Test
	void routesOfflineOverAGraphBuiltFromAnOsmFile(@TempDir Path dir) throws Exception {
		File osm = dir.resolve("map.osm").toFile();
		Files.writeString(osm.toPath(), OSM);
		String graphFolder = dir.resolve("graph").toString();
		// The builder is given the OSM file, the output folder and the car profile, and
		// importOrLoad writes the graph into the folder; close releases it for the provider.
		GraphHopper builder = GraphHopperRouteProvider.createGraphhopperInstance();
		builder.setDataReaderFile(osm.getPath());
		builder.setGraphHopperLocation(graphFolder);
		builder.setEncodingManager(new EncodingManager("car"));
		builder.importOrLoad();
		builder.close();
		// Set before the provider is created, so the provider finds the temporary directory as its
		// cache path.
		System.setProperty(MireMexMapDB.CACHE_PATH, dir.toString());

		GraphHopperRouteProvider provider = new GraphHopperRouteProvider(graphFolder, "dijkstrabi", RoutingMethod.SHORTEST);
		// The west and east sides both span 0.01 degrees of latitude, so the expected route is
		// twice side plus the north side, about 1.1 + 1.1 + 1.1 km.
		double side = Utilities.getDistanceGIS(52.000, 13.000, 52.010, 13.000);
		double top = Utilities.getDistanceGIS(52.010, 13.000, 52.010, 13.016);
		// South-west to south-east: no road joins these two directly.
		double distance = provider.getDistance(52.000, 13.000, 52.000, 13.016);
		// up the west side, along the north side and down the east side
		assertEquals(2 * side + top, distance, 0.01 * distance);

		Curve<GISMarkupSegment> route = provider.getPathData(52.000, 13.000, 52.000, 13.016);
		// The curve's length must match the same detour to within 1% of the distance.
		assertEquals(2 * side + top, route.length(), 0.01 * distance);
		// Segment 1 starts at the route's second point, the north-west crossing, at latitude
		// 52.010.
		Point north = route.getSegment(1).getStart(new Point());
		assertEquals(52.010, north.getLatitude(), 1e-4);
		// At least one segment for each side walked.
		assertTrue(route.getSegmentCount() >= 3);
		provider.close();
	}
}
