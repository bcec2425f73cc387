/*
 * Writes a two-record shapefile into a temporary folder, exports it to an SVG file in a subfolder
 * that does not exist yet, and checks both output lines. record builds one record's content, and
 * shapeFile wraps the records in the 100-byte file header with big-endian record headers.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShapeFileSvgExporterTest {

	@Test
	void aPolygonWithAHoleAndARoadBecomeSvgElements(@TempDir Path dir) throws Exception {
		Path shp = dir.resolve("district.shp");
		// The first record is shape type 5, a polygon, with an outer ring of 5 points and a hole
		// of 5 points; the second is type 3, a polyline, of 3 points.
		Files.write(shp, shapeFile(
				record(5, new double[] { 0, 0, 0, 10, 10, 10, 10, 0, 0, 0 }, new double[] { 2, 2, 4, 2, 4, 4, 2, 4, 2, 2 }),
				record(3, new double[] { 0, 0, 5, 5, 9, 5 })));
		Path svg = dir.resolve("out").resolve("district.svg");

		ShapeFileSvgExporter.exportShapeToSvg(shp.toFile(), svg.toFile());

		List<String> lines = Files.readAllLines(svg);
		assertEquals(2, lines.size(), lines.toString());
		// two rings one after the other: a path that doesn't draw from the end of one to the other
		assertTrue(lines.get(0).startsWith("\t<path lonlatpoints=\"0,0 0,10 10,10 10,0 0,0 2,2 4,2 4,4 2,4 2,2 0,0 \""), lines.get(0));
		// Indices count from 0 over the listed points: 4 is the outer ring's closing 0,0 and 9 is
		// the hole's closing 2,2, so the segments leaving them are not drawn.
		assertTrue(lines.get(0).contains("dontdraw=\"4 9 \""), lines.get(0));
		assertEquals("\t<polyline lonlatpoints=\"0,0 5,5 9,5 \" ></polyline>", lines.get(1));
	}

	/** a shape record's content: type, bounding box, parts and points (little endian) */
	private static byte[] record(int type, double[]... parts) {
		int points = 0;
		for (double[] part : parts) {
			points += part.length / 2;
		}
		// The fixed size is 4 for the type, 32 for the box, and 4 each for the part and point
		// counts, 44 in all; the polygon takes 44 + 2 parts × 4 + 10 points × 16 = 212 bytes.
		ByteBuffer b = ByteBuffer.allocate(44 + 4 * parts.length + 16 * points).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(type);
		for (int i = 0; i < 4; i++) {
			b.putDouble(0);
		}
		b.putInt(parts.length).putInt(points);
		int start = 0;
		for (double[] part : parts) {
			// Each part's start is the index of its first point in the whole record, so the
			// polygon's parts start at 0 and 5.
			b.putInt(start);
			start += part.length / 2;
		}
		for (double[] part : parts) {
			for (double v : part) {
				b.putDouble(v);
			}
		}
		return b.array();
	}

	private static byte[] shapeFile(byte[]... records) {
		int length = 100;
		for (byte[] r : records) {
			// Each record is preceded by an 8-byte header, on top of the 100-byte file header.
			length += 8 + r.length;
		}
		ByteBuffer b = ByteBuffer.allocate(length);
		// The file code and the file length, counted in 16-bit words, are big endian; the version,
		// 1000, and the shape type, 5, are little endian.
		b.order(ByteOrder.BIG_ENDIAN).putInt(0, 9994).putInt(24, length / 2);
		b.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, 5);
		b.position(100);
		int number = 1;
		for (byte[] r : records) {
			// Record numbers count from 1; the content length is in 16-bit words, for example 212
			// / 2 = 106.
			b.order(ByteOrder.BIG_ENDIAN).putInt(number++).putInt(r.length / 2);
			b.put(r);
		}
		return b.array();
	}
}
