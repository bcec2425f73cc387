package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.ErrorFactory;

import java.awt.Shape;
import java.util.List;

/**
 * Represents the abstract element which describes path along the segment of markup element. It defines
 * main functions, which could be performed on the single markup segment.
 *
 * <p>You cannot create "raw" instances of this class manually. Instead, please use descendant classes.
 */
public abstract class MarkupSegment extends AbstractMarkupSegment {

    private static final long serialVersionUID = -522151451075222264L;

    /**
     * Package-private so that other segments can read coordinates directly, as in isEndAtStart and
     * setStartNextTo.
     */
    double startX, startY, startZ, endX, endY, endZ;

    /**
     * -1 marks the 2D length as not yet computed; the coordinate setters reset it via
     * invalidateCache.
     */
    protected double cachedLength2D = -1;

    MarkupSegment() {
    }

    MarkupSegment(double startX, double startY, double startZ, double endX, double endY, double endZ) {
        this.startX = startX;
        this.startY = startY;
        this.startZ = startZ;
        this.endX = endX;
        this.endY = endY;
        this.endZ = endZ;
    }

    /**
     * Sets the start point of the path in world coordinates.
     */
    public final void setStart(double x, double y, double z) {
        // Every coordinate change invalidates the cache, so length2D is recomputed afterwards.
        invalidateCache();
        this.startX = x;
        this.startY = y;
        this.startZ = z;
    }

    /**
     * Sets the start point of the path in world coordinates.
     */
    @Override
    public final void setStart(Point v) {
        setStart(v.x, v.y, v.z);
    }


    @Override
    public final void setStartNextTo(IMarkupSegment point){
        // Accepts only MarkupSegment instances; any other IMarkupSegment throws
        // ClassCastException. Copying the other segment's end joins the two segments exactly.
        MarkupSegment project = (MarkupSegment) point;
        setStart(project.endX, project.endY, project.endZ);
    }

    /**
     * Returns start point of the path segment in world coordinates.
     */
    @Override
    public final Point getStart(Point result) {
        // A null result gets a new Point; otherwise the given one is filled in and returned, so
        // callers can reuse it. getEnd works the same way.
        if (result == null) {
            result = new Point();
        }
        result.setLocation(startX, startY, startZ);
        return result;
    }

    /**
     * Sets the end point of the path in world coordinates.
     */
    public final void setEnd(double x, double y, double z) {
        invalidateCache();
        this.endX = x;
        this.endY = y;
        this.endZ = z;
    }

    /**
     * Sets the end point of the path in world coordinates.
     */
    @Override
    public final void setEnd(Point v) {
        setEnd(v.x, v.y, v.z);
    }


    /**
     * Returns end point of the path in world coordinates.
     */
    @Override
    public final Point getEnd(Point result) {
        if (result == null) {
            result = new Point();
        }
        result.setLocation(endX, endY, endZ);
        return result;
    }

    public final double getStartX() {
        return startX;
    }

    public final double getStartY() {
        return startY;
    }

    public final double getStartZ() {
        return startZ;
    }

    public final double getEndX() {
        return endX;
    }

    public final double getEndY() {
        return endY;
    }

    public final double getEndZ() {
        return endZ;
    }

    /**
     * Computes the position at the given offset along this path segment.
     *
     * @param offset offset against the beginning of this path segment in world coordinates.
     */
    public final Position getPositionAtOffset(double offset, Position result) {
        // Allows 0.0001 of slack on both sides. With length 10, offset 10.00005 is passed on
        // unchanged, while 10.001 throws.
        if (offset < -0.0001 || offset > length() + 0.0001) {
            throw ErrorFactory.create("Offset (%s) is out of range [0..%s]", new Object[]{offset, length()});
        }
        if (result == null) {
            result = new Position();
        }
        computePositionAtOffset(offset, result);
        return result;
    }

    /**
     * Check if the end point of the path is the start of other path
     *
     * @param origin path to check
     * @return true if the paths are contiguous
     */
    final boolean isEndAtStart(MarkupSegment origin) {
        // Exact double comparison with no tolerance; segments meant to join must share identical
        // coordinates.
        return endX == origin.startX && endY == origin.startY && endZ == origin.startZ;
    }

    /**
     * Evaluates minimal squared XY-plane distance between a given point and this segment.
     *
     * @return minimal distance from the point to this path segment, measured in the plane x-y.
     */
    public abstract double getDistanceSq(double x, double y);

    /**
     * Finds point with the minimal distance 3D distance from this segment to nearest segment.
     *
     * @param px      x coordinate of a given point.
     * @param py      y coordinate of a given point.
     * @param pz      z coordinate of a given point.
     * @param nearest point to store the result (can be {@code null})
     * @return offset of this point relative to start of this segment.
     */
    public abstract double getNearestPoint(double px, double py, double pz, Point nearest);

    /**
     * Finds point with the minimal 2D distance from this segment to nearest segment.
     *
     * @param px      x coordinate of a given point.
     * @param py      y coordinate of a given point.
     * @param nearest point to store the result (can be {@code null})
     * @return offset of this point relative to start of this segment.
     */
    public abstract double getNearestPoint(double px, double py, Point nearest);

    /**
     * <p>Finds point with the minimal 3D distance from this segment to nearest segment.</p>
     *
     * @param point search starts from this point (not null)
     * @return measure of travelled (given) path segment till the point from the start of this segment
     * @throws NullPointerException     if point is {@code null}
     */
    @Override
    public double getNearestPoint(Point point, Point nearest) {
        return getNearestPoint(point.x, point.y, point.z, nearest);
    }

    /**
     * Evaluates minimal squared XYZ distance between a given point and this segment.
     *
     * @return minimal distance from the point to this path segment, measured in x-y-z form.
     */
    public abstract double getDistanceSq(double x, double y, double z);

    @Override
    public double getDistanceSq(Point point) {
        return getDistanceSq(point.x, point.y, point.z);
    }

    /**
     * Returns length of this path segment in world coordinates.
     */
    @Override
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public final double length() {
        return super.length();
    }

    /**
     * Returns length of this path segment in world coordinates measured in x-y plane.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public final double length2D() {
        // Computed on demand and kept until a setter invalidates it.
        updateCachedLength();
        return cachedLength2D;
    }

    /**
     * Converts offset from 2D to 3D.
     */
    @MireMexInternalAPI
    public double getOffsetFrom2D(double offset2d) {
        // Scales by the 3D-to-2D length ratio. With 3D length 5 and 2D length 4, offset2d 2
        // becomes 2.5. A segment with zero 2D length gives a non-finite result.
        return offset2d * length() / length2D();
    }

    /**
     * Converts current path segment in 3D view to a list of shapes which could be used for rendering or further
     * calculations.
     *
     * @return list of the shapes which represent this part of the road.
     */
    public abstract List<Shape> convertToShapes();


}
