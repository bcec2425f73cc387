/*
 * Models a hop between two markup ports on a resource pool or rail network as a route movement.
 * The two ports are fixed at construction; network element, network and space are derived on each
 * call from whichever port is a network or conveyor port, target first. Distance comes from a
 * conveyor spur's merge length when either port is a spur, or from a lift trip when both ports are
 * paired with lift ports, and is zero otherwise.
 */
package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.markup.ConveyorPortImpl;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelMarkup;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.markup.NetworkPortImpl;

import java.util.Objects;

/**
 * Movement on resource pool and rail networks between two network ports. 
 * 
 */
public class PortMovement implements IMovement {
	private static final long serialVersionUID = 6953877560710215125L;

	@MireMexCustomSerialization
	private final transient MarkupPort source;
	@MireMexCustomSerialization
	private final transient MarkupPort target;
	
	/**
	 * Both ports must be non-null; no pairing between them is checked here.
	 */
	public PortMovement(MarkupPort source, MarkupPort target) {
		Objects.requireNonNull(source);
		Objects.requireNonNull(target);
		this.source = source;
		this.target = target;
	}
	
	public MarkupPort getSource() {
		return source;
	}

	public MarkupPort getTarget() {
		return target;
	}

	@Override
	public MovementType getType() {
		return MovementType.PORT;
	}

	@Override
	public Level getLevel() {
		// Level is taken from the source port only; the target port is not consulted.
		return source instanceof LevelMarkup ? ((LevelMarkup) source).getLevel() : null;
	}

	@Override
	public INetworkMarkupElement getNetworkElement() {
		// If neither port is a network or conveyor port this yields null, so getNetwork and
		// getSpace also return null.
		if (target instanceof NetworkPortImpl || target instanceof ConveyorPortImpl) return (INetworkMarkupElement) target;
		if (source instanceof NetworkPortImpl || source instanceof ConveyorPortImpl) return (INetworkMarkupElement) source;
		return null;
	}

	@Override
	public INetwork<?, ?> getNetwork() {
		INetworkMarkupElement element = getNetworkElement();
		return element == null ? null : element.getNetwork();
	}

	@Override
	public Agent getSpace() {
		INetworkMarkupElement element = getNetworkElement();
		return element == null ? null : element.getSpace();
	}

	@Override
	public double distance(LengthUnits units) {
		// A source spur wins over a target spur, and the lift case is only tried when neither port
		// is a spur.
		if (source instanceof ConveyorSpur) {
			return ((ConveyorSpur) source).getMergeLength(units);
		}
		else if (target instanceof ConveyorSpur) {
			return ((ConveyorSpur) target).getMergeLength(units);
		}
		else {
			MarkupPort sourcePairedPort = source.getPairedPort();
			MarkupPort targetPairedPort = target.getPairedPort();
			if (sourcePairedPort instanceof LiftPortImpl && targetPairedPort instanceof LiftPortImpl) {
				LiftPortImpl sourceLiftPort = (LiftPortImpl) sourcePairedPort;
				LiftPortImpl targetLiftPort = (LiftPortImpl) targetPairedPort;
				return liftDistance(sourceLiftPort, targetLiftPort, units);
			}
			// no distance defined
			return 0;
		}
	}
	
	/**
	 * Sums five legs: source to its paired lift port, that port to its lift, vertical
	 * floor-elevation gap, target lift to its port, and that port to target. For example 2 + 1 + 3
	 * + 1 + 2 gives 9.
	 */
	private double liftDistance(LiftPortImpl from, LiftPortImpl to, LengthUnits units) {
		Lift liftFrom = from.getLift();
		Lift liftTo = to.getLift();
		return from.getSpace().toLengthUnits(source.getXYZ().distance(from.getXYZ()), units)
				+ from.getSpace().toLengthUnits(from.getXYZ().distance(liftFrom.getXYZ()), units)
				+ Math.abs(liftTo.getFloorElevation(units) - liftFrom.getFloorElevation(units))
				+ to.getSpace().toLengthUnits(liftTo.getXYZ().distance(to.getXYZ()), units)
				+ to.getSpace().toLengthUnits(to.getXYZ().distance(target.getXYZ()), units);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{source=" + source.getName() + ", target=" + target.getName() + "}";
	}

	@Override
	public IRouteLocation getLocationAtOffset(double offset, LengthUnits units) {
		// The offset is ignored, so every offset maps to the source port's position; a null space
		// here makes the XYZRouteLocation constructor throw.
		return new XYZRouteLocation(getSpace(), getLevel(), getNetworkElement() == null ? null : getNetworkElement().getNetwork(), getNetworkElement(), new Position(source.getXYZ()));
	}
}
