package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.EngineUtils;

import java.awt.Shape;
import java.util.List;

/**
 * Base class for straight-ended segments of the network,
 * defined by a start and an end point.
 */
public abstract class MarkupSegment extends AbstractMarkupSegment {

    private static final long serialVersionUID = -522151451075222264L;

	/**
	 * Internal method.
	 */
    MarkupSegment() {
    }
    
    /**
     * Creates a markup segment with the specified starting and end points.
     */
    MarkupSegment(double startX, double startY,
            double startZ, double endX,
            double endY, double endZ) {
        // Assigns the fields directly, without checkNotInitialized(), so construction works in any
        // state.
        this.startX = startX;
        this.startY = startY;
        this.startZ = startZ;
        this.endX = endX;
        this.endY = endY;
        this.endZ = endZ;
    }

    /**
     * Sets the beginning of the segment.
     */
    public final void setStart(double x, double y, double z) {
        // Coordinates may only change before initialization. Afterwards, lengths and positions
        // derived from them would no longer match.
        requireNotInitialized();

        this.startX = x;
        this.startY = y;
        this.startZ = z;
    }

    /**
     * Sets the beginning of the segment to point.
     *
     * @param point new start
     */
    @Override
    public final void setStart(Point point) {
        setStart(point.x, point.y, point.z);
    }

    /**
     * Makes the start of this segment equal to the end point of the provided segment.
     */
    @Override
    public final void setStartNextTo(IMarkupSegment segment) {
        // The cast throws ClassCastException if the given segment is not a MarkupSegment.
        MarkupSegment s = (MarkupSegment) segment;
        setStart(s.endX, s.endY, s.endZ);
    }

    /**
     * Returns the segment beginning.
     * The point buffer that stores beginning is provided in parameter.
     *
     * @param outPoint buffer
     * @return start
     */
    @Override
    public final Point getStart(Point outPoint) {
        // A null buffer gets a new Point. Otherwise the caller's object is overwritten and
        // returned.
        if (outPoint == null) {
            outPoint = new Point();
        }

        outPoint.setLocation(startX, startY, startZ);

        return outPoint;
    }

    /**
     * Sets the ending point of the segment.
     *
     * @param x new end x position
     * @param y new end y position
     * @param z new end z position
     */
    public final void setEnd(double x, double y, double z) {
        requireNotInitialized();

        this.endX = x;
        this.endY = y;
        this.endZ = z;
    }


    /**
     * Sets the ending point of the segment.
     */
    @Override
    public final void setEnd(Point point) {
        setEnd(point.x, point.y, point.z);
    }

    /**
     * Returns the segment end.
     * The point buffer that stores end is provided in parameter.
     *
     * @param outPoint buffer
     * @return end
     */
    @Override
    public final Point getEnd(Point outPoint) {
        if (outPoint == null) {
            outPoint = new Point();
        }

        outPoint.setLocation(endX, endY, endZ);

        return outPoint;
    }

    /**
     * Returns the x-coordinate of starting point of the segment
     */
    public final double getStartX() {
        return startX;
    }

    /**
     * Returns the y-coordinate of starting point of the segment
     */
    public final double getStartY() {
        return startY;
    }

    /**
     * Returns the z-coordinate of starting point of the segment
     */
    public final double getStartZ() {
        return startZ;
    }

    /**
     * Returns the x-coordinate of ending point of the segment
     */
    public final double getEndX() {
        return endX;
    }

    /**
     * Returns the y-coordinate of ending point of the segment
     */
    public final double getEndY() {
        return endY;
    }

    /**
     * Returns the z-coordinate of ending point of the segment
     */
    public final double getEndZ() {
        return endZ;
    }

    /**
     * Returns the current (x, y, z) position at specified offset from the beginning of the segment.
     *
     * @param offset       offset from the beginning of the segment.
     * @param outPosition  buffer
     * @return position
     */
    public final Position getPositionAtOffset(double offset, Position outPosition) {
        // Allows 1e-4 of slack on each side for rounding. For length 10, offset 10.00005 passes
        // and 10.0002 throws. The offset is passed on unclamped.
        if (offset < -1e-4 || offset > length() + 1e-4) {
            throw EngineUtils.runtimeError("Offset (%s) is out of range [0..%s]", offset, length());
        }

        if (outPosition == null) {
            outPosition = new Position();
        }

        fillPositionAtOffset(offset, outPosition);

        return outPosition;
    }
    
    /**
     * Exact double comparison with no tolerance. Endpoints computed separately may differ in the
     * last bits and not count as joined.
     */
    final boolean endsAtStartOf(MarkupSegment s) {
        return endX == s.startX
                && endY == s.startY
                && endZ == s.startZ;
    }

    public abstract double getDistanceSq(double x, double y);

    public abstract double getNearestPoint(double x, double y, double z, Point outPoint);

    public abstract double getNearestPoint(double x, double y, Point outPoint);

    @Override
    public double getNearestPoint(Point p, Point projectionBuffer) {
        // Uses the 3D overload, so p.z affects the result.
        return getNearestPoint(p.x, p.y, p.z, projectionBuffer);
    }

    public abstract double getDistanceSq(double x, double y, double z);

    @Override
    public double getDistanceSq(Point p) {
        // Also the 3D overload; the 2D getDistanceSq(x, y) ignores z.
        return getDistanceSq(p.x, p.y, p.z);
    }


	/**
	 * Overridden only to attach the PIXEL proposal annotation; the value is the superclass length.
	 */
	@Override
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public double length() {
		return super.length();
	}

    /**
     * Returns this segment as a list of AWT shapes.
     */
    public abstract List<Shape> convertToShapes();

    /**
     * Package-private so that the constructor and endsAtStartOf can read and write them directly.
     */
    double startX;

    double startY;

    double startZ;

    double endX;

    double endY;

    double endZ;
}
