package com.miremex.engine.elements;

import com.miremex.engine.MireMexInternalAPI;

/**
 * A straight markup segment from (x0, y0, z0) to (x1, y1, z1), in model coordinates.
 */
@MireMexInternalAPI
public class MarkupSegmentLineDescriptor implements MarkupSegmentDescriptor {

	private static final long serialVersionUID = 1L;

	public final double x0, y0, z0;
	public final double x1, y1, z1;

	public MarkupSegmentLineDescriptor(double x0, double y0, double z0, double x1, double y1, double z1) {
		this.x0 = x0;
		this.y0 = y0;
		this.z0 = z0;
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
	}
}
