/*
 * Checks getPositionAlong on a polyline placed at (100, 50) whose points are (0,0), (10,0) and
 * (10,30). Its two segments are 10 and 30 long, for 40 in all.
 */
package com.miremex.engine.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import com.miremex.engine.Position;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapePolyLine;

import org.junit.jupiter.api.Test;

class EngineUtilsTest {

	/** A distance along a polyline counts from its first point; one past its length gives the last point. */
	@Test
	void aPositionAlongAPolylineIsMeasuredFromItsStart() {
		ShapePolyLine line = new ShapePolyLine(true, 100, 50, Color.black, null, 3,
				new double[] { 0, 10, 10 }, new double[] { 0, 0, 30 }, false, 1, LineStyle.LINE_STYLE_SOLID);

		// 3 falls within the first segment, so the position is (100 + 3, 50).
		Position p = EngineUtils.getPositionAlong(line, 3, null);
		assertEquals(103, p.x, 1e-9);
		assertEquals(50, p.y, 1e-9);

		// 25 is the first segment's 10 plus 15 down the second, so the position is (110, 50 + 15).
		p = EngineUtils.getPositionAlong(line, 25, null);
		assertEquals(110, p.x, 1e-9);
		assertEquals(65, p.y, 1e-9);

		// 100 is past the length of 40, so the result is the last point, (110, 80).
		p = EngineUtils.getPositionAlong(line, 100, null);
		assertEquals(110, p.x, 1e-9);
		assertEquals(80, p.y, 1e-9);
	}
}
