package com.miremex.dxf;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A CAD drawing file read for showing: its bounds, its figures per layer, drawn into a picture.
 */
public interface Renderer extends CADRenderer {
	/**
	 * @return the bounds of the drawing's figures, in the drawing's coordinates (y down)
	 */
	Rectangle2D getShapeBounds();

	/**
	 * Draws the given layers, fitted into width x height keeping their proportions.
	 *
	 * @param layerColors the color (ARGB) of each layer, in the order of the layers
	 * @param invertDefaultColors draws figures of no color of their own in white instead of black
	 */
	void render(Graphics2D g, int width, int height, List<String> layers, boolean invertDefaultColors, List<Integer> layerColors);
}
