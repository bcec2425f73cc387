package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.HasLevel;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.Level;

import java.util.Objects;

/**
 * Represents movement between two points on a path
 * Movements between points on different paths are not supported
 */
public class PathMovement implements IMovement {

    /**
     * Changing this value makes instances serialized before the change unreadable. Element and
     * path are transient, so both are null after deserialization. That is the only way they can be
     * null, which is why equals and hashCode check them.
     */
    private static final long serialVersionUID = 8_740_552_144_948_339_288L;

    /** Network markup element (path or network) containing the path */
    private final transient INetworkMarkupElement element;

    /** Represents the path */
    private final transient IPath<?> path;

    /** Arc-length parameterized offset */
    private final double sourceOffset;

    /** Arc-length parameterized offset */
    private final double targetOffset;

    /** Unit of measurement for {@link #sourceOffset} and {@link #targetOffset} */
    private final LengthUnits units;

    /** Movement direction */
    private final PathMovementDirection direction;

    /**
     * Creates PathMovement instance
     * @param path path between source and target
     * @param sourceOffset offset from the beginning of the path ({@code targetOffset < sourceOffset} for backward movement)
     * @param targetOffset offset from the beginning of the path ({@code targetOffset < sourceOffset} for backward movement)
     * @param units unit of measurement for {@link #sourceOffset} and {@link #targetOffset}
     */
    public PathMovement(final IPath<?> path, final double sourceOffset, final double targetOffset, final LengthUnits units) {
        // A bare path serves as its own network element.
        this(path, path, sourceOffset, targetOffset, units);
    }

    /**
     * Creates PathMovement instance
     * @param element movement stores reference to this element, handles hierarchical behaviour of networks and paths
     * @param path path between source and target
     * @param sourceOffset offset from the beginning of the path  ({@code targetOffset < sourceOffset} for backward movement)
     * @param targetOffset offset from the beginning of the path  ({@code targetOffset < sourceOffset} for backward movement)
     * @param units unit of measurement for {@link #sourceOffset} and {@link #targetOffset}
     */
    public PathMovement(final INetworkMarkupElement element, final IPath<?> path, final double sourceOffset, final double targetOffset, final LengthUnits units) {
        // Direction follows the order of the offsets, and equal offsets count as forward, so a
        // zero-length movement is never backward.
        this(element, path, sourceOffset, targetOffset,
                sourceOffset <= targetOffset ? PathMovementDirection.FORWARD : PathMovementDirection.BACKWARD, units);
    }

    /**
     * Creates PathMovement instance
     * @param element movement stores reference to this element, handles hierarchical behaviour of networks and paths
     * @param path path between source and target
     * @param sourceOffset offset from the beginning of the path
     * @param targetOffset offset from the beginning of the path
     * @param units unit of measurement for {@link #sourceOffset} and {@link #targetOffset}
     */
    @MireMexInternalAPI
    public PathMovement(final INetworkMarkupElement element, final IPath<?> path, final double sourceOffset, final double targetOffset,
                        final PathMovementDirection direction, final LengthUnits units) {
        // Only element and path are checked for null; units and direction are not. Direction is
        // stored as given and need not agree with the order of the offsets.
        this.element = Objects.requireNonNull(element);
        this.path = Objects.requireNonNull(path);
        this.units = units;
        this.direction = direction;
        this.sourceOffset = sourceOffset;
        this.targetOffset = targetOffset;
    }

    @Override
    public Level getLevel() {
        // Level comes from the network element, not from the path, and is null unless that element
        // has a level.
        return (getNetworkElement() instanceof HasLevel) ? ((HasLevel) getNetworkElement()).getLevel() : null;
    }

    /**
     * Returns path of this movement
     */
    public IPath<?> getPath() {
        return path;
    }

    /**
     * Returns start offset of this movement measured from the beginning of the path.
     *
     * @param targetUnits units for the specified offset
     * @return source offset of this movement
     */
    public double getSourceOffset(final LengthUnits targetUnits) {
        return units.convertTo(sourceOffset, targetUnits);
    }

    /**
     * Returns end offset of this movement measured from the beginning of the path.
     * @param targetUnits units for the specified offset
     * @return target offset of this movement
     */
    public double getTargetOffset(final LengthUnits targetUnits) {
        return units.convertTo(targetOffset, targetUnits);
    }

    @Override
    public Agent getSpace() {
        return element.getSpace();
    }

    @Override
    public INetworkMarkupElement getNetworkElement() {
        return element;
    }

    @Override
    public INetwork<?, ?> getNetwork() {
        return element.getNetwork();
    }

    @Override
    public MovementType getType() {
        return MovementType.PATH;
    }

    @Override
    public double distance(final LengthUnits targetUnits) {
        // The absolute difference makes forward and backward give the same distance: offsets 10
        // and 4 yield 6 in either order.
        final double difference = Math.abs(targetOffset - sourceOffset);
        return units.convertTo(difference, targetUnits);
    }

    /**
     * Returns the movement direction on the path
     * @return movement direction
     */
    public PathMovementDirection getDirection() {
        return direction;
    }

    @Override
    public boolean isMovingForward() {
        if (direction == PathMovementDirection.FORWARD) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return (new StringBuilder(getClass().getSimpleName()))
                .append("{")
                .append("path=").append(path.getName())
                .append(", networkElement=").append(element instanceof AbstractMarkup ? ((AbstractMarkup) element).getName() : element)
                .append(", sourceOffset=").append(sourceOffset)
                .append(", targetOffset=").append(targetOffset)
                .append(", distance=").append(distance(LengthUnits.METER))
                .append(", units=").append(LengthUnits.METER)
                .append(", direction=").append(direction)
                .append("}").toString();
    }

    @MireMexInternalAPI
    @Override
    public IRouteLocation getLocationAtOffset(final double offset, final LengthUnits targetUnits, final IRouteLocation location) {
        // The sign follows the order of the offsets, not the direction field: forward adds the
        // travelled offset to sourceOffset and backward subtracts it. Equal offsets take the
        // subtracting branch. Example: source 10, target 4, travelled 2 gives 8. Nothing is
        // clamped, so a travelled offset past the distance reaches the location unchanged.
        double offsetInSourceUnits = (sourceOffset < targetOffset) ? sourceOffset + targetUnits.convertTo(offset, units) :
                sourceOffset - targetUnits.convertTo(offset, units);
        // A passed PathRouteLocation is overwritten in place and returned; any other location type
        // is ignored and a new one is created.
        return location instanceof PathRouteLocation ?
                PathRouteLocation.updateLocation((PathRouteLocation) location, element, path, offsetInSourceUnits, units, direction) :
                new PathRouteLocation(element, path, offsetInSourceUnits, units, direction);
    }

    @MireMexInternalAPI
    @Override
    public IRouteLocation getLocationAtOffset2D(final double offset, final LengthUnits targetUnits, final IRouteLocation location) {
        // no information available on Z so returns location on that same path
        return getLocationAtOffset(offset, targetUnits, location);
    }

    @Override
    public boolean contains(final IRouteLocation location) {
        if (!(location instanceof PathRouteLocation)) {
            return false;
        }
        PathRouteLocation pathLoc = (PathRouteLocation) location;
        // Paths are compared by identity here, not with equals.
        if (pathLoc.getPath() != path) {
            return false;
        }
        final double offset = pathLoc.getOffset(units);
        double from = getSourceOffset(units);
        double to = getTargetOffset(units);

        double minOffset = Math.min(from, to);
        double maxOffset = Math.max(from,  to);
        // Both ends are inclusive, and the range is the same in either direction: offsets 4 and 10
        // contain 4, 7 and 10.
        if (offset >= minOffset && offset <= maxOffset) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal instances get equal hashes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((direction == null) ? 0 : direction.hashCode());
        result = prime * result + ((element == null) ? 0 : element.hashCode());
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        long temp;
        temp = Double.doubleToLongBits(sourceOffset);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(targetOffset);
        result = prime * result + (int) (temp ^ (temp >>> 32));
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
        PathMovement other = (PathMovement) obj;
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
        if (path == null) {
            if (other.path != null) {
                return false;
            }
        } else if (!path.equals(other.path)) {
            return false;
        }
        // Comparing raw bits means 0.0 and -0.0 differ while NaN equals NaN, the same as
        // Double.equals.
        if (Double.doubleToLongBits(sourceOffset) != Double.doubleToLongBits(other.sourceOffset)) {
            return false;
        }
        if (Double.doubleToLongBits(targetOffset) != Double.doubleToLongBits(other.targetOffset)) {
            return false;
        }
        // Units are compared by identity, so the same length stored in different units is not
        // equal.
        if (units != other.units) {
            return false;
        }
        return true;
    }

}
