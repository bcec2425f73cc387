package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelMarkup;

import java.util.Objects;

/**
 * Class representing location in path-based network.
 * 
 */
@MireMexInternalAPI
public class PathRouteLocation implements IRouteLocation {
	/**
	 * The location is a path plus an offset in fixed units; the XY position is recomputed from the
	 * path on every getPosition call.
	 */
	private static final long serialVersionUID = -3074919272072955272L;
	/**
	 * The element and path fields are transient, so default Java serialization skips them; the
	 * engine's custom serialization restores them.
	 */
	@MireMexCustomSerialization
	private final transient INetworkMarkupElement element;
	@MireMexCustomSerialization
	private final transient IPath<?> path;
	private final double offset;
	private final LengthUnits units;
	private final PathMovementDirection direction;
	/**
	 * Creates a location on a specific {@code path}, with given {@code offset}
	 * and length {@code units}.
	 * @param path - path object containing the location
	 * @param offset - offset from path start along path direction (taking path's length units into
	 *                 account)
	 * @param units - {@code offset}'s length units
	 */
	public PathRouteLocation(IPath<?> path, double offset, LengthUnits units) {
		// The path itself serves as the network element, and the direction is left null.
		this(path,path,offset,units);
	}
	/**
	 * Creates a location on a specific {@code path} and with given movement {@code direction}, 
	 * with given {@code offset} and length {@code units}.
	 * @param path - path object containing the location
	 * @param offset - offset from path start along path direction (taking path's length units into
	 *                 account)
	 * @param units - {@code offset}'s length units
	 * @param direction - direction of movement along the path
	 */
	public PathRouteLocation(IPath<?> path, double offset, LengthUnits units, PathMovementDirection direction) {
		this(path,path,offset,units,direction);
	}
	/**
	 * Creates a location on a specific {@code path}, with given {@code offset}
	 * and length {@code units}.
	 * @param element rail/resource pool element on which this location is located
	 * @param path - path object containing the location
	 * @param offset - offset from path start along path direction (taking path's length units into
	 *                 account)
	 * @param units - {@code offset}'s length units
	 */
	public PathRouteLocation(INetworkMarkupElement element, IPath<?> path, double offset, LengthUnits units) {
		// The direction is left null, so getDirection returns null for locations built this way.
		this(element, path, offset, units, null);
	}
	/**
	 * Creates a location on a specific {@code path} with given {@code offset}
	 * and length {@code units}.
	 * @param element rail/resource pool element on which this location is located
	 * @param path - path object containing the location
	 * @param offset - offset from path start along path direction (taking path's length units into
	 *                 account)
	 * @param units - {@code offset}'s length units
	 * @param direction - direction of movement along the path
	 */
	public PathRouteLocation(INetworkMarkupElement element, IPath<?> path, double offset, LengthUnits units, PathMovementDirection direction) {
		// Element and path are required, but the offset is not range-checked; it may lie before
		// the path start or past its end.
		Objects.requireNonNull(element);
		Objects.requireNonNull(path);
		this.element = element;
		this.path = path;
		this.offset = offset;
		this.units = units;
		this.direction = direction;
	}
	@Override
	public Agent getSpace() {
		return path.getSpace();
	}
	@Override
	public Position getPosition() {
		// The path length is taken in the location's own units so that offset and length compare
		// directly.
		double pathLength = path.length(units); 
		double clampedOffset = clampOffset(offset, pathLength);
		Position pos = path.getPositionAtOffset(clampedOffset, units, null);
		
		// Within range, the path's own position, including its rotation, is returned unchanged.
		if (offset == clampedOffset) return pos;
		// rare case: outside path range, extrapolate position along the path
		// note that it's not possible to extrapolate the position different from path direction,
		// so its rotation is used
	
		// so extrapolate position along path direction based on offset outside path range
		double extrapolatedOffset = offset - clampedOffset;
		// Position coordinates are in the space's pixels, so the overshoot is converted before
		// use.
		double deltaPosXY = path.getSpace().toPixels(extrapolatedOffset, units);
		double direction = pos.getRotation();

		// The position is shifted in place along the end-point rotation in the XY plane; z and
		// rotation stay as at the path end.
		pos.x += deltaPosXY * Math.cos(direction);
		pos.y += deltaPosXY * Math.sin(direction);				
		
		return pos;
	}
	
	/**
	 * Limits the offset to [0, pathLength]. The negative check runs last, so it wins if pathLength
	 * is itself negative.
	 */
	private static double clampOffset(double offset, double pathLength) {
		double res = offset;
		if (offset>pathLength) res = pathLength;
		if (offset<0) res = 0;
		return res;
	}
	@Override
	public Level getLevel() {
		return (path instanceof LevelMarkup) ? ((LevelMarkup) path).getLevel() : null;
	}
	@Override
	public INetwork<?,?> getNetwork() {
		return path.getNetwork();
	}
	@Override
	public INetworkMarkupElement getNetworkElement() {
		return element;
	}
	/**
	 * Returns path object this location is attached to.
	 * 
	 * @return path object
	 */
	public IPath<?> getPath() {
		return path;
	}
	
	/**
	 * Returns offset of this location along the path
	 * starting from path's start point.
	 * 
	 * @param unitsIn - units of returning offset
	 * @return path offset
	 */	
	public double getOffset(LengthUnits unitsIn) {
		// The offset is stored in the construction units and converted on every read.
		return units.convertTo(offset, unitsIn);
	}
	/**
	 * Returns direction of movement along the path or null
	 * @return direction of movement along the path or null
	 */
	public PathMovementDirection getDirection() {
		return direction;
	}
}
