package com.miremex.engine.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MarkupSegmentLineTest {

	@Test
	void distanceToAPointPastTheEndIsMeasuredFromTheEnd() {
		MarkupSegmentLine line = new MarkupSegmentLine(0, 0, 0, 10, 0, 0);
		// (20, 0, 0) lies on the line's extension, 10 past its end
		assertEquals(100, line.getDistanceSq(20, 0, 0), 1e-9);
	}
}
