package com.miremex.engine.internal.presentation;

import com.bbn.openmap.layer.shape.SpatialIndex;
import com.bbn.openmap.omGraphics.DrawingAttributes;

/**
 * The area handler of a styled shape layer: the political areas of its shapes, as
 * {@link PoliticalAreaHandler} finds them.
 */
public class ShapeAreaHandler extends PoliticalAreaHandler {

	public ShapeAreaHandler(SpatialIndex spatialIndex, DrawingAttributes drawingAttributes) {
		super(spatialIndex, drawingAttributes);
	}
}
