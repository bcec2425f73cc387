/*
 * Adapts a queue path markup to model coordinates so pedestrians can be placed along it by offset.
 * The constructor converts the end points, length and bounds from animation to model units, but
 * keeps the start position in animation units for its rotation. Offsets run from the queue's end
 * toward its start. Past the start they continue along an optional extension line, which
 * updateExtension must build before getPointAtOffset can use it.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.QueuePath;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

final class PedQueuePath implements Serializable {

    private static final long serialVersionUID = 1L;
    @MireMexCustomSerialization
    private transient QueuePath queue;
    private PedPoint2D startPoint;
    private PedPoint2D endPoint;
    private Position startPosition;
    private CellBounds bounds;
    private double offset;
    private PedLine extension;
    /**
     * Scratch position reused by every in-range getPointAtOffset call; each result is copied into
     * a new point before it is returned.
     */
    private Position position = new Position();
    @MireMexCustomSerialization
    private transient PedGround_xjal ground;
    private double length;

    PedQueuePath(PedGround_xjal ground, QueuePath queue) {
        this.ground = ground;
        this.queue = queue;
        Point start;
        Point end;
        start = queue.getStartPoint();
        end = queue.getEndPoint();
        this.endPoint = new PedPoint2D(ground.toModelLength(end.x), ground.toModelLength(end.y));
        this.startPoint = new PedPoint2D(ground.toModelLength(start.x), ground.toModelLength(start.y));
        this.length = ground.toModelLength(queue.length());
        // Offset 0 gives the start of the queue, and its rotation later sets the extension's
        // direction.
        this.startPosition = queue.getPositionAtOffset(0.0, new Position());

        Rectangle2D bounds = queue.getBounds();
        this.bounds = new CellBounds(
                ground.toModelLength(bounds.getMinX()),
                ground.toModelLength(bounds.getMinY()),
                ground.toModelLength(bounds.getMaxX()),
                ground.toModelLength(bounds.getMaxY())
        );
    }

    final PedGround_xjal getGround() {
        return this.ground;
    }

    private QueuePath getQueuePath() {
        return queue;
    }

    private double getOffset() {
		return this.offset;
	}

	private void setOffset(double offset) {
		this.offset = offset;
	}

    private Position getStartPosition() {
		return this.startPosition;
	}

    private double getLength() {
		return this.length;
	}

    private PedPoint2D getEndPoint() {
		return this.endPoint;
	}

    private PedPoint2D getStartPoint() {
		return this.startPoint;
	}

    public final PedPoint2D getPointAtOffset(double offset) {
		if (offset > this.length) {

            if (this.extension == null) {
				// Without an extension, any offset beyond the queue collapses to the queue's start
				// point.
				return new PedPoint2D(this.startPoint);
			}

            final double extensionOffset = offset - this.length;

            // Offsets beyond the extension clamp to its far end.
            if (extensionOffset > this.extension.getLength()) {
				return new PedPoint2D(this.extension.getVertex(1));
			}

            return GeometryHelper.pointOnSegment(this.extension, extensionOffset);
		}

        // Converts the model offset to animation length and measures it from the queue's end, so
        // offset 0 is the end point and offset length is the start point.
        this.queue.getPositionAtOffsetFromEnd(ground.toAnimationLength(offset), position);
        return new PedPoint2D(ground.toModelLength(position.x), ground.toModelLength(position.y));
    }

    /**
     * Adds the extension's length when requested and an extension exists.
     */
    public final double getTotalLength(boolean includeExtension) {
		double length = this.length;

        if (includeExtension && this.extension != null) {
			length += this.extension.getLength();
		}

        return length;
    }

    private PedLine getExtension() {
		return this.extension;
	}

    public final void updateExtension(PedGround_xjal ground) {
        CellBounds groundBounds = ground.getBounds();
        // Width plus height of the ground is never shorter than any straight line across it.
        double extensionLength = groundBounds.getHeight() + groundBounds.getWidth();
        double angle = this.startPosition.getRotation();
        final double normalAngle = angle + 1.5707963267948966;
        final double dx = -extensionLength * Math.sin(normalAngle);
        final double dy = extensionLength * Math.cos(normalAngle);

        this.extension = new PedLine(this.startPoint.x, this.startPoint.y, this.startPoint.x + dx, this.startPoint.y + dy);

        double minDistance = Double.MAX_VALUE;
        // Finds the nearest crossing with any obstacle of the top block, measured from the start
        // point.
        for (PedObstacle obstacle : ground.getTopBlock().getObstacles()) {
            PedPoint2D intersection;

            if ((intersection = GeometryHelper.segmentIntersection(obstacle.getShape(), this.extension)) != null) {
                double distance = GeometryHelper.distance(intersection, this.extension.getVertex(0));

                if (distance < minDistance) {
                    minDistance = distance;
                }
            }
        }

        // When some obstacle crosses the line, the extension is shortened to stop 0.5 before the
        // nearest one, so a crossing at distance 12 gives an extension 11.5 long in the same
        // direction.
        if (minDistance != Double.MAX_VALUE) {
            double offset = minDistance - 0.5D;
            final double offsetX = -offset * Math.sin(normalAngle);
            final double offsetY = offset * Math.cos(normalAngle);

            this.extension = new PedLine(this.startPoint.x, this.startPoint.y, this.startPoint.x + offsetX, this.startPoint.y + offsetY);
        }
    }

    private boolean containsPoint(PedPoint2D point) {
        // Converts model coordinates to animation units before asking the queue markup.
        return this.queue.contains(ground.toAnimationLength(point.x), ground.toAnimationLength(point.y));
    }

    private boolean containsPoint(PedPoint2D point, double tolerance) {
         return this.queue.contains(ground.toAnimationLength(point.x), ground.toAnimationLength(point.y), ground.toAnimationLength(tolerance));
    }

    public final CellBounds getBounds() {
		return this.bounds;
	}

}
