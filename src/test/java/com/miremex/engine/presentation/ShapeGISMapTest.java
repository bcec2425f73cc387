/*
 * Exercises ShapeGISMap through its constructors, its drawing and its mouse events. Most tests
 * first draw the map into an image scaled by two. They then send presses, drags or wheel turns
 * through uiEventOccurred and compare centres and screen points found with convertForward and
 * convertInverse, so the draw has to come before those calls. Others check the deprecated
 * constructor, a projection loader of the test's own, fitBounds after a draw, and destroy on a map
 * never drawn.
 */
package com.miremex.engine.presentation;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.ProjectionLoader;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.Point;

import java.awt.Canvas;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** A map made as an older model makes it (not drawn), or drawn at twice its size, or made with a projection loader of its own. */
class ShapeGISMapTest {

	private static Agent owner() {
		return new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
	}

	/** A map without tiles, drawn scaled by two, so its image has two pixels per model unit. */
	private static ShapeGISMap drawnTwiceAsLarge() {
		// Centred at latitude 52 and longitude 13, at scale 1/200000, on a 600 by 400 area.
		ShapeGISMap map = new ShapeGISMap(owner(), ShapeDrawMode.SHAPE_DRAW_2D, false, ShapeGISMap.MERCATOR,
				0, 0, 600, 400, "", null, 52.0, 13.0, 1.0 / 200000, null, null, false, ShapeGISMap.MAPQUEST, null, 1000, false);
		drawTwiceAsLarge(map);
		return map;
	}

	private static void drawTwiceAsLarge(ShapeGISMap map) {
		// The image is 1200 by 800: the 600 by 400 map at the scale of two set next.
		Graphics2D g = new BufferedImage(1200, 800, BufferedImage.TYPE_INT_ARGB).createGraphics();
		g.scale(2, 2);
		map.draw(null, g, null, false);
		g.dispose();
	}

	private static void send(ShapeGISMap map, UIEventType type, MouseEvent e) {
		map.uiEventOccurred(new UIPointEventData<MouseEvent>(type, e, e.getX(), e.getY()));
	}

	@SuppressWarnings("deprecation")
	@Test
	void aMapOfTheOlderConstructorIsCentredAtItsLatitudeAndLongitude() {
		ShapeGISMap map = new ShapeGISMap(owner(), false, 0, 0, 600, 400, "", null, 52.0, 13.0, 1.0 / 200000, null, null);

		assertEquals(52.0, map.getCenterLatitude(), 1e-9);
		assertEquals(13.0, map.getCenterLongitude(), 1e-9);
	}

	@Test
	void draggingADrawnMapKeepsThePlaceUnderThePointer() {
		ShapeGISMap map = drawnTwiceAsLarge();
		// convertInverse puts longitude in x and latitude in y, which is why convertForward later
		// takes place.y before place.x.
		Point place = map.convertInverse(200, 100, null);
		Canvas c = new Canvas();
		// Press at 200,100, then drag to 260,140: a move of 60 by 40 that the map should follow.
		send(map, UIEventType.MOUSE_PRESSED, new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 200, 100, 1, false, MouseEvent.BUTTON1));
		send(map, UIEventType.MOUSE_DRAGGED, new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, 0, 260, 140, 1, false, MouseEvent.BUTTON1));

		Point at = map.convertForward(place.y, place.x, null);
		assertEquals(260, at.x, 0.5);
		assertEquals(140, at.y, 0.5);
	}

	@Test
	void wheelZoomInOnADrawnMapMovesTheCentreHalfwayToThePointer() {
		ShapeGISMap map = drawnTwiceAsLarge();
		Point place = map.convertInverse(500, 300, null);
		// A wheel rotation of -1 zooms in; the expected centre is halfway between the old centre
		// and the place under the pointer at 500,300.
		send(map, UIEventType.MOUSE_WHEEL, new MouseWheelEvent(new Canvas(), MouseEvent.MOUSE_WHEEL, 0, 0, 500, 300, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));

		assertEquals((place.y + 52.0) / 2, map.getCenterLatitude(), 1e-6);
		assertEquals((place.x + 13.0) / 2, map.getCenterLongitude(), 1e-6);
	}

	/** A Mercator projection of a class of its own, which only its own loader makes. */
	static class OwnMercator extends Mercator {
		OwnMercator(LatLonPoint center, float scale, int width, int height) {
			super(center, scale, width, height);
		}
	}

	@Test
	void aMapWithAProjectionLoaderNotYetRegisteredIsMadeWithItsProjection() {
		ProjectionLoader loader = new ProjectionLoader() {
			@Override
			public Class<? extends Projection> getProjectionClass() {
				return OwnMercator.class;
			}

			@Override
			public Projection create(Properties props) {
				// The loader reads CENTER as a Point2D with longitude in x and latitude in y, and
				// reads SCALE, WIDTH and HEIGHT as text it parses.
				Point2D center = (Point2D) props.get("CENTER");
				return new OwnMercator(new LatLonPoint.Double(center.getY(), center.getX()), Float.parseFloat(props.getProperty("SCALE")),
						Integer.parseInt(props.getProperty("WIDTH")), Integer.parseInt(props.getProperty("HEIGHT")));
			}
		};
		ShapeGISMap map = new ShapeGISMap(owner(), ShapeDrawMode.SHAPE_DRAW_2D, false, 0, 0, 600, 400, "", null,
				52.0, 13.0, 1.0 / 200000, null, null, false, ShapeGISMap.MAPQUEST, null, 1000, false, loader);

		// The centre 52,13 should fall at the middle of the 600 by 400 area.
		Point centre = map.convertForward(52.0, 13.0, null);
		assertEquals(300, centre.x, 0.5);
		assertEquals(200, centre.y, 0.5);
	}

	@Test
	void fittingBoundsOfTheSameLatitudeSpanMovesTheDrawnCentre() {
		ShapeGISMap map = drawnTwiceAsLarge();
		// Both bounds span latitudes 50 to 54; only the longitudes differ, 10 to 16 and then 20 to
		// 26.
		map.fitBounds(50.0, 10.0, 54.0, 16.0);
		drawTwiceAsLarge(map);
		map.fitBounds(50.0, 20.0, 54.0, 26.0);

		// The second bounds centre on longitude (20 + 26) / 2 = 23, expected at the middle,
		// 300,200.
		Point centre = map.convertForward(map.getCenterLatitude(), 23.0, null);
		assertEquals(300, centre.x, 0.5);
		assertEquals(200, centre.y, 0.5);
	}

	@Test
	void destroyingAMapThatWasNeverDrawnLeavesItsUnloadedLayers() {
		ShapeGISMap.Layer layer = new ShapeGISMap.Layer("countries.shp", "countries.dbf", null, null, 0, true);
		ShapeGISMap map = new ShapeGISMap(owner(), ShapeDrawMode.SHAPE_DRAW_2D, false, ShapeGISMap.MERCATOR,
				0, 0, 600, 400, "", new ShapeGISMap.Layer[] { layer }, 52.0, 13.0, 1.0 / 200000, null, null, false,
				ShapeGISMap.MAPQUEST, null, 1000, false);

		assertDoesNotThrow(map::destroy);
	}
}
