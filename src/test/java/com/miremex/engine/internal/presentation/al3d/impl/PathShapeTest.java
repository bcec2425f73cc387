package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.internal.sync.ConveyorChange;
import com.miremex.engine.internal.sync.PathChange;
import com.miremex.engine.markup.CircularCurve;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PathDrawingType;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * An L-shaped path 4 wide, 20 along x and then 30 along y (y is -y in 3D): the renderer gets half
 * its width, as the engine's drawing command holds it, and builds a band that far to each side.
 */
class PathShapeTest {

	/** Checks the band's vertices against the centre line and its height; gives the lowest x and y and the widest reach. */
	private static double[] band(TriangleStripShape buffer, float height) {
		double[] e = { Double.MAX_VALUE, Double.MAX_VALUE, 0 };
		for (int i = 0; i < buffer.vertices.length; i += 3) {
			float x = buffer.vertices[i], y = buffer.vertices[i + 1], z = buffer.vertices[i + 2];
			double fromLine = Math.min(Math.hypot(x - Math.max(0, Math.min(20, x)), y), Math.hypot(x - 20, y - Math.max(-30, Math.min(0, y))));
			assertTrue(fromLine <= 2 + 1e-4, "vertex " + x + ", " + y);
			assertTrue(z == 0 || z == height, "z " + z);
			e[0] = Math.min(e[0], x);
			e[1] = Math.min(e[1], y);
			e[2] = Math.max(e[2], fromLine);
		}
		return e;
	}

	@Test
	void aPathAndAConveyorBeltAreBandsAlongTheirCurves() throws Exception {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		Path model = new Path(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, false, PathDrawingType.PATH_LINE, Color.GRAY, 4, null, null,
				new MarkupSegmentLine(0, 0, 0, 20, 0, 0), new MarkupSegmentLine(20, 0, 0, 20, 30, 0));
		Field f = Path.class.getDeclaredField("curve");
		f.setAccessible(true);
		CircularCurve curve = (CircularCurve) f.get(model);

		PathShape path = new PathShape();
		path.update(new PathChange(model, curve, 2, 1, true, PathDrawingType.PATH_LINE, Color.GRAY), null);
		double[] e = band(path.extraBuffers.get(0), 1);
		assertEquals(0, e[0], 1e-4);
		assertEquals(-30, e[1], 1e-4);
		assertEquals(2, e[2], 1e-4);

		// a conveyor belt is a flat band
		ConveyorBeltShape belt = new ConveyorBeltShape();
		belt.update(new ConveyorChange(model, curve, 2, 0, true, Color.GRAY), null);
		assertEquals(2, band(belt.extraBuffers.get(0), 0)[2], 1e-4);
	}
}
