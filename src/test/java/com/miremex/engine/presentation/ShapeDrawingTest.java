package com.miremex.engine.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The Java2D side of the shapes: a group draws its shapes, moved by the group's offset. */
class ShapeDrawingTest {

	@Test
	void aGroupDrawsItsRectangleAtItsPlace() {
		ShapeRectangle box = new ShapeRectangle(true, 30, 40, 0, Color.black, Color.red, 50, 20, 1, LineStyle.LINE_STYLE_SOLID);
		ShapeGroup group = new ShapeGroup(null, true, 100, 0, 0, box);
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 100);
		group.draw(null, g, g.getTransform(), false);
		g.dispose();

		assertEquals(Color.red.getRGB(), image.getRGB(150, 50)); // inside: 130..180 x 40..60
		assertEquals(Color.black.getRGB(), image.getRGB(130, 50)); // its outline
		assertEquals(Color.white.getRGB(), image.getRGB(50, 50)); // where it would be without the group's offset
	}

	@Test
	void aClosedCurveFillsTheSmoothShapeThroughItsPoints() {
		// auto control points: the curve passes through the four corners and bulges out between them;
		// the colours go on to ShapePolyLine's constructor in its order (line, fill)
		ShapeCurve curve = new ShapeCurve(true, 50, 30, Color.black, Color.red, 4,
				new double[] { 0, 40, 40, 0 }, new double[] { 0, 0, 40, 40 }, true, 1, LineStyle.LINE_STYLE_SOLID);
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		curve.draw(null, g, g.getTransform(), false);
		g.dispose();

		assertEquals(Color.red.getRGB(), image.getRGB(70, 50)); // the middle
		assertEquals(Color.red.getRGB(), image.getRGB(70, 28)); // above the straight edge 0,0-40,0: the curve's bulge
		assertEquals(true, curve.contains(70, 28));
		assertEquals(false, curve.contains(70, 15));
	}

	@Test
	void aPolyLineWithoutPointsContainsNoPoint() {
		ShapePolyLine empty = new ShapePolyLine(true, 10, 20, Color.black, null, 0, new double[0], new double[0], false, 1, LineStyle.LINE_STYLE_SOLID);
		assertEquals(false, empty.contains(10, 20));
	}
}
