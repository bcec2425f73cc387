/*
 * Stand-in for draw2d's PrecisionRectangle (org.eclipse.draw2d): the only draw2d served is a 2007
 * build whose PrecisionRectangle has no constructor from doubles and its coordinates as fields only;
 * the code reads and sets them through preciseX()/setPreciseX/... as later builds offer. This class
 * keeps the served build's members (the library's own classes use them) and adds those.
 */
package org.eclipse.draw2d.geometry;

/**
 * A rectangle with double coordinates; the int ones of {@link Rectangle} follow them, rounded.
 */
public final class PrecisionRectangle extends Rectangle {
	private static final long serialVersionUID = 1L;

	public double preciseHeight;
	public double preciseWidth;
	public double preciseX;
	public double preciseY;

	public PrecisionRectangle() {
	}

	public PrecisionRectangle(Rectangle r) {
		if (r instanceof PrecisionRectangle) {
			PrecisionRectangle p = (PrecisionRectangle) r;
			preciseX = p.preciseX;
			preciseY = p.preciseY;
			preciseWidth = p.preciseWidth;
			preciseHeight = p.preciseHeight;
		} else {
			preciseX = r.x;
			preciseY = r.y;
			preciseWidth = r.width;
			preciseHeight = r.height;
		}
		updateInts();
	}

	public PrecisionRectangle(double x, double y, double width, double height) {
		preciseX = x;
		preciseY = y;
		preciseWidth = width;
		preciseHeight = height;
		updateInts();
	}

	public double preciseX() {
		return preciseX;
	}

	public double preciseY() {
		return preciseY;
	}

	public double preciseWidth() {
		return preciseWidth;
	}

	public double preciseHeight() {
		return preciseHeight;
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	public PrecisionRectangle setPreciseX(double value) {
		preciseX = value;
		updateInts();
		return this;
	}

	public PrecisionRectangle setPreciseY(double value) {
		preciseY = value;
		updateInts();
		return this;
	}

	public PrecisionRectangle setPreciseSize(double width, double height) {
		preciseWidth = width;
		preciseHeight = height;
		updateInts();
		return this;
	}

	public void setX(double value) {
		setPreciseX(value);
	}

	public void setY(double value) {
		setPreciseY(value);
	}

	public void setWidth(double value) {
		preciseWidth = value;
		updateInts();
	}

	public void setHeight(double value) {
		preciseHeight = value;
		updateInts();
	}

	public double preciseRight() {
		return preciseX + preciseWidth;
	}

	public double preciseBottom() {
		return preciseY + preciseHeight;
	}

	@Override
	public Rectangle getCopy() {
		return getPreciseCopy();
	}

	public PrecisionRectangle getPreciseCopy() {
		return new PrecisionRectangle(preciseX, preciseY, preciseWidth, preciseHeight);
	}

	@Override
	public Rectangle crop(Insets insets) {
		if (insets != null) {
			preciseX += insets.left;
			preciseY += insets.top;
			preciseWidth -= insets.getWidth();
			preciseHeight -= insets.getHeight();
			updateInts();
		}
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof PrecisionRectangle) {
			PrecisionRectangle r = (PrecisionRectangle) o;
			return r.preciseX == preciseX && r.preciseY == preciseY && r.preciseWidth == preciseWidth
					&& r.preciseHeight == preciseHeight;
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public void performScale(double factor) {
		preciseX *= factor;
		preciseY *= factor;
		preciseWidth *= factor;
		preciseHeight *= factor;
		updateInts();
	}

	@Override
	public void performTranslate(int dx, int dy) {
		preciseX += dx;
		preciseY += dy;
		updateInts();
	}

	@Override
	public Rectangle resize(Dimension d) {
		preciseWidth += d.width;
		preciseHeight += d.height;
		updateInts();
		return this;
	}

	@Override
	public Rectangle translate(Point p) {
		if (p instanceof PrecisionPoint) {
			preciseX += ((PrecisionPoint) p).preciseX;
			preciseY += ((PrecisionPoint) p).preciseY;
		} else {
			preciseX += p.x;
			preciseY += p.y;
		}
		updateInts();
		return this;
	}

	public PrecisionRectangle union(PrecisionRectangle r) {
		if (r == null) {
			return this;
		}
		double right = Math.max(preciseRight(), r.preciseRight());
		double bottom = Math.max(preciseBottom(), r.preciseBottom());
		preciseX = Math.min(preciseX, r.preciseX);
		preciseY = Math.min(preciseY, r.preciseY);
		preciseWidth = right - preciseX;
		preciseHeight = bottom - preciseY;
		updateInts();
		return this;
	}

	/**
	 * Sets the int coordinates to the double ones, rounded (the size from the rounded corners).
	 */
	public final void updateInts() {
		x = (int) Math.round(preciseX);
		y = (int) Math.round(preciseY);
		width = (int) Math.round(preciseRight()) - x;
		height = (int) Math.round(preciseBottom()) - y;
	}
}
