/*
 * Checks how the GIS-to-continuous-space conversion turns three GIS routes meeting at one GIS
 * point into paths with a point node, and into roads with a junction and stop lines. Each test
 * builds a GIS map of routes between GIS points and runs one private command-building method of
 * the action by reflection on a compound command. It then executes that command and inspects the
 * new children of the agent class. Nothing appears in the agent class until execute() runs, so
 * every assertion comes after it.
 */
package com.miremex.actions.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.actions.convert.ConvertGISSpaceToContinuousAction.MarkupType;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ConvertGISSpaceToContinuousTest {

	@Test
	void routesOfAGisNetworkBecomePathsJoinedByANodeWhereThreeMeet() throws Exception {
		ActiveObjectClass main = new ActiveObjectClass();
		convert(main, MarkupType.PATH, "addPathCommands");

		List<PointNode> nodes = children(main, PointNode.class);
		assertEquals(1, nodes.size());
		PointNode node = nodes.get(0);
		List<Path> paths = children(main, Path.class);
		assertEquals(3, paths.size());
		// The paths keep the routes' order, so the first two are the routes that end at the shared
		// point. Their far ends belong to one route each and get no node, which is why their
		// source is null.
		for (Path path : paths.subList(0, 2)) {
			assertNull(path.getSource());
			assertSame(node, path.getTarget());
			// the path's end lies at the node (points relative to the path's start, each vertex three times)
			OMPoint end = path.getPointList().get(path.getPointList().size() - 1);
			assertEquals(node.getX(), path.getX() + end.preciseX(), 1e-6);
			assertEquals(node.getY(), path.getY() + end.preciseY(), 1e-6);
		}
		Path third = paths.get(2);
		assertSame(node, third.getSource());
		assertEquals(node.getX(), third.getX(), 1e-6);
		// the middle vertex lies on the line between the ends and is dropped
		assertEquals(6, third.getPointList().size());
	}

	@Test
	void routesBecomeRoadsStoppingShortOfTheirJunctionWithAStopLineThere() throws Exception {
		ActiveObjectClass main = new ActiveObjectClass();
		// A scale in main of 100 drawn units to 10 model units, in place before the road
		// conversion runs.
		Scale scale = new Scale();
		scale.setLength(100);
		scale.setModelLength(10);
		main.addModelElement(scale);
		convert(main, MarkupType.ROAD, "addRoadCommands");

		List<RoadJunction> junctions = children(main, RoadJunction.class);
		assertEquals(1, junctions.size());
		RoadJunction junction = junctions.get(0);
		List<Road> roads = children(main, Road.class);
		assertEquals(3, roads.size());
		// Each road touches the junction at one end: its last point when the junction is its
		// target, its first when it is the source. The gap is measured from that point, made
		// absolute by adding the road's position.
		for (Road road : roads) {
			boolean endsThere = road.getTarget() == junction;
			assertSame(junction, endsThere ? road.getTarget() : road.getSource());
			OMPoint end = road.getPointList().get(endsThere ? road.getPointList().size() - 1 : 0);
			double gap = Math.hypot(road.getX() + end.preciseX() - junction.getX(), road.getY() + end.preciseY() - junction.getY());
			assertTrue(gap > 1, "the road ends " + gap + " from the junction");
			// Every child is cast, so any child other than a stop line fails the test. Each road
			// must hold exactly one stop line on the junction, on the forward side only for roads
			// that end there.
			List<RoadStopline> stoplines = road.getChildren().stream().map(RoadStopline.class::cast).collect(Collectors.toList());
			assertEquals(1, stoplines.size());
			assertSame(junction, stoplines.get(0).getJunction());
			assertEquals(endsThere, stoplines.get(0).isOnForwardSide());
		}
	}

	@Test
	void aRoadWhoseFirstBendLiesWithinTheTrimStartsPastTheBend() throws Exception {
		ActiveObjectClass main = new ActiveObjectClass();
		Scale scale = new Scale();
		scale.setLength(100);
		scale.setModelLength(10);
		main.addModelElement(scale);
		GISMap map = new GISMap();
		map.setX(100);
		map.setY(50);
		map.setWidth(800);
		map.setHeight(600);
		map.setLatitude(50);
		map.setLongitude(10);
		map.setScale(10000);
		main.addModelElement(map);
		GISPoint hub = point(map, 50, 10);
		route(map, point(map, 50, 9.99), hub, 50, 9.99, 50, 10);
		route(map, point(map, 50.01, 10), hub, 50.01, 10, 50, 10);
		// the first bend, a few metres from the junction, is cut off with the road's end
		route(map, hub, point(map, 49.99, 10.01), 50, 10, 49.99998, 10.00008, 49.99, 10.01);
		ConvertGISSpaceToContinuousAction action = new ConvertGISSpaceToContinuousAction(map, MarkupType.ROAD);
		Method add = ConvertGISSpaceToContinuousAction.class.getDeclaredMethod("addRoadCommands", CompoundCommand.class, List.class);
		add.setAccessible(true);
		CompoundCommand command = new CompoundCommand();
		add.invoke(action, command, GISUtils.getPointableElements(main));
		command.execute();

		RoadJunction junction = children(main, RoadJunction.class).get(0);
		// The road leaving the junction comes from the third route. findFirst().get() throws if no
		// road has the junction as its source.
		Road road = children(main, Road.class).stream().filter(r -> r.getSource() == junction).findFirst().get();
		OMPoint start = road.getPointList().get(0);
		double gap = Math.hypot(road.getX() + start.preciseX() - junction.getX(), road.getY() + start.preciseY() - junction.getY());
		assertTrue(gap > 1, "the road starts " + gap + " from the junction");
		// The bend lies 0.00002° of latitude (about 2.2 m) and 0.00008° of longitude (about 5.7 m
		// at 50° north) from the hub, roughly 6 m. Once it is cut off, two vertices at three
		// points each give 6.
		assertEquals(6, road.getPointList().size());
	}

	/**
	 * A GIS map of three routes meeting at one point, converted by the action's method of the type
	 * (run() asks first in a dialog and convertToNewSpace draws the map into an image first, both
	 * need a display).
	 */
	private static void convert(ActiveObjectClass main, MarkupType type, String method) throws Exception {
		// The map is placed at (100, 50) with size 800 × 600 and has latitude 50, longitude 10 and
		// scale 10000 set. All routes lie within 0.01° of that latitude and longitude.
		GISMap map = new GISMap();
		map.setX(100);
		map.setY(50);
		map.setWidth(800);
		map.setHeight(600);
		map.setLatitude(50);
		map.setLongitude(10);
		map.setScale(10000);
		main.addModelElement(map);
		// The hub is shared by all three routes, which makes it the only point where three meet;
		// every other end point belongs to one route.
		GISPoint hub = point(map, 50, 10);
		route(map, point(map, 50, 9.99), hub, 50, 9.99, 50, 10);
		route(map, point(map, 50.01, 10), hub, 50.01, 10, 50, 10);
		route(map, hub, point(map, 49.99, 10.01), 50, 10, 49.995, 10.005, 49.99, 10.01);
		ConvertGISSpaceToContinuousAction action = new ConvertGISSpaceToContinuousAction(map, type);
		// The methods are private, so they are looked up by name with their (CompoundCommand,
		// List) parameters and made accessible. A renamed or re-typed method throws
		// NoSuchMethodException here.
		Method add = ConvertGISSpaceToContinuousAction.class.getDeclaredMethod(method, CompoundCommand.class, List.class);
		add.setAccessible(true);
		CompoundCommand command = new CompoundCommand();
		add.invoke(action, command, GISUtils.getPointableElements(main));
		command.execute();
	}

	/**
	 * Adds a GIS point to the map and returns it, so routes can use it as source or target.
	 */
	private static GISPoint point(GISMap map, double lat, double lon) {
		GISPoint p = new GISPoint();
		p.setLatitude(lat);
		p.setLongitude(lon);
		map.addModelElement(p);
		return p;
	}

	/**
	 * Builds a route from latitude/longitude pairs in the given order, and every route is named
	 * street. An odd count of values throws at latLon[i + 1].
	 */
	private static void route(GISMap map, GISPoint source, GISPoint target, double... latLon) {
		GISRoute r = new GISRoute();
		GPrecisionPointList<?> points = new GPrecisionPointList<>();
		for (int i = 0; i < latLon.length; i += 2) {
			points.addPoint(latLon[i], latLon[i + 1]);
		}
		r.setPointList(points);
		r.setSource(source);
		r.setTarget(target);
		r.setName("street");
		map.addModelElement(r);
	}

	/**
	 * Direct children of the given kind, in the agent class's order, which the tests' indices rely
	 * on.
	 */
	private static <T> List<T> children(ActiveObjectClass aoc, Class<T> kind) {
		return aoc.getChildren().stream().filter(kind::isInstance).map(kind::cast).collect(Collectors.toList());
	}
}
