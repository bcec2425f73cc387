/*
 * Base for elements that join one Network. attachToNetwork binds the element once, with its index.
 * After that, the draw mode, the aggregator and the height all follow the network. The overloads
 * that take units convert the subclass's nearest-point result through the owner's space.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * Base class of network markup elements such as {@link Node} and {@link Path}.
 */
@MireMexInternalAPI
public abstract class NetworkMarkupElement extends MarkupShape3D implements INetworkMarkupElement {
	
	private static final long serialVersionUID = 5005435759762400565L;
	
	@MireMexCustomSerialization transient Network network;
	
	int index;
	
	public NetworkMarkupElement() {
	}
	
	public NetworkMarkupElement(Agent owner, ShapeDrawMode drawMode, boolean clickable) {
		super(owner, drawMode, clickable);
	}

    @Override
	public ShapeDrawMode getDrawMode() {
	    ShapeDrawMode result = super.getDrawMode();
	    // The element's own mode is narrowed to what the network also allows.
	    return this.network != null ? this.network.getDrawMode().intersection(result) : result;
	}

	/**
	 * Finds the point of the element nearest to the given point; its coordinates
	 * are transferred back via the parameter <i>result</i>.
	 */
	public abstract double getNearestPoint(final double x, final double y, final Point result);
	
	/** Returns the length in specified units */
	public double getNearestPoint(final double x, final double y, final LengthUnits units, final Point result) {
		checkFrozen();
		// Converts the value returned by the subclass to the requested units via the space.
		return getSpace().toLengthUnits(getNearestPoint(x, y, result), units);
	}

	public abstract double getNearestPoint(final double x, final double y, final double z, final Point result);
	
	/** Returns the length in specified units */
	public double getNearestPoint(final double x, final double y, final double z, final LengthUnits units, final Point result) {
		checkFrozen();
		return getSpace().toLengthUnits(getNearestPoint(x, y, z, result), units);
	}
	
	@Override
	public double getNearestPoint(final Point orig, final Point result) {
		return getNearestPoint(orig.x, orig.y, orig.z, result);
	}

    @Override
	protected AbstractMarkupAggregator<?> getAggregator() {
		// Visibility is decided by the ground when the network has one, else by the network, or
		// null when detached.
		return network != null && network.getGround() != null ? network.getGround() : network;
	}

	void attachToNetwork(Network network, int index) {
		checkFrozen();
		// A null network and a second attachment both throw, so each element belongs to at most
		// one network.
		if (network == null) {
			throw formatError(UiMessages.NULL_PARAMETER, "network");
		} else if (this.network != null) {
			throw formatError("This space markup element is already contained in some network: %s", network.getName());
		} else {
			this.network = network;
			this.index = index;
		}
	}
	
	void addNetworkHeight(final Point pt) {
		if (pt != null) {
			// Lifts a point by the network's height; a null point is ignored.
			pt.z += getNetworkZ();
		}
	}
	
	double getNetworkZ() {
		// Detached elements use height 0.
		return network == null ? 0 : network.getZ();
	}

	@Override
	public Network getNetwork() {
		return network;
	}
}
