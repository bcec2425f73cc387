package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.List;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.internal.y.PipeGroupState;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Pipe;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * An L-shaped pipe of diameter 2, 20 along x and then 30 along y (y is -y in 3D): its wall is a tube
 * of radius 1 around the centre line from end to end, whose corner is rounded by a quarter circle of radius 4 (the
 * trim is the smaller of half a leg and two diameters); the rings sit just outside the wall and the
 * fluid sections just inside it.
 */
class PipeMeshTest {

	/** Distance of p from the centre line: (0,0)-(16,0), the arc about (16,-4) to (20,-4), (20,-4)-(20,-30). */
	private static double fromCentreLine(double x, double y, double z) {
		double d1 = Math.hypot(Math.hypot(x - Math.max(0, Math.min(16, x)), y), z);
		double d3 = Math.hypot(Math.hypot(x - 20, y - Math.max(-30, Math.min(-4, y))), z);
		double dArc = x >= 16 && y >= -4 ? Math.hypot(Math.hypot(x - 16, y + 4) - 4, z) : Double.MAX_VALUE;
		return Math.min(d1, Math.min(d3, dArc));
	}

	private static void assertTube(TriangleStripShape buffer, double radius) {
		assertTrue(buffer.vertexOffset > 0);
		for (int i = 0; i < 4 * buffer.vertexOffset; i++) { // the offset counts strips of 4 vertices
			double x = buffer.vertices[3 * i], y = buffer.vertices[3 * i + 1], z = buffer.vertices[3 * i + 2];
			assertEquals(radius, fromCentreLine(x, y, z), 1e-3, "vertex " + new Point3d(x, y, z));
		}
	}

	@Test
	void aPipesWallRingsAndSectionsFollowItsRoundedCentreLine() {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		Pipe pipe = new Pipe(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, false, 2, Color.GRAY,
				new MarkupSegmentLine(0, 0, 0, 20, 0, 0), new MarkupSegmentLine(20, 0, 0, 20, 30, 0));
		PipeMesh mesh = new PipeMesh();
		mesh.buildPipe(new PipeGroupState(pipe, Color.GRAY, Color.DARK_GRAY, 0, List.of(30f, 10f),
				List.of(Color.RED, Color.BLUE), 40, true), null);

		assertTube(mesh.boundsBuffers, 1);
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
		for (int i = 0; i < 4 * mesh.boundsBuffers.vertexOffset; i++) {
			minX = Math.min(minX, mesh.boundsBuffers.vertices[3 * i]);
			minY = Math.min(minY, mesh.boundsBuffers.vertices[3 * i + 1]);
		}
		assertEquals(0, minX, 1e-4);
		assertEquals(-30, minY, 1e-4);
		assertTube(mesh.dataBuffers, 1.005);
		assertEquals(2, mesh.extraBuffers.size());
		assertTube(mesh.extraBuffers.get(0), 0.9);
		assertTube(mesh.extraBuffers.get(1), 0.9);
	}
}
