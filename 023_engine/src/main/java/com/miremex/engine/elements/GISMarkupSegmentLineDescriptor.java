package com.miremex.engine.elements;

import com.miremex.engine.MireMexInternalAPI;

/**
 * A straight GIS markup segment between two points (x, y pairs of the markup's point list) with
 * its length measured along the original points it stands for.
 */
@MireMexInternalAPI
public class GISMarkupSegmentLineDescriptor implements GISMarkupSegmentDescriptor {

	private static final long serialVersionUID = 1L;

	public final double x1;
	public final double y1;
	public final double x2;
	public final double y2;
	public final double length;

	public GISMarkupSegmentLineDescriptor(double x1, double y1, double x2, double y2, double length) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.length = length;
	}
}
