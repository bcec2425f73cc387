package com.miremex.engine.elements;

import com.miremex.engine.MireMexInternalAPI;

/**
 * A curved markup segment (two arcs with a common tangent) between its start and end points, in
 * model coordinates: the angles perpendicular to the handles at its ends and the ratio of the
 * handle lengths (start to end), and, when the editor has computed them, its two arcs (center,
 * radius, start and end angles in radians). A single arc has a second arc of zero radius.
 */
@MireMexInternalAPI
public class MarkupSegmentArcDescriptor implements MarkupSegmentDescriptor {

	private static final long serialVersionUID = 1L;

	public final double startX, startY, startZ;
	public final double endX, endY, endZ;
	public final double startAngle, endAngle, ratio;

	/**
	 * false when the arcs are to be computed from the end angles and the ratio
	 */
	public final boolean arcsGiven;
	public final double arc1CenterX, arc1CenterY, arc1Radius, arc1StartAngle, arc1EndAngle;
	public final double arc2CenterX, arc2CenterY, arc2Radius, arc2StartAngle, arc2EndAngle;

	public MarkupSegmentArcDescriptor(double startX, double startY, double startZ,
			double endX, double endY, double endZ,
			double startAngle, double endAngle, double ratio) {
		this(false, startX, startY, startZ, endX, endY, endZ, startAngle, endAngle, ratio, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	}

	public MarkupSegmentArcDescriptor(double startX, double startY, double startZ,
			double endX, double endY, double endZ,
			double startAngle, double endAngle, double ratio,
			double arc1CenterX, double arc1CenterY, double arc1Radius, double arc1StartAngle, double arc1EndAngle,
			double arc2CenterX, double arc2CenterY, double arc2Radius, double arc2StartAngle, double arc2EndAngle) {
		this(true, startX, startY, startZ, endX, endY, endZ, startAngle, endAngle, ratio,
				arc1CenterX, arc1CenterY, arc1Radius, arc1StartAngle, arc1EndAngle,
				arc2CenterX, arc2CenterY, arc2Radius, arc2StartAngle, arc2EndAngle);
	}

	private MarkupSegmentArcDescriptor(boolean arcsGiven, double startX, double startY, double startZ,
			double endX, double endY, double endZ,
			double startAngle, double endAngle, double ratio,
			double arc1CenterX, double arc1CenterY, double arc1Radius, double arc1StartAngle, double arc1EndAngle,
			double arc2CenterX, double arc2CenterY, double arc2Radius, double arc2StartAngle, double arc2EndAngle) {
		this.arcsGiven = arcsGiven;
		this.startX = startX;
		this.startY = startY;
		this.startZ = startZ;
		this.endX = endX;
		this.endY = endY;
		this.endZ = endZ;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.ratio = ratio;
		this.arc1CenterX = arc1CenterX;
		this.arc1CenterY = arc1CenterY;
		this.arc1Radius = arc1Radius;
		this.arc1StartAngle = arc1StartAngle;
		this.arc1EndAngle = arc1EndAngle;
		this.arc2CenterX = arc2CenterX;
		this.arc2CenterY = arc2CenterY;
		this.arc2Radius = arc2Radius;
		this.arc2StartAngle = arc2StartAngle;
		this.arc2EndAngle = arc2EndAngle;
	}
}
