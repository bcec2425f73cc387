package com.miremex.actions.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.references.ResourceReference;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvertCADFileToMarkupTest {

	@Test
	void theFiguresOfAVisibleLayerBecomeWallsOnTheDrawingsLevel(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("plan.dxf");
		Files.writeString(file, String.join("\n",
				"0", "SECTION", "2", "ENTITIES",
				// two lines meeting end to end (the second drawn backwards) make one wall
				"0", "LINE", "8", "walls", "10", "0", "20", "0", "11", "50", "21", "0",
				"0", "LINE", "8", "walls", "10", "100", "20", "0", "11", "50", "21", "0",
				"0", "LWPOLYLINE", "8", "walls", "90", "4", "70", "1",
				"10", "0", "20", "0", "10", "50", "20", "0", "10", "50", "20", "40", "10", "0", "20", "40",
				"0", "LINE", "8", "hidden", "10", "0", "20", "0", "11", "0", "21", "40",
				"0", "ENDSEC", "0", "EOF", ""));
		Level level = new Level();
		CADDrawing drawing = new CADDrawing();
		drawing.setResourceReference(new ResourceReference(null, file.toString()));
		drawing.getLayers().add(new CADDrawing.CADLayer("walls", true, null));
		drawing.getLayers().add(new CADDrawing.CADLayer("hidden", false, null));
		// the drawing's bounds (100 x 40 in the file) shown at (100, 50), 200 x 100: scale 2
		drawing.setX(100);
		drawing.setY(50);
		drawing.setWidth(200);
		drawing.setHeight(100);
		level.addModelElement(drawing);

		ConvertCADFileToMarkupAction action = new ConvertCADFileToMarkupAction(drawing, new WallMarkupCreator());
		Method create = ConvertCADFileToMarkupAction.class.getDeclaredMethod("createConvertCommand");
		create.setAccessible(true);
		CompoundCommand command = (CompoundCommand) create.invoke(action);
		command.execute();

		List<Wall> walls = level.getChildren().stream().filter(Wall.class::isInstance).map(Wall.class::cast).collect(Collectors.toList());
		assertEquals(2, walls.size());
		Wall line = walls.stream().filter(w -> !w.isClosed()).findFirst().get();
		// the line at the drawing's bottom edge (y turned down) from x 100 to 300, walked from
		// either end: three vertices, each three times, relative to the wall's location
		assertEquals(130, line.getY(), 1e-9);
		OMPointList<?> points = line.getPointList();
		assertEquals(9, points.size());
		OMPoint middle = points.get(3);
		OMPoint end = points.get(points.size() - 1);
		assertEquals(200, line.getX() + middle.preciseX(), 1e-9);
		assertEquals(400, 2 * line.getX() + end.preciseX(), 1e-9);
		assertEquals(200, Math.abs(end.preciseX()), 1e-9);
		assertEquals(0, end.preciseY(), 1e-9);
		Wall room = walls.stream().filter(Wall::isClosed).findFirst().get();
		assertEquals(100, room.getX(), 1e-9);
		assertEquals(130, room.getY(), 1e-9);
		assertEquals(100, room.getPointList().get(3).preciseX(), 1e-9);
		assertEquals(-80, room.getPointList().get(6).preciseY(), 1e-9);

		command.undo();
		assertFalse(level.getChildren().stream().anyMatch(Wall.class::isInstance));
		assertTrue(level.getChildren().contains(drawing));
	}
}
