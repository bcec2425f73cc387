/*
 * Builds an anonymous ReplicatedShape of rectangles whose replication count is read from a
 * one-element array. The test can then change the count between updates and check that the number
 * of copies follows it, down to a negative count.
 */
package com.miremex.engine.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/** Copies of a shape, as many as the replication expression gives. */
class ReplicatedShapeTest {

	@Test
	void aNegativeReplicationShowsNoCopies() {
		// A captured local must be effectively final, so a one-element array lets the anonymous
		// class read a value the test changes later.
		int[] count = { 2 };
		ReplicatedShape<ShapeRectangle> copies = new ReplicatedShape<ShapeRectangle>() {
			private static final long serialVersionUID = 1L;

			@Override
			public Class<ShapeRectangle> getShapeClass() {
				return ShapeRectangle.class;
			}

			@Override
			public int getReplication() {
				return count[0];
			}

			@Override
			public ShapeRectangle createShapeWithStaticProperties_xjal(int index) {
				return new ShapeRectangle(true, 10 * index, 0, 0, Color.black, Color.red, 5, 5, 1, LineStyle.LINE_STYLE_SOLID);
			}

			@Override
			public void setShapeDynamicProperties_xjal(ShapeRectangle shape, int index) {
			}
		};
		copies.updateDynamicProperties(false);
		assertEquals(2, copies.size());

		// an expression such as "n - 1" with n = 0
		count[0] = -1;
		copies.updateDynamicProperties(false);
		assertEquals(0, copies.size());
	}
}
