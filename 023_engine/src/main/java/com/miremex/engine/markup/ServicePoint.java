package com.miremex.engine.markup;

import com.miremex.engine.Position;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Represents a point service in the pedestrian network.
 */
public class ServicePoint<Q extends QueueUnit> extends ServiceUnit<Q> {
	private static final long serialVersionUID = 8736258886338438515L;

	/**
	 * A 1×1 square centred on the point, drawn inside the circle of radius 3.
	 */
	private static final Rectangle2D.Double markerBounds = new Rectangle2D.Double(-0.5, -0.5, 1, 1);
	private static final int[] chevronXs = {-5, 0, -5};
	private static final int[] chevronYs = {-3, 0, 3};

	/**
	 * Creates new point service.
	 *
	 * @param x           x-coordinate
	 * @param y           y-coordinate
	 * @param orientation orientation in xy-plane (avoid using degrees when using this method)
	 */
	public ServicePoint(double x, double y, double orientation) {
		this(x, y, orientation, null);
	}

	/**
	 * Creates new point service.
	 *
	 * @param x           x-coordinate
	 * @param y           y-coordinate
	 * @param orientation orientation in xy-plane (avoid using degrees when using this method)
	 * @param customQueueChoicePolicy   custom queue choice policy to be used instead of the default policy used by the service.
	 *                                  Note that a custom policy should be provided if and only if the default queue choice policy
	 *                                  is set to {@link ServiceQueueChoicePolicy#CUSTOM}
	 */
	public ServicePoint(double x, double y, double orientation, ServiceQueueChoicePolicy customQueueChoicePolicy) {
		super(x, y, orientation, customQueueChoicePolicy);
	}

	@Override
	boolean isPoint() {
		return true;
	}

	/**
	 * Returns x-coordinate.
	 *
	 * @return x-coordinate
	 */
	public double getX() {
		return startX;
	}

	/**
	 * Returns y-coordinate.
	 *
	 * @return y-coordinate
	 */
	public double getY() {
		return startY;
	}

	/**
	 * Returns z-coordinate.
	 *
	 * @return z-coordinate
	 */
	public double getZ() {
		return startZ;
	}

	/**
	 *  Returns the rotation of a service point.
	 *
	 * @return the rotation of a service point
	 */
	public double getOrientation() {
		return orientation;
	}

	/**
	 * Returns the position of the {@link ServicePoint}.
	 *
	 * @param out output position or {@code null}
	 * @return the position of the {@link ServicePoint}
	 */
	public Position getPosition(Position out) {
		if (out == null) {
			out = new Position();
		}
		out.setLocation(startX, startY, startZ);
		out.rotation = orientation;
		// Vertical rotation is always NaN for a service point.
		out.verticalRotation = Double.NaN;
		return out;
	}

	@Override
	void drawOn(Graphics2D g, AffineTransform ax) {
		LineArrowGeometry.prepareGraphics(g, ax);
		g.setColor(((ServiceBase<?, ?>) owner).getServiceColor());
		g.translate(startX, startY);
		g.setStroke(LineArrowGeometry.defaultStroke());
		// The circle has radius 3, so it is 6 wide. The four ticks run 4 to 7 units out along each
		// axis. All of these are drawn before the rotation, so they stay aligned with the axes.
		int r = 3;
		int rw = 2 * r;
		g.drawOval(-r, -r, rw, rw);
		g.draw(markerBounds);
		int cr = 4;
		g.drawLine(cr, 0, rw + 1, 0);
		g.drawLine(-cr, 0, -rw - 1, 0);
		g.drawLine(0, -cr, 0, -rw - 1);
		g.drawLine(0, cr, 0, rw + 1);
		// Only the chevron is rotated. It is moved back 12 units, so it covers 12 to 17 units
		// behind the point with its tip at 12, pointing toward the point.
		g.rotate(orientation);
		g.translate(-12, 0);
		g.drawPolyline(chevronXs, chevronYs, chevronXs.length);
	}
}
