package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelMarkup;

import java.util.Objects;

/**
 * Straight direct point-to-point movement mode between
 * two arbitrary points defined in root coordinate system.
 * 
 */
public class PlainMovement implements IMovement {
	/**
	 * Direction, heading and pitch are computed once in the constructor from the final source and
	 * target.
	 */
	private static final long serialVersionUID = -17593936867693924L;
	/**
	 * The transient fields are skipped by default serialization and restored by the engine's
	 * custom serialization.
	 */
	@MireMexCustomSerialization
	private final transient INetwork<?,?> network;
	@MireMexCustomSerialization
	private final transient INetworkMarkupElement element;
	@MireMexCustomSerialization
	private final transient Agent space;
	@MireMexCustomSerialization
	private final transient Level level;
	private final Point source, target;
	/**
	 * The length is in the space's pixel units, and it stays NaN until computeDirection runs.
	 */
	private double length = Double.NaN;
	private double dirX, dirY, dirZ;
	private double heading;
	private double pitch;

	/**
	 * Constructor for {@link PlainMovement} between two arbitrary points on level in {@code space}.
	 * @param level - level on which movement path is located
	 * @param source - source point.
	 * @param target - destimation point
	 */
	public PlainMovement(Level level, Point source, Point target) {
		Objects.requireNonNull(level);
		Objects.requireNonNull(source);
		Objects.requireNonNull(target);
		this.space = level.getSpace();
		// Only the level and its space are known here; network and element remain null.
		this.network = null;
		this.element = null;
		this.level = level;
		this.source = source;
		this.target = target;
		
		computeDirection();
	}
	
	/**
	 * Constructor for {@link PlainMovement} between two arbitrary points on network element.
	 * @param element network element
	 * @param source - source point.
	 * @param target - destimation point
	 */
	public PlainMovement(INetworkMarkupElement element, Point source, Point target) {
		Objects.requireNonNull(element);
		Objects.requireNonNull(source);
		Objects.requireNonNull(target);
		this.space = element.getSpace();
		this.network = element.getNetwork();
		this.element = element;
		// The level is taken only from LevelMarkup elements and is null otherwise.
		this.level = (element instanceof LevelMarkup) ? ((LevelMarkup)element).getLevel() : null;
		this.source = source;
		this.target = target;
		
		computeDirection();
	}
	
	/**
	 * Constructor for {@link PlainMovement} between two arbitrary points in {@code space}.
	 * @param space - space containing points.
	 * @param source - source point.
	 * @param target - destination point
	 */
	public PlainMovement(Agent space, Point source, Point target) {
		Objects.requireNonNull(space);
		Objects.requireNonNull(source);
		Objects.requireNonNull(target);
		this.space = space;
		this.network = null;
		this.element = null;
		this.level = null;
		this.source = source;
		this.target = target;
		
		computeDirection();
	}
	
	/**
	 * Builds a unit direction vector. Example: (0,0,0) to (3,4,0) gives length 5, direction (0.6,
	 * 0.8, 0), heading atan2(0.8, 0.6) ≈ 0.927 rad and pitch 0.
	 */
	private void computeDirection() {
		length = source.distance(target);
		// If the length is infinite or NaN, direction, heading and pitch stay 0, and distance and
		// getLocationAtOffset fall back to their non-finite branches.
		if (Double.isFinite(length) && length > 0) {
			dirX = target.x - source.x;
			dirY = target.y - source.y;
			dirZ = target.z - source.z;
			dirX /= length;
			dirY /= length;
			dirZ /= length;
			heading = Math.atan2(dirY, dirX);
			// The sign is flipped, so a target above the source gives a negative pitch.
			pitch = -Math.asin(dirZ);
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
	 * Returns source movement point.
	 * 
	 * @return source movement point
	 */
	public Point getSource() {
		return source;
	}

	/**
	 * Returns target movement point.
	 * 
	 * @return target movement point
	 */
	public Point getTarget() {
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
	public double distance(LengthUnits units) {
		// A non-finite length counts as zero, which keeps route distance sums finite.
		if (!Double.isFinite(length)) return 0.0;
		return space.toLengthUnits(length, units);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{space=" + space.getName()
				+ ", networkElement="
				+ (element instanceof AbstractMarkup ? ((AbstractMarkup)element).getName() : element)
				+ ", source=" + source
				+ ", target=" + target + "}";
	}

	@Override
	public IRouteLocation getLocationAtOffset(double offset, LengthUnits units) {
		// Without a usable direction, every offset maps to the source point.
		if (!Double.isFinite(length)) {
			return new XYZRouteLocation(space, level, network, element, new Position(source));
		}
		// The offset is not clamped: negative values lie behind the source, and values beyond the
		// length lie past the target on the same line.
		double lengthPixels = getSpace().toPixels(offset, units);
		Position pos = new Position();
		
		pos.x = source.x + lengthPixels * dirX;
		pos.y = source.y + lengthPixels * dirY;
		pos.z = source.z + lengthPixels * dirZ;
		pos.rotation = heading;
		pos.verticalRotation = pitch;
		
		return new XYZRouteLocation(space, level, network, element, pos);
	}
}
