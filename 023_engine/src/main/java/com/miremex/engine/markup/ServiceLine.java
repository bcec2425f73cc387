package com.miremex.engine.markup;

import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

/**
 * Represents a linear service line in the pedestrian network.
 * A linear service is visualized as a line with an arrow indicating the direction of movement.
 */
public class ServiceLine extends ServiceUnit<QueuePath> {
	private static final long serialVersionUID = -1827383159507941207L;

	/**
	 * In the line's rotated frame, the forward chevron sits 5 to 10 units before the start and
	 * points at it. The reverse chevron is drawn 5 to 10 units past the end and points back at it.
	 */
	private static final int[] arrowXs = {-10, -5, -10};
	private static final int[] arrowYs = {-3, 0, 3};
	private static final int[] reverseArrowXs = {10, 5, 10};
	private static final int[] reverseArrowYs = {-3, 0, 3};
	/**
	 * Two units wide with butt caps, so the stroke ends exactly at 0 and at length.
	 */
	private static final BasicStroke lineStroke = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4);

	final double endX;
	final double endY;
	/**
	 * Not final: it is filled from the ground height in onOwnerSet.
	 */
	double endZ;

	/**
	 * The length of the service
	 */
	final double length;

	/**
	 * Creates new linear service.
	 *
	 * @param startX start x-coordinate
	 * @param startY start y-coordinate
	 * @param dX     linear offset from start by x-axis
	 * @param dY     linear offset from start by y-axis
	 */
	public ServiceLine(double startX, double startY, double dX, double dY) {
		this(startX, startY, dX, dY, null);
	}

	/**
	 * Creates new linear service.
	 *
	 * @param startX                    start x-coordinate
	 * @param startY                    start y-coordinate
	 * @param dX                        linear offset from start by x-axis
	 * @param dY                        linear offset from start by y-axis
	 * @param customQueueChoicePolicy   custom queue choice policy to be used instead of the default policy used by the service.
	 *                                  Note that a custom policy should be provided if and only if the default queue choice policy
	 *                                  is set to {@link ServiceQueueChoicePolicy#CUSTOM}
	 */
	public ServiceLine(double startX, double startY, double dX, double dY,
					   ServiceQueueChoicePolicy customQueueChoicePolicy) {
		// Orientation comes from atan2(dY, dX); dX = 0 and dY = 5 give π/2 and a length of 5.
		super(startX, startY, Math.atan2(dY, dX), customQueueChoicePolicy);
		this.endX = startX + dX;
		this.endY = startY + dY;
		this.length = Utilities.getLength(dX, dY);
		// Written as !(length > 0), so it rejects both a zero length, where both offsets are 0,
		// and NaN.
		if (!(length > 0)) {
			throw EngineUtils.runtimeError(UiMessages.bfi);
		}
	}

	@Override
	boolean isPoint() {
		return false;
	}

	@Override
	void onOwnerSet() {
		super.onOwnerSet();
		// The end height comes from the owner's ground, in the same way as startZ in the
		// superclass.
		endZ = ((ServiceBase<?, ?>) owner).getGround().getZ(endX, endY);
	}

	/**
	 * Returns start x-coordinate.
	 *
	 * @return start x-coordinate
	 */
	public double getStartX() {
		return startX;
	}

	/**
	 * Returns start y-coordinate.
	 *
	 * @return start y-coordinate
	 */
	public double getStartY() {
		return startY;
	}

	/**
	 * Returns start z-coordinate.
	 *
	 * @return start z-coordinate
	 */
	public double getStartZ() {
		return startZ;
	}

	/**
	 *  Returns the rotation of a service line in the forward direction.
	 *
	 * @return the rotation of a service line in the forward direction
	 */
	public double getForwardOrientation() {
		return orientation;
	}

	/**
	 * Returns end x-coordinate.
	 *
	 * @return end x
	 */
	public double getEndX() {
		return endX;
	}

	/**
	 * Returns end y-coordinate.
	 *
	 * @return end y-coordinate
	 */
	public double getEndY() {
		return endY;
	}

	/**
	 * Returns end z-coordinate.
	 *
	 * @return end z-coordinate
	 */
	public double getEndZ() {
		return endZ;
	}

	/**
	 *  Returns the rotation of a service line in the reverse direction.
	 *
	 * @return the rotation of a service line in the reverse direction
	 */
	public double getReverseOrientation() {
		// Not normalized: a forward orientation of π/2 gives a reverse orientation of 3π/2.
		return orientation + Math.PI;
	}

	/**
	 * Returns the position of the {@link QueuePath} at offset 0 in the forward direction.
	 *
	 * @param out output position or {@code null}
	 * @return the start position of the {@link QueuePath} in the forward direction
	 */
	public Position getForwardStartPosition(Position out) {
		if (out == null) {
			out = new Position();
		}
		out.setLocation(startX, startY, startZ);
		out.rotation = orientation;
		out.verticalRotation = Double.NaN;
		return out;
	}

	/**
	 * Returns the position of the {@link QueuePath} at offset 0 in the reverse direction.
	 *
	 * @param out output position or {@code null}
	 * @return the start position of the {@link QueuePath} in the reverse direction
	 */
	public Position getReverseStartPosition(Position out) {
		if (out == null) {
			out = new Position();
		}
		out.setLocation(endX, endY, endZ);
		out.rotation = getReverseOrientation();
		out.verticalRotation = Double.NaN;
		return out;
	}

	/**
	 * Returns the position of the {@link QueuePath} at the given offset in the forward direction.
	 *
	 * @param offset offset along the {@link QueuePath} data path
	 * @param out  output position or {@code null}
	 * @return the position of the {@link QueuePath} at the given offset in the forward direction
	 */
	public Position getForwardPositionByOffset(double offset, Position out) {
		if (out == null) {
			out = new Position();
		}
		// Linear interpolation that includes z. Offset 2.5 on a length of 5 gives a ratio of 0.5,
		// which is the midpoint. Offsets outside 0..length are not clamped and extrapolate past
		// the ends.
		double ratio = offset / length;
		out.setLocation(startX + (endX - startX) * ratio, startY + (endY - startY) * ratio, startZ + (endZ - startZ) * ratio);
		out.rotation = orientation;
		out.verticalRotation = Double.NaN;
		return out;
	}

	/**
	 * Returns the position of the {@link QueuePath} at the given offset in the reverse direction.
	 *
	 * @param offset offset along the {@link QueuePath} data path
	 * @param out  output position or {@code null}
	 * @return the position of the {@link QueuePath} at the given offset in the reverse direction
	 */
	public Position getReversePositionByOffset(double offset, Position out) {
		if (out == null) {
			out = new Position();
		}
		double ratio = offset / length;
		// Measured from the end point, so offset 0 returns (endX, endY, endZ).
		out.setLocation(endX + (startX - endX) * ratio, endY + (startY - endY) * ratio, endZ + (startZ - endZ) * ratio);
		out.rotation = getReverseOrientation();
		out.verticalRotation = Double.NaN;
		return out;
	}

	/**
	 * Returns the length of this linear service.
	 *
	 * @return the length of this linear service
	 */
	public double length() {
		return length;
	}

	@Override
	void drawOn(Graphics2D g, AffineTransform ax) {
		LineArrowGeometry.prepareGraphics(g, ax);
		g.setColor(((ServiceBase<?, ?>) owner).getServiceColor());
		// Translate, then rotate, so the line is drawn along +x from 0 to length.
		g.translate(startX, startY);
		g.rotate(orientation);
		g.setStroke(lineStroke);
		g.draw(new Line2D.Double(0, 0, length, 0));
		g.setStroke(LineArrowGeometry.defaultStroke());
		g.drawPolyline(arrowXs, arrowYs, arrowXs.length);
		// The reverse chevron is added only for a bidirectional linear owner. It is drawn at the
		// end point in the reverse queue colour.
		if (((ServiceWLine) owner).getType() == ServiceWLineType.SERVICE_TYPE_LINEAR && ((ServiceWLine) owner).isBidirectional()) {
			g.translate(length, 0);
			g.setColor(((ServiceWLine) owner).getReverseQueueColor());
			g.drawPolyline(reverseArrowXs, reverseArrowYs, reverseArrowXs.length);
		}
	}
}
