/*
 * Models one route step that goes straight from one markup port to another. The constructor copies
 * the ports' coordinates into two new positions, and RouteData later writes rotations into those
 * positions from neighbouring movements. Level, network element, network and space are derived
 * from the port types, and the target is preferred for network elements. The length is a conveyor
 * spur's merge length or a path through two lifts, and is zero otherwise.
 */
package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.markup.ConveyorPortImpl;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.HasLevel;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelGate;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.markup.NetworkPortImpl;

import java.util.Objects;

/**
 * Movement from one MarkupPort to another.
 */
public class PortMovement implements IMovement {
    /**
     * The ports are transient, so Java serialization writes only the two positions; after
     * deserialization both ports are null, which is why equals and hashCode guard against null.
     */
    private final transient MarkupPort source;
    private final transient MarkupPort target;
    private final Position sourcePosition;
    private final Position targetPosition;

    public PortMovement(MarkupPort source, MarkupPort target) {
        Objects.requireNonNull(source);
        Objects.requireNonNull(target);
        this.source = source;
        this.target = target;
        // New Position objects rather than the ports' own coordinates, so RouteData can set
        // rotation and verticalRotation on them without touching the ports.
        this.sourcePosition = new Position(source.getXYZ());
        this.targetPosition = new Position(target.getXYZ());
    }

    /**
     * @return the source port
     */
    public MarkupPort getSource() {
        return source;
    }

    public Position getSourcePosition() {
        return sourcePosition;
    }

    /**
     * @return the target port
     */
    public MarkupPort getTarget() {
        return target;
    }

    public Position getTargetPosition() {
        return targetPosition;
    }

    @Override
    public Level getLevel() {
        // The level is taken from the source port only; a target on another level does not change
        // it, and null is returned when the source has none.
        return source instanceof HasLevel ? ((HasLevel) source).getLevel() : null;
    }

    @Override
    public INetworkMarkupElement getNetworkElement() {
        // Target is checked before source, so a movement between two network ports reports the
        // target's element.
        if (target instanceof NetworkPortImpl || target instanceof ConveyorPortImpl)
            return (INetworkMarkupElement) target;
        else if (source instanceof NetworkPortImpl || source instanceof ConveyorPortImpl)
            return (INetworkMarkupElement) source;
        else return null;
    }

    @Override
    public INetwork<?, ?> getNetwork() {
        INetworkMarkupElement networkElement = getNetworkElement();
        return networkElement == null ? null : networkElement.getNetwork();
    }

    @Override
    public Agent getSpace() {
        INetworkMarkupElement networkElement = getNetworkElement();
        if (networkElement != null) {
            return networkElement.getSpace();
        }
        else if (target instanceof LevelGate) {
            return ((LevelGate) target).getSpace();
        }
        else if (source instanceof LevelGate) {
            return ((LevelGate) source).getSpace();
        }
        else {
            return null;
        }
    }

    @Override
    public MovementType getType() {
        return MovementType.PORT;
    }

    @Override
    public double distance(LengthUnits units) {
        // A spur at the source wins over one at the target, and its merge length is the whole
        // distance.
        if (source instanceof ConveyorSpur) {
            return ((ConveyorSpur) source).getMergeLength(units);
        }
        if (target instanceof ConveyorSpur) {
            return ((ConveyorSpur) target).getMergeLength(units);
        }

        MarkupPort sourcePairedPort = source.getPairedPort();
        MarkupPort targetPairedPort = target.getPairedPort();

        // Both ports must pair with lift ports; otherwise the movement has no length and 0 is
        // returned.
        if (sourcePairedPort instanceof LiftPortImpl && targetPairedPort instanceof LiftPortImpl) {
            return distanceViaLifts((LiftPortImpl)sourcePairedPort, (LiftPortImpl)targetPairedPort, units);
        }
        return 0.0;
    }

    private double distanceViaLifts(LiftPortImpl fromPort, LiftPortImpl toPort, LengthUnits units) {
        Lift fromLift = fromPort.getLift();
        Lift toLift = toPort.getLift();
        // Sums five legs: source to its paired lift port, that port to its lift, the vertical gap
        // between the lift floors, the target lift to its port, and that port to the target.
        // Planar legs are converted from each port's space units. Example: legs of 1 and 2 m,
        // floors at 0 and 4 m, then 2 and 1 m give 1+2+4+2+1 = 10 m.
        return fromPort.getSpace().toLengthUnits(source.getXYZ().distance(fromPort.getXYZ()), units)
                + fromPort.getSpace().toLengthUnits(fromPort.getXYZ().distance(fromLift.getXYZ()), units)
                + Math.abs(toLift.getFloorElevation(units) - fromLift.getFloorElevation(units))
                + toPort.getSpace().toLengthUnits(toLift.getXYZ().distance(toPort.getXYZ()), units)
                + toPort.getSpace().toLengthUnits(toPort.getXYZ().distance(target.getXYZ()), units);
    }

    @Override
    public String toString() {
        // Computes the distance in metres on each call, so printing also runs the lift arithmetic.
        return getClass().getSimpleName() + "{" +
                "source=" + source.getName() +
                ", target=" + target.getName() +
                ", distance=" + distance(LengthUnits.METER) + " " + LengthUnits.METER +
                '}';
    }

    @Override
    public IRouteLocation getLocationAtOffset(double offset, LengthUnits units, IRouteLocation location) {
        Agent space = getSpace();
        Level level = getLevel();
        INetwork<?, ?> network = getNetworkElement() == null ? null : getNetworkElement().getNetwork();
        INetworkMarkupElement networkElement = getNetworkElement();
        // Every offset maps to a fresh copy of the source position, so rotations written into the
        // returned location never alter this movement's stored position.
        Position position = new Position(getSourcePosition());
        // An XYZRouteLocation passed in is overwritten and returned, which avoids an allocation;
        // any other kind of location is ignored and a new one is built.
        if (location instanceof XYZRouteLocation) {
            XYZRouteLocation.assign(((XYZRouteLocation) location), space, level, network, networkElement, position);
            return location;
        }
        
        return new XYZRouteLocation(space, level, network, networkElement, position);
    }

    @MireMexInternalAPI
    @Override
    public IRouteLocation getLocationAtOffset2D(double offset, LengthUnits units, IRouteLocation location) {
        return getLocationAtOffset(offset, units, location);
    }

    @Override
    public boolean contains(IRouteLocation location) {
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the two ports take part, matching equals, so rotations set later on the positions
        // never change the hash.
        result = prime * result + ((source == null) ? 0 : source.hashCode());
        result = prime * result + ((target == null) ? 0 : target.hashCode());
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
        PortMovement other = (PortMovement) obj;
        if (source == null) {
            if (other.source != null) {
                return false;
            }
        } else if (!source.equals(other.source)) {
            return false;
        }
        if (target == null) {
            if (other.target != null) {
                return false;
            }
        } else if (!target.equals(other.target)) {
            return false;
        }
        return true;
    }

    private static final long serialVersionUID = 6953877560710215125L;
}
