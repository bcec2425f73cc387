/*
 * Tests how a crane reports itself to the presentation once it stands on a level. A minimal crane
 * subclass stubs every abstract member with neutral answers. A helper flattens the collected
 * property names and values into "name=value" strings, so the assertions compare both which
 * properties are sent and their order.
 */
package com.miremex.engine.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A crane on a level: the level lists it, and a move sends only the properties of the axes that
 * changed, its height over the level's z.
 */
class CraneTest {

	/** The smallest crane: what Crane leaves abstract answers nothing. */
	static class Hoist extends Crane<Agent> {
		private static final long serialVersionUID = 1L;

		Hoist(Agent owner) {
			super(owner, ShapeDrawMode.SHAPE_DRAW_2D3D, true);
		}

		public Point getInitialHookPoint() { return getXYZ(); }
		public Point getInitialHookPoint(LengthUnits units) { return getXYZ(); }
		public void fail() {}
		public void repair() {}
		public void onFailed() {}
		public void onRepaired() {}
		public boolean isFailed() { return false; }
		public boolean isReady() { return true; }
		public double getUtilization() { return 0; }
		public void resetStats() {}
		public void onLoading(Agent agent) {}
		public void onUnloading(Agent agent) {}
		public Position getAbsoluteHookPosition() { return new Position(getXYZ()); }
		public double getCraneHeight() { return 0; }
		public double getCraneHeight(LengthUnits units) { return 0; }
		public double getStatisticsStartTime() { return 0; }
		public boolean contains(double x, double y) { return x == getX() && y == getY(); }
		public BoundingRectangle getBoundingRectangle() { return new BoundingRectangle(getX(), getY(), getX(), getY()); }
	}

	/**
	 * Pairs the parallel name and value lists by index, keeping the order in which
	 * collectPresentationProperties added them.
	 */
	private static List<String> sent(Crane<?> crane) {
		List<String> names = new ArrayList<>(), values = new ArrayList<>();
		crane.collectPresentationProperties(names, values);
		List<String> sent = new ArrayList<>();
		for (int i = 0; i < names.size(); i++) {
			sent.add(names.get(i) + "=" + values.get(i));
		}
		return sent;
	}

	@Test
	void aCraneOnALevelSendsTheAxesThatChanged() {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		Hoist lifted = new Hoist(agent), moved = new Hoist(agent);
		// The level stands at z 10, which is why the lifted crane's 3D z below reads 12 rather
		// than 2.
		Level level = new Level(agent, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 10, true, true, lifted, moved);
		assertEquals(List.of(lifted, moved), level.getCranes());

		lifted.setZ(2);
		// Only z changed, so a single property is expected: x and y stay at 0 and are not sent.
		assertEquals(List.of("3d-z=12"), sent(lifted));

		moved.setXYZ(new Point(5, 6, 0));
		// z stays 0 for this crane, so no 3d-z entry appears, while rotation is expected alongside
		// x and y.
		assertEquals(List.of("x=5", "y=6", "rotation=0"), sent(moved));
		assertEquals(new Point(5, 6, 0), moved.getXYZ());
	}
}
