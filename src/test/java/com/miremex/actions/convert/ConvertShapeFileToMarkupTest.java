/*
 * Checks the conversion of ESRI shape files into GIS markup on a map. One test writes a .shp file
 * and a matching .dbf table into a temporary folder, drives the action's private steps (load the
 * layer, collect graphics by kind, build a create command for each) and checks the routes, point
 * and region it makes, then undoes them. The other test checks how polylines are split and joined
 * at shared vertices. The byte helpers write little-endian records inside a mostly big-endian file
 * header, and call() reaches the private methods by reflection.
 */
package com.miremex.actions.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bbn.openmap.dataAccess.shape.EsriPoint;
import com.bbn.openmap.dataAccess.shape.EsriPolygon;
import com.bbn.openmap.dataAccess.shape.EsriPolyline;
import com.bbn.openmap.plugin.esri.EsriLayer;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.miremex.objectmodel.elements.references.ResourceReference;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvertShapeFileToMarkupTest {

	@Test
	void thePointsLinesAndPolygonsOfAShapeFileBecomeGisMarkup(@TempDir Path dir) throws Exception {
		// two lines meeting end to end, a point and a polygon (x = longitude, y = latitude)
		Files.write(dir.resolve("town.shp"), shapeFile(
				poly(3, 10, 50, 10.001, 50, 10.002, 50.001),
				poly(3, 10.002, 50.001, 10.003, 50.002),
				point(10.0005, 50.0005),
				poly(5, 10, 50, 10, 50.01, 10.01, 50.01, 10, 50)));
		Files.write(dir.resolve("town.dbf"), dbf("Main St", "", "Well", "Park"));
		Model model = new Model();
		// The references below give bare file names, and the model folder set here is the folder
		// they were written to.
		model.setModelFolder(dir.toString());
		ActiveObjectClass main = new ActiveObjectClass();
		model.addModelElement(main);
		GISMap map = new GISMap();
		main.addModelElement(map);
		GISShapeFile shapes = new GISShapeFile();
		shapes.setShapeResourceRef(new ResourceReference(null, "town.shp"));
		shapes.setDbfResourceRef(new ResourceReference(null, "town.dbf"));
		map.addModelElement(shapes);

		// convertShapes opens its confirmation dialog on the UI thread before converting, so the
		// test takes its steps: read the layer, collect its graphics, make a create command each
		ConvertToMarkupAction action = new ConvertToMarkupAction(map);
		ConvertToMarkupAction.ConvertMarkupSettings settings = new ConvertToMarkupAction.ConvertMarkupSettings();
		settings.convertOnlyVisible = false;
		EsriLayer layer = (EsriLayer) call(action, "loadShapeLayer", shapes, settings);
		// Only the first graphic gets an entry in markupNames, read from row 0 of the layer's
		// table at the shape file's name column.
		action.markupNames.put(layer.getList().get(0), (String) layer.getModel().getValueAt(0, shapes.getNameColumnIndex()));
		List<EsriPoint> points = new ArrayList<>();
		List<EsriPolyline> lines = new ArrayList<>();
		List<EsriPolygon> polygons = new ArrayList<>();
		call(action, "collectGraphics", layer.getList(), settings, points, lines, polygons);
		CompoundCommand command = new CompoundCommand();
		for (EsriPoint p : points) {
			command.addCommand((ICommand) call(action, "createPointCommand", map, p));
		}
		for (EsriPolyline line : lines) {
			command.addCommand((ICommand) call(action, "createRouteCommand", map, line));
		}
		for (EsriPolygon polygon : polygons) {
			command.addCommand((ICommand) call(action, "createRegionCommand", map, polygon));
		}
		command.execute();

		List<GISRoute> routes = children(map, GISRoute.class);
		assertEquals(2, routes.size());
		GISRoute street = routes.get(0);
		// named by its row of the table, its points latitude/longitude in degrees
		assertEquals("mainSt", street.getName());
		OMPointList<?> line = street.getPointList();
		assertEquals(3, line.size());
		// Shape files give x as longitude and y as latitude, while the route holds latitude in
		// preciseX and longitude in preciseY. So the third vertex (10.002, 50.001) reads back as
		// 50.001 and 10.002.
		assertEquals(50.001, line.get(2).preciseX(), 1e-9);
		assertEquals(10.002, line.get(2).preciseY(), 1e-9);
		GISPoint well = children(map, GISPoint.class).get(0);
		assertEquals(50.0005, well.getLatitude(), 1e-9);
		assertEquals(10.0005, well.getLongitude(), 1e-9);
		GISRegion park = children(map, GISRegion.class).get(0);
		// The polygon's five points end where they start, and the region keeps four. Its second
		// point (10, 50.01) reads back with latitude 50.01 in preciseX.
		assertEquals(4, park.getPointList().size());
		assertEquals(50.01, park.getPointList().get(1).preciseX(), 1e-9);
		// Undoing the compound command removes every element it created, leaving the shape file as
		// the map's only child.
		command.undo();
		assertEquals(List.of(shapes), map.getChildren());
	}

	@Test
	void linesAreSplitWhereOthersMeetThemAndJoinedThroughPointsOnlyTwoShare() throws Exception {
		ConvertToMarkupAction action = new ConvertToMarkupAction(new GISMap());
		// a line through (1, 0) where a second line starts, which a third continues
		List<EsriPolyline> lines = List.of(line(0, 0, 1, 0, 2, 0), line(1, 0, 1, 1), line(1, 1, 1, 2));
		@SuppressWarnings("unchecked")
		List<EsriPolyline> split = (List<EsriPolyline>) call(action, "splitAtSharedVertices", lines);
		// The first line is cut at (1, 0), where the second line starts, into (0,0)-(1,0) and
		// (1,0)-(2,0); with the two others unchanged that makes 4.
		assertEquals(4, split.size());
		@SuppressWarnings("unchecked")
		Map<Object, List<EsriPolyline>> joined = (Map<Object, List<EsriPolyline>>) call(action, "joinPolylines",
				call(action, "buildEndpointIndex", split));
		// A set, so a line listed in more than one of the map's lists counts once.
		Set<EsriPolyline> result = new HashSet<>();
		joined.values().forEach(result::addAll);
		// the first line's two halves stay apart at the three-way point; the other two become one
		assertEquals(List.of(2, 2, 3), result.stream().map(l -> l.getLatLonArray().length / 2).sorted().collect(Collectors.toList()));
	}

	/**
	 * Coordinates are given in thousandths of a degree, so (1, 0) means 0.001°, and they are
	 * turned into radians before the polyline is made from them.
	 */
	private static EsriPolyline line(double... latLon) {
		double[] radians = new double[latLon.length];
		for (int i = 0; i < latLon.length; i++) {
			radians[i] = Math.toRadians(latLon[i] / 1000);
		}
		return new EsriPolyline(radians, 1, 0);
	}

	/**
	 * Takes the first declared method of the target's own class with the given name and argument
	 * count. Parameter types are not compared, so overloads of equal arity are not told apart, and
	 * inherited methods are not found.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static <T> List<T> children(GISMap map, Class<T> kind) {
		return map.getChildren().stream().filter(kind::isInstance).map(kind::cast).collect(Collectors.toList());
	}

	/**
	 * A 20-byte point record: the type 1, then x and y as little-endian doubles.
	 */
	private static byte[] point(double x, double y) {
		return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putDouble(x).putDouble(y).array();
	}

	/** a one-part polyline (3) or polygon (5) record: type, bounding box, parts and points */
	private static byte[] poly(int type, double... xy) {
		// The 48 fixed bytes hold the type, four bounding-box doubles, the part count, the point
		// count and the one part's start index. For example, three points (six values) give 48 +
		// 48 = 96 bytes. The box stays at zeros.
		ByteBuffer b = ByteBuffer.allocate(48 + 8 * xy.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(type).putDouble(0).putDouble(0).putDouble(0).putDouble(0).putInt(1).putInt(xy.length / 2).putInt(0);
		for (double v : xy) {
			b.putDouble(v);
		}
		return b.array();
	}

	private static byte[] shapeFile(byte[]... records) {
		// The length counts the 100-byte header plus 8 header bytes per record. For the first
		// test's four records that is 100 + 104 + 88 + 28 + 136 = 456.
		int length = 100;
		for (byte[] r : records) {
			length += 8 + r.length;
		}
		ByteBuffer b = ByteBuffer.allocate(length);
		// Lengths are written as half the byte count, so 456 becomes 228. The header fields are
		// big-endian except the one at offset 28.
		b.order(ByteOrder.BIG_ENDIAN).putInt(0, 9994).putInt(24, length / 2);
		b.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000);
		b.position(100);
		int number = 1;
		for (byte[] r : records) {
			b.order(ByteOrder.BIG_ENDIAN).putInt(number++).putInt(r.length / 2);
			b.put(r);
		}
		return b.array();
	}

	/** a dBase table of one 20-character column NAME */
	private static byte[] dbf(String... names) {
		// The header takes 65 bytes: 32 for the table header, 32 for the single field descriptor
		// and 1 more byte. Each row is 21 bytes, a leading space and the name padded to 20, so
		// four names give 65 + 84 = 149.
		int width = 20;
		ByteBuffer b = ByteBuffer.allocate(65 + names.length * (width + 1)).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 3).put(new byte[3]).putInt(names.length).putShort((short) 65).putShort((short) (width + 1)).put(new byte[20]);
		b.put("NAME".getBytes(StandardCharsets.US_ASCII)).put(new byte[7]).put((byte) 'C').put(new byte[4]).put((byte) width).put(new byte[15]);
		b.put((byte) 0x0D);
		for (String name : names) {
			b.put((byte) ' ').put(String.format("%-20s", name).getBytes(StandardCharsets.US_ASCII));
		}
		return b.array();
	}
}
