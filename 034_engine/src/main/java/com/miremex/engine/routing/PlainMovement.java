/*
 * PlainMovement models straight-line movement between two points inside a space, with an optional
 * level, network and network element. Each constructor rejects null arguments, fills the context
 * fields from whichever object it was given, turns both points into Positions and then calls
 * computeDistance. That call stores the source-to-target distance in the space's own units and,
 * when it is positive, marks the direction as known. Locations along the movement come from
 * getOrientation, which gives a unit vector or a fallback based on rotation, followed by
 * createRouteLocation, which steps that many pixels out from the source. contains first checks
 * that the context matches by identity, then tests the 2D distance from the segment.
 */
package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.HasLevel;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.Level;

import java.util.Objects;

/**
 * Represents movement via shortest path
 */
public class PlainMovement implements IMovement {

    private static final long serialVersionUID = -17_593_936_867_693_924L;

    /** Represents the link network */
    private final transient INetwork<?, ?> network;

    /** Represents the network markup element */
    private final transient INetworkMarkupElement element;

    /**
     * Supplies unit conversion for distance and createRouteLocation; it comes from the level,
     * network or element, or is passed in directly.
     */
    private final transient Agent space;

    /**
     * Null when built from a space, or when the network or element does not implement HasLevel.
     */
    private final transient Level level;

    /** Start location in cartesian XYZ coordinates */
    private final Position source;

    /** End location in cartesian XYZ coordinates */
    private final Position target;

    /**
     * Raw 3D distance in the space's units; distance(LengthUnits) converts it with toLengthUnits.
     * Every constructor replaces the NaN default.
     */
    private double distance = Double.NaN;

    /**
     * Null exactly when the two points coincide in 3D. getOrientation only tests it for null and
     * recomputes the vector for the dimension it was asked for.
     */
    private Position direction = null;

    /**
     * Creates an {@link PlainMovement} instance.
     *
     * @param level level
     * @param source start location during movement
     * @param target end location during movement
     */
    public PlainMovement(Level level, Point source, Point target) {
        Objects.requireNonNull(level);
        Objects.requireNonNull(source);
        Objects.requireNonNull(target);
        this.space = level.getSpace();
        this.network = null;
        this.element = null;
        this.level = level;
        this.source = new Position(source);
        this.target = new Position(target);
        computeDistance();
    }

    /**
     * Creates an {@link PlainMovement} instance.
     *
     * @param network network
     * @param source start location during movement
     * @param target end location during movement
     */
    public PlainMovement(INetwork<?, ?> network, Point source, Point target) {
        Objects.requireNonNull(network);
        Objects.requireNonNull(source);
        Objects.requireNonNull(target);
        this.space = network.getSpace();
        this.network = network;
        this.element = null;
        // The level is kept only if the network carries one; otherwise it stays null and contains
        // compares against null.
        this.level = (network instanceof HasLevel) ? ((HasLevel) network).getLevel() : null;
        this.source = new Position(source);
        this.target = new Position(target);
        computeDistance();
    }

    /**
     * Creates an {@link PlainMovement} instance.
     *
     * @param element network element
     * @param source start location during movement
     * @param target end location during movement
     */
    public PlainMovement(INetworkMarkupElement element, Point source, Point target) {
        Objects.requireNonNull(element);
        Objects.requireNonNull(source);
        Objects.requireNonNull(target);
        this.space = element.getSpace();
        // The network is derived from the element, so all three context references stay consistent
        // for contains.
        this.network = element.getNetwork();
        this.element = element;
        this.level = (element instanceof HasLevel) ? ((HasLevel) element).getLevel() : null;
        this.source = new Position(source);
        this.target = new Position(target);
        computeDistance();
    }

    /**
     * Creates an {@link PlainMovement} instance.
     *
     * @param space space
     * @param source start location during movement
     * @param target end location during movement
     */
    public PlainMovement(Agent space, Point source, Point target) {
        Objects.requireNonNull(space);
        Objects.requireNonNull(source);
        Objects.requireNonNull(target);
        this.space = space;
        this.network = null;
        this.element = null;
        this.level = null;
        this.source = new Position(source);
        this.target = new Position(target);
        computeDistance();
    }

    private void computeDistance() {
        distance = source.distance(target);
        // Example: source (0,0,0) and target (3,4,0) give distance 5 and direction (0.6,0.8,0).
        // Coincident points leave direction null, so getOrientation uses the fallback.
        if (distance > 0) {
            direction = computeUnitVector(Dimension.MODE_3D);
        }
    }

    @Override
    public Agent getSpace() {
        return space;
    }

    @Override
    public Level getLevel() {
        return level;
    }
    /**
     * Returns the position of the starting point of this movement.
     *
     * @return Source Position
     */
    public Position getSource() {
        return source;
    }
    /**
     * Returns the position of the ending point of this movement.
     *
     * @return Target Position
     */
    public Position getTarget() {
        return target;
    }

    @Override
    public INetworkMarkupElement getNetworkElement() {
        return element;
    }

    @Override
    public INetwork<?, ?> getNetwork() {
        return network;
    }

    @Override
    public MovementType getType() {
        return MovementType.PLAIN;
    }

    @Override
    public double distance(final LengthUnits targetUnits) {
        return space.toLengthUnits(distance, targetUnits);
    }

    @Override
    public String toString() {
        return (new StringBuilder("PlainMovement"))
                .append("{")
                .append("space=").append(space.getName())
                .append(", networkElement=").append(element instanceof AbstractMarkup ? ((AbstractMarkup)element).getName() : element)
                .append(", source=").append(source)
                .append(", target=").append(target)
                .append(", distance=").append(distance(LengthUnits.METER))
                .append(" ").append(LengthUnits.METER)
                .append("}").toString();
    }

    @MireMexInternalAPI
    public Position getNormal() {
        // Returns the 3D unit direction, or the fallback built from rotation when source and
        // target coincide.
        return getOrientation(Dimension.MODE_3D);
    }

    private Position getOrientation(Dimension dimension) {
        // A null direction means zero 3D length, so no vector can be formed from the coordinates.
        if (direction == null) {
            return getDefaultOrientation();
        }

        return computeUnitVector(dimension);
    }

    /**
     * Find a (backup) direction orientation with enough precision
     * to handle cases where the source and target are on top of each other.
     *
     * @return  default orientation
     */
    private Position getDefaultOrientation() {
        // When neither rotation is finite, the result stays along +x with a zero y component, and
        // its rotation slot holds NaN.
        double defaultOrientation = 1.0;
        double verDefaultOrientation = 0.0;

        double sourceRotation = source.rotation;
        double targetRotation = target.rotation;

        double alpha;
        // Source rotation wins, except at zero distance, where the target's finite rotation is
        // taken as the facing to keep.
        if (Double.isFinite(sourceRotation)) {
            // use target rotation if distance is 0 and target rotation is finite,
            // otherwise use source rotation
            if ((distance == 0) && Double.isFinite(targetRotation)) {
                alpha = targetRotation;
            } else {
                alpha = sourceRotation;
            }
        } else if (Double.isFinite(targetRotation)) {
            alpha = targetRotation;
        } else {
            alpha = Double.NaN;
        }


        // Example: alpha = π/2 gives the horizontal unit vector (0,1).
        if (Double.isFinite(alpha)) {
            defaultOrientation = Math.cos(alpha);
            verDefaultOrientation = Math.sin(alpha);
        }

        return new Position(defaultOrientation, verDefaultOrientation, 0.0, alpha, 0.0);
    }

    /**
     * Compute unit vector for direction orientation
     * @param dimension dimension the resulting vector is projected to
     * @return unit vector for a given orientation
     */
    private Position computeUnitVector(Dimension dimension) {
        boolean use3D = (dimension == Dimension.MODE_3D);

        // In 2D mode z is dropped and the vector is normalized by the 2D length. Example: source
        // (0,0,0) to target (3,0,4) gives (0.6,0,0.8) in 3D but (1,0,0) in 2D.
        double zDiff = use3D ? (target.z - source.z) : 0;
        Position orientation = new Position(target.x - source.x,
                target.y - source.y,
                zDiff, 0.0, 0.0);

        // length of the vector in the requested dimension
        double length = use3D ? source.distance(target) : source.distance2D(target);
        // The length is zero in 2D when the points differ only in z. The vector then stays
        // (0,0,0), so createRouteLocation returns the source point for any offset.
        if (length > 0) {
            orientation.x /= length;
            orientation.y /= length;
            orientation.z /= length;
        }

        // fall back to the source rotation when the vector has no XY component
        orientation.rotation = source.rotation;

        // atan2 is only meaningful with some XY component; a purely vertical vector keeps the
        // source rotation.
        if ((orientation.x != 0) || (orientation.y != 0)) {
            orientation.rotation = Math.atan2(orientation.y, orientation.x);
        }

        if (use3D) {
            // The sign is inverted, so upward movement gives a negative angle. For the 3D example
            // above, z = 0.8 gives about -0.927 rad.
            orientation.verticalRotation = -Math.asin(orientation.z);
        }

        return orientation;
    }

    @MireMexInternalAPI
    @Override
    public IRouteLocation getLocationAtOffset(final double offset, final LengthUnits units, final IRouteLocation location) {
        Position lPos = getOrientation(Dimension.MODE_3D);
        return createRouteLocation(lPos, offset, units, location);
    }

    private XYZRouteLocation createRouteLocation(Position lPos, final double offset, final LengthUnits units, final IRouteLocation location) {
        // The offset is converted to pixels so it matches the space units of the source
        // coordinates and the unit vector.
        double offsetPixels = getSpace().toPixels(offset, units);

        // Starts at the source with zero rotations, then moves offsetPixels along lPos. Offsets
        // beyond the target are not clamped.
        Position position = new Position(source.x, source.y, source.z, 0, 0);

        position.x += lPos.x * offsetPixels;
        position.y += lPos.y * offsetPixels;
        position.z += lPos.z * offsetPixels;

        position.rotation = lPos.rotation;
        position.verticalRotation = lPos.verticalRotation;

        // A passed XYZRouteLocation is updated in place through assign; any other location type
        // leads to a new XYZRouteLocation carrying this movement's context.
        return location instanceof XYZRouteLocation ?
                XYZRouteLocation.assign((XYZRouteLocation) location, this.space, this.level, this.network, this.element, position) :
                new XYZRouteLocation(this.space, this.level, this.network, this.element, position);
    }

    @MireMexInternalAPI
    @Override
    public IRouteLocation getLocationAtOffset2D(final double offset, final LengthUnits units, final IRouteLocation location) {
        Position lPos = getOrientation(Dimension.MODE_2D);
        return createRouteLocation(lPos, offset, units, location);
    }

    @Override
    public boolean contains(final IRouteLocation location) {
        // These are identity comparisons, so an equal but distinct level, network or element
        // counts as not contained.
        if ((location.getSpace() != getSpace()) ||
            (location.getLevel() != getLevel()) ||
            (location.getNetwork() != getNetwork()) ||
            (location.getNetworkElement() != getNetworkElement())) {
            return false;
        }

        Position position = location.getPosition();
        // Only x and y are tested, so z is ignored. The tolerance 0.0001 is in the same units as
        // the positions. Example: for the segment from (0,0) to (10,0), the point (5,0.00005) is
        // contained but (5,0.001) is not.
        double distanceToSegment = Utilities.getDistanceFromPointToSegment(source.x, source.y, target.x, target.y, position.x, position.y);
        if (distanceToSegment < 0.0001) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals. space, distance and direction are left out, so two
        // movements built from different spaces but with equal other fields compare equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((level == null) ? 0 : level.hashCode());
        result = prime * result + ((network == null) ? 0 : network.hashCode());
        result = prime * result + ((element == null) ? 0 : element.hashCode());
        result = prime * result + ((source == null) ? 0 : source.hashCode());
        result = prime * result + ((target == null) ? 0 : target.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // Fields are compared with equals, not identity, which differs from contains.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PlainMovement other = (PlainMovement) obj;
        if (level == null) {
            if (other.level != null)
                return false;
        } else if (!level.equals(other.level))
            return false;
        if (network == null) {
            if (other.network != null)
                return false;
        } else if (!network.equals(other.network))
            return false;
        if (element == null) {
            if (other.element != null)
                return false;
        } else if (!element.equals(other.element))
            return false;
        if (source == null) {
            if (other.source != null)
                return false;
        } else if (!source.equals(other.source))
            return false;
        if (target == null) {
            if (other.target != null)
                return false;
        } else if (!target.equals(other.target))
            return false;
        return true;
    }

}
