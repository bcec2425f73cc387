/*
 * Converts DXF drawings written to a temporary file into level markup, walls or roads, and checks
 * the result and its undo. Each test writes its file in DXF group codes: 0 starts an entity, 8
 * names its layer, 10 and 20 give x and y, 11 and 21 give a line's end, 90 gives a polyline's
 * vertex count, and 70 its flags, where 1 means closed. drawing places the file on a level as a
 * CAD drawing with one shown and one hidden layer. convert builds the action's command through
 * reflection and executes it, returning it for undo.
 */
package com.miremex.actions.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.ui.DataSourceInfo;
import com.miremex.ui.ElementType;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvertCADFileToMarkupTest {

	@Test
	void theFiguresOfAVisibleLayerBecomeWallsOnTheDrawingsLevel(@TempDir java.nio.file.Path dir) throws Exception {
		java.nio.file.Path file = dir.resolve("plan.dxf");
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
		CADDrawing drawing = drawing(level, file);
		// Only the shown layer is read, so the line on the hidden layer makes no wall.
		CompoundCommand command = convert(drawing, new WallMarkupCreator());

		List<Wall> walls = level.getChildren().stream().filter(Wall.class::isInstance).map(Wall.class::cast).collect(Collectors.toList());
		// The two joined lines make one open wall and the rectangle a closed one.
		assertEquals(2, walls.size());
		// named before any is added: the second takes the next number
		assertEquals(Set.of("wall", "wall1"), walls.stream().map(Wall::getName).collect(Collectors.toSet()));
		Wall line = walls.stream().filter(w -> !w.isClosed()).findFirst().get();
		// the line at the drawing's bottom edge (y turned down) from x 100 to 300, walked from
		// either end: three vertices, each three times, relative to the wall's location
		assertEquals(130, line.getY(), 1e-9);
		OMPointList<?> points = line.getPointList();
		assertEquals(9, points.size());
		OMPoint middle = points.get(3);
		OMPoint end = points.get(points.size() - 1);
		// The middle vertex at x 50 maps to 100 + 50 × 2 = 200; its first copy is at index 3.
		assertEquals(200, line.getX() + middle.preciseX(), 1e-9);
		// Whichever end the wall starts at, 100 with +200 or 300 with -200, both sums give 400 and
		// the end's offset is 200.
		assertEquals(400, 2 * line.getX() + end.preciseX(), 1e-9);
		assertEquals(200, Math.abs(end.preciseX()), 1e-9);
		assertEquals(0, end.preciseY(), 1e-9);
		Wall room = walls.stream().filter(Wall::isClosed).findFirst().get();
		// The rectangle's vertex (0, 0) maps to (100, 130); (50, 0) lies 100 to its right at index
		// 3, and (50, 40) lies 80 up at index 6, with y growing downward.
		assertEquals(100, room.getX(), 1e-9);
		assertEquals(130, room.getY(), 1e-9);
		assertEquals(100, room.getPointList().get(3).preciseX(), 1e-9);
		assertEquals(-80, room.getPointList().get(6).preciseY(), 1e-9);

		// Undo removes both walls but keeps the drawing.
		command.undo();
		assertFalse(level.getChildren().stream().anyMatch(Wall.class::isInstance));
		assertTrue(level.getChildren().contains(drawing));
	}

	@Test
	void theWizardsCreatorTakesEveryFigureOfTheChosenLayersAndHidesThem(@TempDir java.nio.file.Path dir) throws Exception {
		java.nio.file.Path file = dir.resolve("plan.dxf");
		Files.writeString(file, String.join("\n",
				"0", "SECTION", "2", "ENTITIES",
				// a U of three lines and a closed triangle
				"0", "LINE", "8", "walls", "10", "0", "20", "40", "11", "0", "21", "0",
				"0", "LINE", "8", "walls", "10", "0", "20", "0", "11", "40", "21", "0",
				"0", "LINE", "8", "walls", "10", "40", "20", "0", "11", "40", "21", "40",
				"0", "LWPOLYLINE", "8", "walls", "90", "3", "70", "1", "10", "60", "20", "0", "10", "100", "20", "0", "10", "100", "20", "40",
				"0", "LINE", "8", "hidden", "10", "0", "20", "0", "11", "0", "21", "40",
				"0", "ENDSEC", "0", "EOF", ""));
		Level level = new Level();
		CADDrawing drawing = drawing(level, file);
		// the chosen layer is converted whether shown or not
		CADData chosen = new CADData(drawing, List.of("walls"), true);
		CompoundCommand command = convert(drawing, new MarkupCreator(chosen, ElementType.LINE, DataSourceInfo.WALL));

		List<Wall> walls = level.getChildren().stream().filter(Wall.class::isInstance).map(Wall.class::cast).collect(Collectors.toList());
		// The three lines join end to end into one open wall, and the triangle makes a closed one.
		assertEquals(2, walls.size());
		assertEquals(1, walls.stream().filter(Wall::isClosed).count());
		// Converting hides the chosen layer; the other layer stays hidden.
		assertEquals(List.of(false, false), drawing.getLayers().stream().map(CADDrawing.CADLayer::isVisible).collect(Collectors.toList()));
		command.undo();
		assertFalse(level.getChildren().stream().anyMatch(Wall.class::isInstance));
		// Undo shows the walls layer again.
		assertEquals(List.of(true, false), drawing.getLayers().stream().map(CADDrawing.CADLayer::isVisible).collect(Collectors.toList()));
	}

	@Test
	void roadsMeetingAtAPointAreNotConnectedToThemselves(@TempDir java.nio.file.Path dir) throws Exception {
		java.nio.file.Path file = dir.resolve("plan.dxf");
		Files.writeString(file, String.join("\n",
				"0", "SECTION", "2", "ENTITIES",
				// three lines meeting at one point stay three roads
				"0", "LINE", "8", "walls", "10", "0", "20", "0", "11", "50", "21", "20",
				"0", "LINE", "8", "walls", "10", "100", "20", "0", "11", "50", "21", "20",
				"0", "LINE", "8", "walls", "10", "50", "20", "40", "11", "50", "21", "20",
				"0", "ENDSEC", "0", "EOF", ""));
		Level level = new Level();
		convert(drawing(level, file), new RoadMarkupCreator());

		List<Road> roads = level.getChildren().stream().filter(Road.class::isInstance).map(Road.class::cast).collect(Collectors.toList());
		// Three lines that share only the point (50, 20) are not joined, so each stays its own
		// road.
		assertEquals(3, roads.size());
		for (Road road : roads) {
			// Neither end of a road refers to the road itself.
			assertNotSame(road, road.getSource());
			assertNotSame(road, road.getTarget());
		}
	}

	/** a drawing of the file's bounds (100 x 40) shown at (100, 50), 200 x 100 (scale 2), on the level */
	private static CADDrawing drawing(Level level, java.nio.file.Path file) {
		CADDrawing drawing = new CADDrawing();
		drawing.setResourceReference(new ResourceReference(null, file.toString()));
		drawing.getLayers().add(new CADDrawing.CADLayer("walls", true, null));
		drawing.getLayers().add(new CADDrawing.CADLayer("hidden", false, null));
		drawing.setX(100);
		drawing.setY(50);
		// Width 200 over the file's width of 100 gives scale 2, and the tests' wall coordinates
		// follow that scale.
		drawing.setWidth(200);
		drawing.setHeight(100);
		level.addModelElement(drawing);
		return drawing;
	}

	/** the command the action runs (run() itself shows a wait cursor on the editor's shell) */
	private static CompoundCommand convert(CADDrawing drawing, IMarkupCreator creator) throws Exception {
		ConvertCADFileToMarkupAction action = new ConvertCADFileToMarkupAction(drawing, creator);
		Method create = ConvertCADFileToMarkupAction.class.getDeclaredMethod("createConvertCommand");
		create.setAccessible(true);
		CompoundCommand command = (CompoundCommand) create.invoke(action);
		// Executed here so the tests can check the result and then undo it.
		command.execute();
		return command;
	}
}
