/*
 * A level markup that is a straight segment from (x, y) to (x + dx, y + dy), optionally paired
 * with another port and backed by a descriptor that answers travel-time queries. Its coordinates
 * can be changed only before initialization; doInitialize then builds the cached left, right and
 * centroid points. Pairing is kept symmetric: setPairedPort updates both sides and rebuilds the
 * geometry if the gate is already initialized. When the partner is also a LevelGate, the right end
 * is pulled in so that both gates have the same length in meters.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.presentation.GeometryUtil;
import com.miremex.engine.markup.material_handling.ILevelGateDescriptor;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.List;

public class LevelGate extends AbstractLevelMarkup implements
		AbstractPositionalMarkup,
		HasBoundingRectangle,
		MarkupPort,
		ILevelGateDescriptor {

	private static final long serialVersionUID = 773154564518175604L;

	/**
	 * The segment runs from the origin to origin plus delta. Its length is converted through the
	 * owning space into meters, so these values are in the space's own length units.
	 */
	protected double originX;
	protected double originY;
	protected double deltaX;
	protected double deltaY;
	protected Color color = UtilitiesColor.markupDefaultMaterialHandling;
	protected MarkupPort pairedPort;
	/**
	 * These stay null until computeGeometry runs. Right can differ from origin plus delta after
	 * squeezing.
	 */
	protected Point left;
	protected Point right;
	protected Point centroid;

	private ILevelGateDescriptor descriptor;

	public LevelGate() {}
	public LevelGate(double x, double y, double dx, double dy, ILevelGateDescriptor descriptor) {
		this.originX = x;
		this.originY = y;
		this.deltaX = dx;
		this.deltaY = dy;
		this.descriptor = descriptor;
	}

	@MireMexInternalCodegenAPI
	public LevelGate(Agent owner,
					 ShapeDrawMode drawMode,
					 boolean presentable,
					 double x, double y, double dx, double dy, ILevelGateDescriptor descriptor) {
		super(owner, drawMode, presentable);
		this.originX = x;
		this.originY = y;
		this.deltaX =dx;
		this.deltaY = dy;
		this.descriptor = descriptor;
	}

	@MireMexInternalAPI
	public ILevelGateDescriptor getDescriptor() {
		return descriptor;
	}

	@Override
	public double getTimeToReachPairedPort(Agent ped) {
		// Both overloads pass the query straight to the descriptor that was given at construction.
		return descriptor.getTimeToReachPairedPort(ped);
	}

	@Override
	public double getTimeToReachPairedPort(Agent ped, TimeUnits timeUnits) {
		return descriptor.getTimeToReachPairedPort(ped, timeUnits);
	}
	@Override
	void prepareError() {
		setColor(UtilitiesColor.red);
	}

	@Override
	public double getX() {
		return originX;
	}
	@MireMexInternalAPI
	@Override
	public double getZ() {
		return 0;
	}
	public void setX(double x) {
		requireNotInitialized();
		this.originX = x;
	}
	@Override
	public double getY() {
		return originY;
	}
	public void setY(double y) {
		requireNotInitialized();
		this.originY = y;
	}
	public double getDx() {
		return deltaX;
	}
	public void setDx(double dx) {
		requireNotInitialized();
		this.deltaX = dx;
	}
	public double getDy() {
		return deltaY;
	}
	public void setDy(double dy) {
		requireNotInitialized();
		this.deltaY = dy;
	}
	public Color getColor() {
		return color;
	}
	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	public Point getXYZ() {
		return new Point(originX, originY);
	}

	@Override
	public void setPairedPort(MarkupPort port) {
		// Returning when the port is unchanged ends the mutual calls. After this gate sets its own
		// field, the partner's call back into this gate lands here and stops.
		if (pairedPort == port) {
			return;
		}
		// Only reports a conflict when an existing partner would be swapped for a different
		// non-null port. Unpairing by passing null is not a conflict.
		if ((pairedPort != null) && (port != null)) {
			formatError(Messages.pairedPortConflict,
					getFullName(),
					pairedPort.getFullName());
		}
		if (pairedPort != null) {
			MarkupPort prev = pairedPort;
			// The field is cleared before notifying the old partner. Its call back with null then
			// finds null == null and returns instead of recursing.
			pairedPort = null;
			prev.setPairedPort(null);
		}
		pairedPort = port;
		if (pairedPort != null) {
			pairedPort.setPairedPort(this);
		}
		// Left and right depend on the partner's length, so pairing after initialization must
		// refresh them.
		if (initialized) {
			// resynchronize geometry if already initialized
			computeGeometry();
		}

	}
	@Override
	public MarkupPort getPairedPort() {
		return pairedPort;
	}

	@Override
	public boolean contains(double x, double y) {
		// The limit is on squared distance, so 1.0e-8 allows points within 1.0e-4 units of the
		// segment.
		return containsSq(x, y, 1.0e-8);
	}

	public boolean contains(double x, double y, double distance){
		// Squaring the distance once lets containsSq compare squared distances without any square
		// roots.
		return containsSq(x, y, UtilitiesMath.sqr(distance));
	}

	public boolean containsSq(double x, double y, double distanceSq){
		requireInitialized();
		if (Utilities.getDistanceFromPointToSegmentSq(
				originX, originY,
				originX + deltaX, originY + deltaY,
				x, y) <= distanceSq ) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	void doInitialize(){
		super.doInitialize();
		computeGeometry();
	}

	private void computeGeometry() {
		left = new Point(originX, originY);
		right = new Point(originX + deltaX, originY + deltaY);
		// Example: this gate is 10 m and its partner is 8 m. The difference exceeds 1.0e-5, so the
		// unit direction is kept and the length becomes min(10, 8) = 8 m, converted back to
		// pixels. Right moves so this gate is 8 m long. The shorter gate keeps its length, and
		// left never moves.
		if (pairedPort instanceof LevelGate) {
			LevelGate gate = (LevelGate) this.pairedPort;
			// Ensure equal length
			double lengthOtherGate = gate.getXYZ().distance(
					new Point(gate.getX() + gate.getDx(), gate.getY() + gate.getDy()));
			lengthOtherGate = gate.getSpace().toLengthUnits(lengthOtherGate, LengthUnits.METER);
			double length = left.distance(right);
			double lengthMeters = getSpace().toLengthUnits(length, LengthUnits.METER);
			if (Math.abs(lengthOtherGate - lengthMeters) > 1.0e-5) {
				// squeeze the line to have equal length
				double deltaX = (right.x - left.x) / length; // normalization
				double deltaY = (right.y - left.y) / length; // normalization
				length = Math.min(lengthMeters, lengthOtherGate); 						//length in m
				length = getSpace().toPixels(length, LengthUnits.METER);
				right.x = left.x + deltaX * length;
				right.y = left.y + deltaY * length;
			}
		}

		// Taken from the possibly squeezed endpoints, so it is the midpoint of the effective
		// segment.
		double centroidX = (left.x + right.x) * 0.5;
		double centroidY = (left.y + right.y) * 0.5;
		centroid = new Point(centroidX, centroidY);
	}

	@MireMexInternalAPI
	public Point getLeft() {
		return left;
	}

	@MireMexInternalAPI
	public Point getRight() {
		return right;
	}

	@MireMexInternalAPI
	public Point getCentroid() {
		return centroid;
	}

	@Override
	@MireMexInternalAPI
	public BoundingRectangle getBoundingRectangle() {
		// Built from the raw origin and delta rather than the squeezed right point, so it can
		// cover more than the effective segment.
		double x0 = originX;
		double y0 = originY;
		double x1 = originX + deltaX;
		double y1 = originY + deltaY;
		double minX = Math.min(x0, x1);
		double maxX = Math.max(x0, x1);
		double minY = Math.min(y0, y1);
		double maxY = Math.max(y0, y1);
		return new BoundingRectangle(minX, minY, maxX, maxY);
	}

	@Override
	protected String getMarkupType() {
		return "MarkupTargetLine";
	}

	@Override
	protected void fillSvgAttributes(final List<String> attributeNames, final List<String> attributeValues) {
		super.fillSvgAttributes(attributeNames, attributeValues);
		// Only attributes flagged dirty are written. The points string is relative to the written
		// position, using the raw delta.
		if (isDirty(GeometryUtil.FLAG_COLOR)) {
			GeometryUtil.appendAttribute(attributeNames, attributeValues, "color", color);
		}
		if (isDirty(GeometryUtil.FLAG_POINTS)) {
			GeometryUtil.appendPosition(attributeNames, attributeValues, getX(), getY());
			GeometryUtil.appendAttribute(attributeNames, attributeValues, "points",
					SVGUtils.svgNumberFormat(0.0) + "," + SVGUtils.svgNumberFormat(0.0) + " "
							+ SVGUtils.svgNumberFormat(deltaX) + "," + SVGUtils.svgNumberFormat(deltaY));
		}
	}

}
