/*
 * Checks that a TimePlotFigure built from a TimePlot model yields an engine Chart with one series
 * per dataset expression, and that painting the chart shows each series in its own colour. The
 * model gets a vertical scale, a time window and two expressions. The figure then builds its shape
 * data and its shape. The chart's Swing component is printed into an off-screen ARGB image, and
 * has() scans that image for each colour.
 */
package com.miremex.graphicaleditor.figures.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.analysis.Chart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PointStyleEnum;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javax.swing.JComponent;
import org.junit.jupiter.api.Test;

class TimePlotFigureTest {

	@Test
	void drawsTheModelsTimePlotWithTheEngineChart() {
		// Lets AWT run without a screen so the component can be printed into an image. This only
		// takes effect if it is set before AWT starts.
		System.setProperty("java.awt.headless", "true");
		TimePlot plot = new TimePlot();
		plot.setVerScaleFromExpression("-50");
		plot.setVerScaleToExpression("50");
		plot.setTimeWindowExpression("60");
		// Colours are ARGB with full alpha, red here and blue below. has() matches only their low
		// 24 bits.
		plot.addDatasetExpression(new PlotExpression("a", null, "x", PointStyleEnum.NONE, 0xFFFF0000));
		plot.addDatasetExpression(new PlotExpression("b", null, "y", PointStyleEnum.CIRCLE, 0xFF0000FF));

		TimePlotFigure figure = new TimePlotFigure(plot);
		figure.createShapeData();
		figure.createShape();

		Chart shape = figure.getShape();
		assertNotNull(shape);
		assertEquals(2, shape.getCount());
		// Series are indexed from zero, so index 1 is the second expression added.
		assertEquals("b", shape.getTitle(1));

		JComponent component = shape.getJComponent();
		// A zero-sized component would leave the image blank, so the size and layout come before
		// printing.
		component.setSize(300, 200);
		component.doLayout();
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		component.printAll(g);
		g.dispose();
		assertTrue(has(image, 0xFF0000) && has(image, 0x0000FF), "both series drawn in their colours");
	}

	/** Antialiased lines on the transparent image keep their colour and vary its alpha. */
	private static boolean has(BufferedImage image, int rgb) {
		// Scans every pixel and stops at the first one whose RGB matches exactly and whose alpha
		// is above 0x80. For example, 0x40FF0000 has the right colour but alpha 0x40, so faint
		// edges and the transparent background are skipped.
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xFFFFFF) == rgb && image.getRGB(x, y) >>> 24 > 0x80)
					return true;
		return false;
	}
}
