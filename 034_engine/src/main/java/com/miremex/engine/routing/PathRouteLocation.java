package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.internal.AngleUtils;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.AbstractNetwork;
import com.miremex.engine.markup.HasLevel;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.Level;

import java.util.Objects;

/**
 * Represents location specified on a path.
 */
@MireMexInternalAPI
public class PathRouteLocation implements IRouteLocation {

    /**
     * Changing this value makes instances serialized before the change unreadable. Element and
     * path are transient and are null after deserialization.
     */
    private static final long serialVersionUID = -3_074_919_272_072_955_272L;

    /** Markup element (path or network) containing the path */
    private transient INetworkMarkupElement element;

    /** Represents path for this route location */
    private transient IPath<?> path;

    /** Location offset from the beginning of the path */
    private double offset;

    /** Units of measure for {@link #offset} */
    private LengthUnits units;

    /** Movement direction on the path */
    private PathMovementDirection direction;

    /** Cached Position instance, null if not calculated */
    private Position position = null;

    /**
     * Creates new instance
     *
     * @param path path
     * @param offset offset from the beginning of the path
     * @param units unit of measurement for offset
     */
    public PathRouteLocation(IPath<?> path, double offset, LengthUnits units) {
        this(path, path, offset, units);
    }

    public PathRouteLocation(IPath<?> path, double offset, LengthUnits units, PathMovementDirection direction) {
        this(path, path, offset, units, direction);
    }

    /**
     * Creates new instance
     *
     * @param element location stores reference to this element, handles hierarchical behaviour of networks and paths
     * @param path path of this location
     * @param offset offset from the beginning of the path
     * @param units unit of measurement for offset
     */
    public PathRouteLocation(INetworkMarkupElement element, IPath<?> path, double offset, LengthUnits units) {
        this(element, path, offset, units, null);
    }

    public PathRouteLocation(INetworkMarkupElement element, IPath<?> path, double offset, LengthUnits units,
                             PathMovementDirection direction) {
        // All construction goes through updateLocation, the same routine that reuses existing
        // instances, which is why the fields are not final.
        updateLocation(this, element, path, offset, units, direction);
    }

    @Override
    public Agent getSpace() {
        // Space comes from the path, not from the stored element.
        return path.getSpace();
    }

    @Override
    public Position getPosition() {
        // Computed once per update; the same object is returned until updateLocation clears it.
        if (position == null) {
            double pathLength = path.length(units);
            // The path is only queried at offsets between 0 and its length.
            double clampedOffset = clampOffset(offset, pathLength);

            position = path.getPositionAtOffset(clampedOffset, units, null);
            // if offset is out of bounds, the position needs to be adjusted
            if (offset != clampedOffset) {
                // Past an end, the point is extended in a straight line along the rotation at that
                // end, in XY only; z stays as at the end. Example: length 10, offset 12 moves 2
                // units, converted to pixels, past the end. Offset -3 moves 3 units back from the
                // start.
                double offsetPixels = path.getSpace().toPixels(offset - clampedOffset, units);
                double pathOrientation = position.getRotation();
                position.x += offsetPixels * Math.cos(pathOrientation);
                position.y += offsetPixels * Math.sin(pathOrientation);
            }
            // Flipped after the extension above, so the extension follows the path's own
            // orientation rather than the reversed one.
            if (direction == PathMovementDirection.BACKWARD) {
                // backward movement has reverse orientation
                position.verticalRotation = -position.verticalRotation;
                position.rotation = AngleUtils.normalizeAngle(position.rotation + Math.PI);
            }
        }
        return position;
    }

    /**
     * The upper bound is tested first, so a negative offset ends at 0 even if pathLength is
     * negative. NaN fails both tests and is returned unchanged.
     */
    private static double clampOffset(double offset, double pathLength) {
        double clampedOffset = offset;
        if (offset > pathLength) {
            clampedOffset = pathLength;
        }
        if (offset < 0) {
            clampedOffset = 0;
        }
        return clampedOffset;
    }

    @Override
    public Level getLevel() {
        // Level comes from the path, not from the stored element.
        return (path instanceof HasLevel) ? ((HasLevel) path).getLevel() : null;
    }

    @Override
    public INetwork<?, ?> getNetwork() {
        return path.getNetwork();
    }

    @Override
    public INetworkMarkupElement getNetworkElement() {
        return element;
    }

    /**
     * Returns path of this location
     */
    public IPath<?> getPath() {
        return path;
    }

    /**
     * Returns the arc-length parameterized offset associated to a {@code PathRouteLocation}.
     *
     * @return offset from the beginning of the path
     */
    public double getOffset(LengthUnits targetUnits) {
        return units.convertTo(offset, targetUnits);
    }

    /**
     * Returns movement direction for this location
     */
    public PathMovementDirection getDirection() {
        return direction;
    }

    @Override
    public String toString() {
        return (new StringBuilder(getClass().getSimpleName()))
                .append("{")
                .append("space=").append(getSpace() == null ? null : getSpace().getName())
                .append(", level=").append(getLevel() == null ? null : getLevel().getName())
                .append(", network=").append(getNetwork() instanceof AbstractNetwork ? ((AbstractNetwork) getNetwork()).getName() : getNetwork())
                .append(", networkElement=").append(getNetworkElement() instanceof AbstractMarkup ? ((AbstractMarkup)getNetworkElement()).getName() : getNetworkElement())
                .append(", path=").append(path.getName())
                .append(", offset=").append(getOffset(LengthUnits.METER)).append(" ").append(LengthUnits.METER)
                .append(", direction=").append(direction)
                .append("}").toString();
    }

    /**
     * Updates the given location
     *
     * @param location location to update
     * @param path path for route location
     * @param offset offset
     * @param units unit of measurement for offset
     */
    @MireMexInternalAPI
    static PathRouteLocation updateOnPath(PathRouteLocation location, IPath<?> path, double offset, LengthUnits units) {
        // Uses the path as its own element and clears direction.
        return updateOnElement(location, path, path, offset, units);
    }

    @MireMexInternalAPI
    static PathRouteLocation updateOnPathWithDirection(PathRouteLocation location, IPath<?> path, double offset, LengthUnits units,
                                                       PathMovementDirection direction) {
        return updateLocation(location, path, path, offset, units, direction);
    }

    @MireMexInternalAPI
    static PathRouteLocation updateOnElement(PathRouteLocation location, INetworkMarkupElement element, IPath<?> path, double offset, LengthUnits units) {
        // Clears direction; call updateLocation to keep one.
        return updateLocation(location, element, path, offset, units, null);
    }

    @MireMexInternalAPI
    static PathRouteLocation updateLocation(PathRouteLocation location, INetworkMarkupElement element, IPath<?> path, double offset, LengthUnits units,
                                            PathMovementDirection direction) {
        // Only location, element and path are checked; units and direction may be null.
        Objects.requireNonNull(location);
        Objects.requireNonNull(element);
        Objects.requireNonNull(path);
        location.element = element;
        location.path = path;
        location.offset = offset;
        location.units = units;
        location.direction = direction;
        // Drops the cached position so that getPosition recomputes it from the new values.
        location.position = null;
        return location;
    }

    @Override
    public int hashCode() {
        // The cached position is left out of hashCode and equals, which both use the same stored
        // fields.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((direction == null) ? 0 : direction.hashCode());
        result = prime * result + ((element == null) ? 0 : element.hashCode());
        long temp;
        temp = Double.doubleToLongBits(offset);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        result = prime * result + ((units == null) ? 0 : units.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PathRouteLocation other = (PathRouteLocation) obj;
        if (direction != other.direction) {
            return false;
        }
        if (element == null) {
            if (other.element != null) {
                return false;
            }
        } else if (!element.equals(other.element)) {
            return false;
        }
        // Comparing raw bits means 0.0 and -0.0 differ while NaN equals NaN. Units are compared by
        // identity, so equal lengths in different units are not equal.
        if (Double.doubleToLongBits(offset) != Double.doubleToLongBits(other.offset)) {
            return false;
        }
        if (path == null) {
            if (other.path != null) {
                return false;
            }
        } else if (!path.equals(other.path)) {
            return false;
        }
        if (units != other.units) {
            return false;
        }
        return true;
    }
}
