/*
 * Checks that a switch's radius can be set and read back once its three tracks are attached
 * through setSwitch, before anything starts the switch.
 */
package com.miremex.engine.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class RailwaySwitchTest {

	@Test
	void radiusCanBeSetOnceTheTracksAreGivenBeforeTheSwitchStarts() {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		// The three tracks meet at the origin: main comes in from the left, straight continues
		// along x, and side branches up to (50, 20).
		RailwayTrack main = track(agent, -50, 0, 0, 0);
		RailwayTrack straight = track(agent, 0, 0, 50, 0);
		RailwayTrack side = track(agent, 0, 0, 50, 20);
		RailwaySwitch sw = new RailwaySwitch(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true);
		sw.setSwitch(main, straight, side);
		sw.setRadius(5);
		assertEquals(5, sw.getRadius());
	}

	private static RailwayTrack track(Agent agent, double x1, double y1, double x2, double y2) {
		return new RailwayTrack(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, PathDrawingType.PATH_LINE, Color.GRAY, 1,
				new MarkupSegmentLine(x1, y1, 0, x2, y2, 0));
	}
}
