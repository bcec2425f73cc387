/*
 * Writes a two-record polygon shapefile and a matching dBase table into a temporary folder, loads
 * them through PresentationAreaShapeLayer properties, and checks the PoliticalAreaHandler it
 * gives. Lookups by name and by a point under a Mercator projection are both tested. The helper
 * methods lay out the file headers and records byte by byte.
 */
package com.miremex.engine.internal.presentation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.bbn.openmap.layer.shape.areas.PoliticalArea;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PoliticalAreaHandlerTest {

	@TempDir
	Path dir;

	@Test
	void findsAreasOfAShapeLayerByNameAndByPoint() throws IOException {
		// two square countries: ALPHA at (0..1, 0..1), BETA at (5..6, 5..6) in degrees
		Path shp = dir.resolve("countries.shp");
		// Each ring repeats its first point at the end to close it, giving five points.
		Files.write(shp, shapeFile(new double[][] { { 0, 0, 0, 1, 1, 1, 1, 0, 0, 0 }, { 5, 5, 5, 6, 6, 6, 6, 5, 5, 5 } }));
		Path dbf = dir.resolve("countries.dbf");
		Files.write(dbf, dbfFile("NAME", "Alpha", "Beta"));

		Properties props = new Properties();
		props.setProperty("shapeFile", shp.toString());
		props.setProperty("dbfFile", dbf.toString());
		// Column 0, the only column, NAME, serves as both the name and the key.
		props.setProperty("nameIndex", "0");
		props.setProperty("keyIndex", "0");
		PresentationAreaShapeLayer layer = new PresentationAreaShapeLayer();
		layer.setProperties(null, props);
		PoliticalAreaHandler areas = layer.getPresentationAreas();

		// The stored name is "Beta" padded with spaces to 10 characters, yet the lower-case lookup
		// still finds it.
		PoliticalArea beta = areas.findPoliticalArea("beta");
		assertNotNull(beta);
		assertNull(areas.findPoliticalArea("gamma"));
		assertEquals(2, areas.getAllPoliticalAreas().size());

		Mercator projection = new Mercator(new LatLonPoint.Double(5.5, 5.5), 1e7f, 400, 400);
		assertArrayEquals(new PoliticalArea[] { beta }, areas.getPoliticalAreasAt(5.5, 5.5, projection));
		// (3, 3) lies in the gap between the two squares, so no area is found.
		assertArrayEquals(new PoliticalArea[0], areas.getPoliticalAreasAt(3, 3, projection));
	}

	/** A polygon shapefile; each ring is given as x (longitude), y (latitude) pairs. */
	private static byte[] shapeFile(double[][] rings) {
		// 4096 bytes hold the records used here: two records of 8 + 128 bytes each.
		ByteBuffer body = ByteBuffer.allocate(4096);
		int record = 0;
		for (double[] ring : rings) {
			int n = ring.length / 2;
			// The content is the shape type (4), bounding box (32), part count (4) and point count
			// (4), which make 44, plus one part index (4) and 16 bytes per point; for 5 points
			// that is 128 bytes.
			int contentLength = 44 + 4 + 16 * n;
			// The record header is big-endian: a record number counted from 1, then the content
			// length in 16-bit words, 64 for 128 bytes.
			body.order(ByteOrder.BIG_ENDIAN).putInt(++record).putInt(contentLength / 2);
			// The record content is little-endian, and 5 is the polygon shape type.
			body.order(ByteOrder.LITTLE_ENDIAN).putInt(5);
			double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
			for (int i = 0; i < n; i++) {
				minX = Math.min(minX, ring[2 * i]);
				maxX = Math.max(maxX, ring[2 * i]);
				minY = Math.min(minY, ring[2 * i + 1]);
				maxY = Math.max(maxY, ring[2 * i + 1]);
			}
			// One part, n points, and that part starts at point index 0.
			body.putDouble(minX).putDouble(minY).putDouble(maxX).putDouble(maxY).putInt(1).putInt(n).putInt(0);
			for (double v : ring) {
				body.putDouble(v);
			}
		}
		int length = body.position();
		ByteBuffer file = ByteBuffer.allocate(100 + length);
		// The file code 9994 is big-endian, bytes 4 to 23 stay zero, and the file length in 16-bit
		// words goes at byte 24.
		file.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
		file.putInt((100 + length) / 2);
		// Version 1000 and shape type 5 are little-endian; the header's bounding box is left zero,
		// and records begin at byte 100.
		file.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5);
		file.position(100);
		file.put(body.array(), 0, length);
		return file.array();
	}

	/** A dBase table with one character column of width 10. */
	private static byte[] dbfFile(String column, String... rows) {
		// The header is 32 bytes, one 32-byte field descriptor and one terminator byte; each
		// record is a deletion flag plus 10 characters.
		int headerLength = 32 + 32 + 1, recordLength = 1 + 10;
		// The extra byte holds the end-of-file marker 0x1A.
		ByteBuffer b = ByteBuffer.allocate(headerLength + rows.length * recordLength + 1).order(ByteOrder.LITTLE_ENDIAN);
		// Version byte 3, three zero update-date bytes, then the record count, header length and
		// record length, all little-endian.
		b.put((byte) 3).put(new byte[3]).putInt(rows.length).putShort((short) headerLength).putShort((short) recordLength);
		b.position(32);
		// Within the descriptor, the field name starts at offset 0, the type 'C' at offset 11, and
		// the length 10 at offset 16.
		b.put(column.getBytes(StandardCharsets.US_ASCII)).position(32 + 11);
		b.put((byte) 'C').position(32 + 16);
		b.put((byte) 10).position(64);
		// 0x0D ends the field descriptors.
		b.put((byte) 0x0D);
		for (String row : rows) {
			// A leading space marks a record as not deleted; the value is left-justified and
			// padded to 10 characters.
			b.put((byte) ' ').put(String.format("%-10s", row).getBytes(StandardCharsets.US_ASCII));
		}
		b.put((byte) 0x1A);
		return b.array();
	}
}
