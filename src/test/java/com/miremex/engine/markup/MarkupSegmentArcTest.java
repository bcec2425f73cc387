package com.miremex.engine.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Point;
import com.miremex.engine.Position;

import org.junit.jupiter.api.Test;

class MarkupSegmentArcTest {

	@Test
	void arcFollowsTheCircleGivenByItsEndDirections() {
		// from (0,0) heading along x to (10,10) heading along y: a quarter of the circle around (0,10)
		MarkupSegmentArc arc = new MarkupSegmentArc(0, 0, 0, 10, 10, 0, Math.PI / 2, 0, 1);
		assertEquals(Math.PI * 5, arc.length(), 1e-9);
		Position middle = arc.getPositionAtOffset(arc.length() / 2, null);
		assertEquals(10 * Math.sin(Math.PI / 4), middle.x, 1e-9);
		assertEquals(10 - 10 * Math.cos(Math.PI / 4), middle.y, 1e-9);
		assertEquals(Math.PI / 4, middle.rotation, 1e-9);
		Point nearest = new Point();
		assertEquals(Math.pow(Math.hypot(10, 10) - 10, 2), arc.getNearestPoint(10, 0, nearest), 1e-9);

		// an S bend rising by 4: two arcs turning opposite ways, joined half way up
		MarkupSegmentArc s = new MarkupSegmentArc(0, 0, 0, 20, 10, 4, Math.PI / 2, Math.PI * 3 / 2, 1);
		assertEquals(-s.getStartArcSign(), s.getEndArcSign());
		assertEquals(2, s.getJoinZ(), 1e-9);
		Position end = s.getPositionAtOffset(s.length(), null);
		assertEquals(20, end.x, 1e-9);
		assertEquals(4, end.z, 1e-9);
		assertEquals(0, end.rotation, 1e-9);
		assertEquals(100, s.getNearestPointOnRay2D(10, -5, 10, 20, nearest), 1e-9);
		assertEquals(5, nearest.y, 1e-9);
	}
}
