/*
 * Checks the SVG commands that shapes emit. A shape's first pass gives a create, C#id{...}, with
 * all its attributes. Later passes give an update, U#id{...}, with only the changed attributes.
 * Once the shape is removed from its group, the next pass gives a delete, D#id{}. Each test
 * collects commands into a list passed to updateSVGProperties and compares their toString forms,
 * which carry the shape's SVG id. Further cases cover groups built from persistent shape indices,
 * curve, line and arc paths, an embedded agent's presentation, clones, and placement after an
 * icon.
 */
package com.miremex.engine.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.gui.SVGCommand;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The browser gets a shape once with all its attributes, then only what changed. */
class ShapeSVGCommandsTest {

	@Test
	void createsThenUpdatesOnlyChangedAttributesThenDeletesWhenRemoved() {
		ShapeRectangle box = new ShapeRectangle(true, 30, 40, 0, Color.black, Color.red, 50, 20, 1, LineStyle.LINE_STYLE_SOLID);
		ShapeGroup group = new ShapeGroup(new Agent(new Engine(), null, null), true, 0, 0, 0, box);

		List<SVGCommand> commands = new ArrayList<>();
		group.updateSVGProperties(commands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null);
		// The group's own create comes first, then the box's, which names the group as its parent.
		assertEquals(2, commands.size());
		assertTrue(commands.get(1).toString().startsWith("C#" + box.getSVGId() + "{type=ShapeRectangle, parent=" + group.getSVGId()), commands.get(1).toString());

		commands.clear();
		// Moving the box changes only x, so the next pass sends just x=35.
		box.setX(35);
		group.updateSVGProperties(commands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null);
		assertEquals(1, commands.size());
		assertEquals("U#" + box.getSVGId() + "{x=35}", commands.get(0).toString());

		assertSame(box, group.findSVGElement(box.getSVGId()));
		long id = box.getSVGId();
		// After removal, the next pass deletes the old id and the box's id goes back to zero.
		group.remove(box);
		commands.clear();
		group.updateSVGProperties(commands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null);
		assertEquals(1, commands.size());
		assertEquals("D#" + id + "{}", commands.get(0).toString());
		assertEquals(0, box.getSVGId());
	}

	@Test
	void aShapeIndexIsSentAsThePresentablesPersistentShape() {
		ShapeRectangle box = new ShapeRectangle(true, 30, 40, 0, Color.black, Color.red, 50, 20, 1, LineStyle.LINE_STYLE_SOLID);
		Agent agent = new Agent(new Engine(), null, null) {
			@Override
			public Object getPersistentShape(int i) {
				// Index 5 resolves to the box and 6 to null. Since only two commands follow, the
				// group and the box, the null index adds nothing.
				return i == 5 ? box : null;
			}
		};
		// The trailing 5 and 6 are indices into the agent's persistent shapes, not shapes
		// themselves.
		ShapeGroup group = new ShapeGroup(agent, true, 0, 0, 0, 5, 6);

		List<SVGCommand> commands = new ArrayList<>();
		group.updateSVGProperties(commands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null);
		assertEquals(2, commands.size());
		assertTrue(commands.get(1).toString().startsWith("C#" + box.getSVGId() + "{type=ShapeRectangle"), commands.get(1).toString());
		assertSame(box, group.findSVGElement(box.getSVGId()));
	}

	@Test
	void aCurveIsCreatedWithItsBezierPath() {
		// automatic control points: each a third of the chord between the anchor's neighbours
		ShapeCurve curve = new ShapeCurve(true, 10, 20, Color.black, null, 3,
				new double[] { 0, 3, 6 }, new double[] { 0, 0, 3 }, false, 1, LineStyle.LINE_STYLE_SOLID);
		List<SVGCommand> commands = new ArrayList<>();
		curve.updateSVGProperties(commands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null);
		assertEquals(1, commands.size());
		// The anchors are 0,0, 3,0 and 6,3. The middle anchor's control points sit a third of the
		// chord from 0,0 to 6,3, that is 2,1, either side of 3,0, giving 1,-1 and 5,1. Each end
		// anchor uses itself as its outer control point.
		assertTrue(commands.get(0).toString().contains("type=ShapeCurve, d=M0 0 C 0 0, 1 -1, 3 0C 5 1, 6 3, 6 3, visible=true, x=10, y=20"),
				commands.get(0).toString());
	}

	@Test
	void aLineIsCreatedWithItsEndColourAndWidthAndSendsANewEnd() {
		ShapeLine line = new ShapeLine(true, 10, 20, Color.blue, 30, -5, 2, LineStyle.LINE_STYLE_SOLID);
		List<SVGCommand> commands = new ArrayList<>();
		line.updateSVGProperties(commands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null);
		assertTrue(commands.get(0).toString().contains("type=ShapeLine, visible=true, x=10, y=20, rotation=0, scale-x=1, scale-y=1, dx=30, dy=-5, dz=0, line-color=rgb(0,0,255), line-width=2}"),
				commands.get(0).toString());

		commands.clear();
		// setEndX takes an absolute x, so with the line's x at 10 the sent dx is 50 - 10 = 40.
		line.setEndX(50);
		line.updateSVGProperties(commands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null);
		assertEquals("U#" + line.getSVGId() + "{dx=40}", commands.get(0).toString());
	}

	@Test
	void anArcIsCreatedWithItsFillAndStrokePaths() {
		ShapeArc quarter = new ShapeArc(true, 0, 0, 0, Color.red, Color.black, 10, 10, 0, Math.PI / 2, 1, LineStyle.LINE_STYLE_SOLID);
		List<SVGCommand> commands = new ArrayList<>();
		quarter.updateSVGProperties(commands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null);
		String create = commands.get(0).toString();
		// A quarter turn from angle 0 to pi/2 at radius 10. The fill is a wedge closed through the
		// centre; the stroke is only the arc from 10,0 to 0,10.
		assertTrue(create.contains("data-fill=M0 0 L 10 0 A 10 10 0 0 1 0 10 Z, data-stroke=M10 0 A 10 10 0 0 1 0 10 ,"), create);

		// a full turn ends where it starts, which draws nothing: it goes as two halves through the opposite point
		ShapeArc circle = new ShapeArc(true, 0, 0, 0, Color.red, Color.black, 10, 10, 0, 2 * Math.PI, 1, LineStyle.LINE_STYLE_SOLID);
		commands.clear();
		circle.updateSVGProperties(commands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null);
		create = commands.get(0).toString();
		// The first half runs from 10,0 to -10,0 and the second back again, both with the
		// large-arc flag set to 1.
		assertTrue(create.contains("data-stroke=M10 0 A 10 10 0 1 1 -10 0 A 10 10 0 1 1 10 0 ,"), create);
	}

	@Test
	void anEmbeddedAgentsPresentationGoesInsideItsShapeAtTheAgentsPlace() {
		Engine engine = new Engine();
		Agent owner = new Agent(engine, null, null) { // an environment with its presentation, where the agent stands
			final ShapeTopLevelPresentationGroup presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[0]);

			@Override
			public ShapeTopLevelPresentationGroup getPresentationShape() {
				return presentation;
			}
		};
		ShapeRectangle body = new ShapeRectangle(true, 0, 0, 0, Color.black, Color.red, 5, 5, 1, LineStyle.LINE_STYLE_SOLID);
		Agent inner = new Agent(engine, owner, null) {
			final ShapeTopLevelPresentationGroup presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, body);

			@Override
			public ShapeTopLevelPresentationGroup getPresentationShape() {
				return presentation;
			}
		};
		ShapeEmbeddedObjectPresentation shape = new ShapeEmbeddedObjectPresentation(owner, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 100, 50, 0, 0, true, false, inner);
		// setupSpace and setEnvironment put inner in the owner's space, so jumpTo(10, 0, 0) sets
		// its position there.
		owner.setupSpace(500, 500);
		inner.setEnvironment(owner);
		inner.jumpTo(10, 0, 0);
		shape.updateDynamicProperties(true);

		List<SVGCommand> commands = new ArrayList<>();
		shape.updateSVGProperties(commands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null);
		// Three creates: the embedded shape, the agent's top-level group and its body rectangle.
		assertEquals(3, commands.size(), commands.toString());
		// the shape's offset, then the agent's position in it
		assertTrue(commands.get(0).toString().contains("x=110, y=50"), commands.get(0).toString());
		assertTrue(commands.get(1).toString().startsWith("C#" + inner.getPresentationShape().getSVGId() + "{type=ShapeTopLevelPresentationGroup, parent=" + shape.getSVGId()),
				commands.get(1).toString());
		assertSame(body, shape.findSVGElement(body.getSVGId())); // a click on the agent's shape reaches it
	}

	@Test
	void aCopyOfAShapeAlreadySentIsCreatedAsAnElementOfItsOwn() {
		ShapeRectangle box = new ShapeRectangle(true, 30, 40, 0, Color.black, Color.red, 50, 20, 1, LineStyle.LINE_STYLE_SOLID);
		List<SVGCommand> commands = new ArrayList<>();
		box.updateSVGProperties(commands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null);

		// The clone has not been sent, so its first pass is a create under a new id, not an update
		// of the original's.
		ShapeRectangle copy = box.clone();
		commands.clear();
		copy.updateSVGProperties(commands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null);
		assertEquals(1, commands.size());
		assertTrue(commands.get(0).toString().startsWith("C#" + copy.getSVGId() + "{type=ShapeRectangle"), commands.get(0).toString());
		assertNotEquals(box.getSVGId(), copy.getSVGId());
	}

	@Test
	void theShapeAfterAnAgentsIconIsPlacedAfterTheIcon() {
		Engine engine = new Engine();
		Agent owner = new Agent(engine, null, null);
		Agent inner = new Agent(engine, owner, null);
		ShapeEmbeddedObjectIcon icon = new ShapeEmbeddedObjectIcon(owner, true, 0, 0, inner);
		ShapeRectangle box = new ShapeRectangle(true, 30, 40, 0, Color.black, Color.red, 50, 20, 1, LineStyle.LINE_STYLE_SOLID);
		ShapeGroup group = new ShapeGroup(owner, true, 0, 0, 0, icon, box);

		List<SVGCommand> commands = new ArrayList<>();
		group.updateSVGProperties(commands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null);
		// Three creates: the group, the icon, then the box, whose after= names the icon's id to
		// give its place among the group's children.
		assertEquals(3, commands.size(), commands.toString());
		assertTrue(commands.get(2).toString().startsWith("C#" + box.getSVGId() + "{type=ShapeRectangle, parent=" + group.getSVGId() + ", after=" + icon.getSVGId() + ","),
				commands.get(2).toString());
	}
}
