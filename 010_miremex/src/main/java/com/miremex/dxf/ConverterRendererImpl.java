package com.miremex.dxf;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * A DXF drawing read for conversion into markup: each figure of a layer as a group of its own.
 */
public class ConverterRendererImpl extends RendererImpl {

	public ConverterRendererImpl(String fileName) {
		super(fileName);
	}

	/**
	 * @return the figures of the layer, new objects on each call (the caller moves their points)
	 */
	public DrawLayer getElements(String layerName) {
		DrawLayer layer = new DrawLayer();
		for (Figure figure : getFigures()) {
			if (!figure.layer.equals(layerName)) {
				continue;
			}
			List<PrecisionPoint> points = new ArrayList<>();
			for (double[] p : figure.points) {
				points.add(new PrecisionPoint(p[0], p[1]));
			}
			DrawGroup group = new DrawGroup();
			group.add(new DrawItem(figure.type, points));
			layer.add(group);
		}
		return layer;
	}
}
