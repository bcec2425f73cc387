/*
 * Checks that a path whose end nodes sit at z 0 reports its start point and end position at the
 * height of the network it belongs to.
 */
package com.miremex.engine.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class PathTest {

	@Test
	void endsOfAPathInARaisedNetworkAreAtTheNetworkHeight() {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		PointNode a = new PointNode(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 0, 0, 0);
		PointNode b = new PointNode(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 40, 0, 0);
		Path ab = new Path(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, true, PathDrawingType.PATH_LINE, Color.GRAY, 1, a, b,
				new MarkupSegmentLine(0, 0, 0, 40, 0, 0));
		// The network is built at height 5, and the nodes and the path are passed to it as its
		// elements; 5 is the z both path ends must report.
		new Network(agent, "network", ShapeDrawMode.SHAPE_DRAW_2D3D, 5, true, false, a, b, ab);

		assertEquals(5, ab.getStartPoint().z, 1e-9);
		assertEquals(5, ab.getEndPosition().z, 1e-9);
	}
}
