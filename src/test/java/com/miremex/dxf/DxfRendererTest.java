package com.miremex.dxf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DxfRendererTest {

	@Test
	void readsTheFiguresOfALayerForMarkup(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("plan.dxf");
		Files.writeString(file, String.join("\n",
				"0", "SECTION", "2", "HEADER", "0", "ENDSEC",
				"0", "SECTION", "2", "ENTITIES",
				"0", "LINE", "8", "walls", "10", "0", "20", "0", "11", "100", "21", "0",
				"0", "LWPOLYLINE", "8", "walls", "90", "4", "70", "1",
				"10", "0", "20", "0", "10", "50", "20", "0", "10", "50", "20", "40", "10", "0", "20", "40",
				"0", "POINT", "8", "marks", "10", "10", "20", "20",
				"0", "ENDSEC", "0", "EOF", ""));

		ConverterRendererImpl converter = (ConverterRendererImpl) RendererRegistry.getConverterRendererForFile(file.toString());
		assertTrue(converter.isValid());
		DrawLayer walls = converter.getElements("walls");
		assertEquals(2, walls.getGroups().size());
		DrawGroup line = walls.getGroups().get(0);
		assertEquals(DrawType.LINE, line.getItems().get(0).getType());
		assertEquals(100, line.getLength(), 1e-9);
		DrawGroup room = walls.getGroups().get(1);
		assertEquals(DrawType.POLYGON, room.getItems().get(0).getType());
		// a closed polyline ends where it starts; y is turned down
		assertEquals(room.getFirstPoint(), room.getLastPoint());
		assertEquals(-40, room.getItems().get(0).getValue().get(2).preciseY, 1e-9);

		Renderer renderer = RendererRegistry.getRendererForFile(file.toString());
		assertSame(renderer, new CADRendererRegistry().getRendererForFile(file.toString()));
		assertEquals(new Rectangle2D.Double(0, -40, 100, 40), renderer.getShapeBounds());
		assertEquals(3, renderer.getElementNumber(List.of("walls", "marks")));

		Files.writeString(dir.resolve("notes.dxf"), "not a drawing");
		assertFalse(RendererRegistry.getRendererForFile(dir.resolve("notes.dxf").toString()).isValid());
	}
}
