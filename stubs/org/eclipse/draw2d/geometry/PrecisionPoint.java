/*
 * Stand-in for draw2d's PrecisionPoint (org.eclipse.draw2d): the only draw2d served is a 2007 build
 * whose PrecisionPoint has its coordinates as fields only; the code reads and sets them through
 * preciseX()/preciseY()/setPreciseX/setPreciseY as later builds offer. This class keeps the served
 * build's members (the library's own classes use them) and adds those.
 */
package org.eclipse.draw2d.geometry;

/**
 * A point with double coordinates; the int coordinates of {@link Point} follow them, rounded.
 */
public class PrecisionPoint extends Point {
	private static final long serialVersionUID = 1L;

	public double preciseX;
	public double preciseY;

	public PrecisionPoint() {
	}

	public PrecisionPoint(Point p) {
		this(p instanceof PrecisionPoint ? ((PrecisionPoint) p).preciseX : p.x,
				p instanceof PrecisionPoint ? ((PrecisionPoint) p).preciseY : p.y);
	}

	public PrecisionPoint(int x, int y) {
		this((double) x, (double) y);
	}

	public PrecisionPoint(double x, double y) {
		preciseX = x;
		preciseY = y;
		updateInts();
	}

	public double preciseX() {
		return preciseX;
	}

	public double preciseY() {
		return preciseY;
	}

	public PrecisionPoint setPreciseX(double x) {
		preciseX = x;
		updateInts();
		return this;
	}

	public PrecisionPoint setPreciseY(double y) {
		preciseY = y;
		updateInts();
		return this;
	}

	@Override
	public Point getCopy() {
		return new PrecisionPoint(preciseX, preciseY);
	}

	@Override
	public Point getTranslated(double dx, double dy) {
		return new PrecisionPoint(preciseX + dx, preciseY + dy);
	}

	@Override
	public void performScale(double factor) {
		preciseX *= factor;
		preciseY *= factor;
		updateInts();
	}

	@Override
	public void performTranslate(int dx, int dy) {
		preciseX += dx;
		preciseY += dy;
		updateInts();
	}

	@Override
	public Point setLocation(Point p) {
		if (p instanceof PrecisionPoint) {
			preciseX = ((PrecisionPoint) p).preciseX;
			preciseY = ((PrecisionPoint) p).preciseY;
		} else {
			preciseX = p.x;
			preciseY = p.y;
		}
		updateInts();
		return this;
	}

	/**
	 * Sets the int coordinates to the double ones, rounded.
	 */
	public final void updateInts() {
		x = (int) Math.round(preciseX);
		y = (int) Math.round(preciseY);
	}
}
