/*
 * Renders a straight road into an image and checks that the pixel on its axis has the road's own
 * delimiter colour, not one of the line colours passed to the road network.
 */
package com.miremex.engine.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** A road of a road network, drawn: two lanes either side of its axis delimiter. */
class RoadTest {

	@Test
	void theDelimiterIsDrawnInTheRoadsDelimiterColour() {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		// The road runs along y = 50 from x 10 to 190, so the sampled pixel (100, 50) lies on its
		// axis half way along.
		Road road = new Road(agent, ShapeDrawMode.SHAPE_DRAW_2D, true, 1, 1, 4, new MarkupSegmentLine(10, 50, 0, 190, 50, 0));
		road.setRoadDelimeterColor(Color.red);
		new RoadNetwork(agent, "roads", ShapeDrawMode.SHAPE_DRAW_2D, RoadConstants.DrivingDirection.RIGHT_HAND, 3.5, Color.gray,
				Color.white, RoadConstants.RoadLineStyle.SINGLE_DASHED, Color.yellow, RoadConstants.RoadLineStyle.SINGLE, road);

		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// With an identity transform, model units map one to one onto the image's pixels.
		road.draw(null, g, new AffineTransform(), false);
		g.dispose();

		assertEquals(Color.red.getRGB(), image.getRGB(100, 50));
	}
}
