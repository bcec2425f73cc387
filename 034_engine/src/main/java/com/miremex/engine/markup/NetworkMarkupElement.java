package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.presentation.GeometryUtil;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.List;
import java.util.Objects;

/**
* An abstract class for all markup elements forming a network
*/
@MireMexInternalAPI
abstract public class NetworkMarkupElement extends MarkupShape implements INetworkMarkupElement {
	private static final long serialVersionUID = 5005435759762400565L;

	/**
	 * Set once by setNetwork. When present, it supplies the level and the aggregator, and it
	 * limits the draw mode.
	 */
	transient Network network;
	protected transient Level level;

	/**
	 * Position of this element in its network, as given to setNetwork and returned by the
	 * network's index lookups.
	 */
	int indexInNetwork;

	private Paint densityMapColor;

	public NetworkMarkupElement() {
	}

	public NetworkMarkupElement(Agent agent) {
		super(agent);
	}

	public NetworkMarkupElement(Agent agent, ShapeDrawMode drawMode,
								boolean publicFlag) {
		super(agent, drawMode, publicFlag);
	}

	@Override
	public ShapeDrawMode getDrawMode() {
		ShapeDrawMode res = super.getDrawMode();
		if(network != null) {
			// Inside a network, the result is the network's mode limited by the element's own
			// mode.
			return network.getDrawMode().limitBy(res);
		} else {
			return res;
		}
	}

	/**
	 * Finds nearest point on this network element to the given point.
	 * @param x
	 * @param y
	 * @param result will contain the nearest point after method call
	 * @return square of the distance from (x,y) to the nearest point on this network element
	 */
	abstract public double getNearestPoint(double x, double y, Point result);

	public double getNearestPoint(double x, double y, LengthUnits lengthUnits,
			Point result) {
		requireInitialized();
		return getSpace().toLengthUnits(getNearestPoint(x, y, result),
				lengthUnits);
	}

	/**
	 * Finds nearest point on this network element to the given point.
	 * @param x
	 * @param y
	 * @param z
	 * @param result will contain the nearest point after method call
	 * @return square of the distance from (x,y,z) to the nearest point on this network element
	 */
	abstract public double getNearestPoint(double x, double y, double z, Point result);

	public double getNearestPoint(double x, double y, double z, LengthUnits lengthUnits, Point result) {
		requireInitialized();
		return getSpace().toLengthUnits(getNearestPoint(x, y, z, result), lengthUnits);
	}

	@Override
	public double getNearestPoint(Point position, Point result) {
		// Uses the 3D variant, so position.z is taken into account.
		return getNearestPoint(position.x, position.y, position.z, result);
	}

	@Override
	public Network getNetwork() {
		return network;
	}

	@Override
	protected AbstractMarkupAggregator<?> getAggregator() {
		// The network takes precedence over the level as the aggregator.
		return network != null? network: level;
	}

	@Override
	public Level getLevel() {
		// Inside a network, the network's level is used instead of the level field.
		return network != null ? network.getLevel() : level;
	}

	public void setLevel(Level level) {
		if(level == null) {
			formatError(Messages.NULL_ARGUMENT, "level");
		}
		if(this.level != null) {
			formatError("This space markup element is already contained in some level: %s", level.getName());
		}
		this.level = level;
		// Placing the element on a level also makes the level's owner the element's owner.
		setOwner(level.getOwner());
	}

	@MireMexInternalAPI
	public void setNetwork(Network network, int index) {
		requireNotInitialized();
		if(network == null) {
			throw formatError(Messages.NULL_ARGUMENT, "network");
		}
		if(this.network != null) {
			throw formatError("This space markup element is already contained in some network: %s", network.getName());
		}
		this.network = network;
		// The index is stored as given; the network reads it back through getNodeIndex and
		// getPathIndex.
		this.indexInNetwork = index;
	}

	/** 
	 * Adds the z offset of the level and the network to the given point.
	 */
	final void addLevelOffset(Point p) {
		if (p != null) {
			p.z += getTotalZOffset();
		}
	}
	final double subtractLevelOffset(double z) {
		return z - getTotalZOffset();
	}

	/**
	 * Sum of the level z and the network z, where a missing one counts as 0. A level at 10 with a
	 * network at 2 gives 12.
	 */
	double getTotalZOffset() {
		double offset = 0.0;
		if (getLevel() != null) {
			offset += getLevel().getZ();
		}
		if (getNetwork() != null) {
			offset += getNetwork().getZ();
		}
		return offset;
	}

	@Override
	protected void appendAttributes(List<String> attributeNames, List<String> attributeValues) {
		super.appendAttributes(attributeNames, attributeValues);
		if (hasFlag(GeometryUtil.DENSITY_MAP_COLOR)) {
			GeometryUtil.addAttribute(attributeNames, attributeValues, "density-map-color", densityMapColor);
		}
	}

	protected void setDensityMapColor(Paint paint) {
		// The flag is set only on an actual change. appendAttributes therefore writes the density
		// map color only after a color different from the current one has been set.
		if (Objects.equals(paint, densityMapColor)) {
			return;
		}
		this.densityMapColor = paint;
		setFlag(GeometryUtil.DENSITY_MAP_COLOR);
	}
}
