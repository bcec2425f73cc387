/*
 * Places and moves an agent in continuous space, with coordinates and distances in pixels of its
 * space and speed held in metres per second. A static block registers one factory for three
 * extension interfaces, so whichever of them is asked for first creates this extension. Distance
 * queries convert pixels to length units through the scale of the agent's space, or of the agent
 * itself when it has no space. Every move runs stop() before a new movement starts, and arrival is
 * signalled through the environment's moving-agent timeout. Straight and path moves are built as
 * CurveMovement over STRAIGHT, network moves as ContinuousNetworkMover; both can take over a
 * movement that is already running.
 */
package com.miremex.engine;

import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.markup.AbstractCurve;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.MarkupSegment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Extension of an agent in continuous space. The agent's x, y, z are in pixels of its space; the
 * speed is held in metres per second and turned into pixels per model time unit through the
 * space's scale. Moves off a network follow straight curves ({@link CurveMovement}), moves on a
 * network use {@link ContinuousNetworkMover}; arrival comes through the space's moving-agent
 * timeout.
 */
class AgentContinuousExtension extends AgentMovementExtension implements ExtAgentContinuous {

	private static final long serialVersionUID = 3120951367225004218L;

	/**
	 * Straight route from source to target.
	 */
	static final CurveRouteProvider STRAIGHT = new CurveRouteProvider2() {
		// The curve is built by the shared CurveRouteProvider helper with no extra argument, and
		// its length is the plain 3D distance, so (0,0,0) to (3,4,0) has length 5.
		private static final long serialVersionUID = -2403478911236455871L;

		@Override
		public AbstractCurve<MarkupSegment> createCurve(double sourceX, double sourceY, double sourceZ, double dstX, double dstY, double dstZ) {
			return CurveRouteProvider.createCurve(sourceX, sourceY, sourceZ, dstX, dstY, dstZ, null);
		}

		@Override
		public double curveLength(double sourceX, double sourceY, double sourceZ, double dstX, double dstY, double dstZ) {
			return new Point(sourceX, sourceY, sourceZ).distance(new Point(dstX, dstY, dstZ));
		}
	};

	static {
		// The same factory instance is reused for all three registrations below.
		AgentExtensionFactory factory = new AgentExtensionFactory() {
			@Override
			public AgentExtension create(Agent owner) {
				// A delegate (an entity's extension) passes the space type on to the extension made here.
				ExtAgentInteractive wi = owner.tryExt(EXT_AGENT_INTERACTIVE);
				// A different space type is reported only when an interactive extension already
				// exists and is not the entity delegate; either way a new continuous extension is
				// built.
				if (wi != null && !(wi instanceof ExtAgentWithSpatialMetricsDelegate) && wi.getSpaceType() != SPACE_CONTINUOUS) {
					owner.error(UiMessages.gisSpaceConflictError, wi.getSpaceType().formatName(), SPACE_CONTINUOUS.formatName());
				}
				return new AgentContinuousExtension(owner);
			}
		};
		AgentExtensionFactory.register(EXT_AGENT_CONTINUOUS, factory);
		AgentExtensionFactory.register(ExtAgentWithSpatialMetrics.class, factory);
		// an agent in no environment (the root) sends and receives through a continuous one, as an
		// environment without a space is continuous
		AgentExtensionFactory.register(EXT_AGENT_INTERACTIVE, factory);
	}

	/**
	 * Computed once for the class and shared by every instance.
	 */
	private static final Set<Class<?>> supportedInterfaces = getSupportedInterfaces_xjal(AgentContinuousExtension.class);

	@Override
	@MireMexInternalAPI
	public boolean supportsInterface_xjal(Class<?> aInterface) {
		return supportedInterfaces.contains(aInterface);
	}

	AgentContinuousExtension(Agent owner) {
		super(owner);
	}

	@Override
	public SpaceType getSpaceType() {
		return SPACE_CONTINUOUS;
	}

	// ANIMATION: continuous space draws the agent at its own coordinates

	@Override
	public double getAnimationX() {
		return agent.getX();
	}

	@Override
	public double getAnimationY() {
		return agent.getY();
	}

	@Override
	public double getAnimationZ() {
		return agent.getZ();
	}

	@Override
	public Position getAnimationPosition(Position p) {
		return agent.getPosition(p);
	}

	/**
	 * Distances are converted with the scale of the agent's space, or with the agent's own scale
	 * when it has no space.
	 */
	private Scale scale() {
		Agent space = getSpace();
		return (space != null ? space : agent).getScale();
	}

	// DISTANCES

	@Override
	public double distanceToSq(Agent target) {
		// Squared distance in pixels, with z included; it skips the square root and keeps the same
		// ordering, which is all getNearestAgent needs.
		return agent.getXYZ().distanceSq(target.getXYZ());
	}

	@Override
	public double distanceTo(Agent target) {
		return Math.sqrt(distanceToSq(target));
	}

	@Override
	public double distanceTo(Agent target, LengthUnits units) {
		return scale().toLengthUnits(distanceTo(target), units);
	}

	@Override
	public double distanceTo(double x, double y, double z) {
		return agent.getXYZ().distance(new Point(x, y, z));
	}

	@Override
	public double distanceTo(double x, double y, double z, LengthUnits units) {
		return scale().toLengthUnits(distanceTo(x, y, z), units);
	}

	@Override
	public double distanceTo(double x, double y) {
		// Flat distance: z is ignored on both sides, so the target's z is set to 0 only to fill
		// the point.
		return agent.getXYZ().distance2D(new Point(x, y, 0));
	}

	@Override
	public double distanceTo(double x, double y, LengthUnits units) {
		return scale().toLengthUnits(distanceTo(x, y), units);
	}

	@Override
	public double distanceTo(Point target) {
		return distanceTo(target.x, target.y, target.z);
	}

	@Override
	public double distanceTo(Point target, LengthUnits units) {
		return scale().toLengthUnits(distanceTo(target), units);
	}

	@Override
	public Agent getNearestAgent(Iterable<? extends Agent> agents) {
		// The owner is skipped; the first agent at the minimum distance wins.
		Agent nearest = null;
		// With an empty collection, or one holding only the owner, the loop finds nothing and null
		// is returned.
		double min = Double.POSITIVE_INFINITY;
		for (Agent a : agents) {
			double dist = distanceToSq(a);
			// The strict comparison keeps the earliest of several agents at the same distance.
			if (dist < min && a != agent) {
				nearest = a;
				min = dist;
			}
		}
		return nearest;
	}

	@Override
	public void moveToNearestAgent(Iterable<? extends Agent> agents) {
		moveToNearestAgent(agents, -1);
	}

	@Override
	public void moveToNearestAgent(Iterable<? extends Agent> agents, double time) {
		// The agent is stopped even when no nearest agent is found, so it always ends up standing
		// still.
		stop();
		Agent nearest = getNearestAgent(agents);
		if (nearest != null) {
			// The movement heads for the nearest agent's position at this moment and does not
			// follow it if it moves later.
			moveToInTime(nearest.getX(), nearest.getY(), nearest.getZ(), time);
		}
	}

	@Override
	public List agentsInRange(Iterable<? extends Agent> agents, double range) {
		List result = new ArrayList();
		for (Agent a : agents) {
			// The range is inclusive and measured in pixels; the owner is never included.
			if (a != agent && distanceTo(a) <= range) {
				result.add(a);
			}
		}
		return result;
	}

	@Override
	public List agentsInRange(Iterable<? extends Agent> agents, double range, LengthUnits units) {
		// The range is converted into pixels first, e.g. 5 metres at 10 pixels per metre becomes
		// 50.
		return agentsInRange(agents, scale().toPixels(range, units));
	}

	// JUMPS

	@Override
	public void jumpTo(double x, double y) {
		// Keeps the current z, so only the plan position changes.
		jumpTo(x, y, agent.getZ());
	}

	@Override
	public void jumpTo(Point target) {
		jumpTo(target.x, target.y, target.z);
	}

	@Override
	public void jumpTo(double x, double y, double z) {
		stop();
		// Clears the network references so that, after the jump, the agent no longer counts as
		// standing on a network node or path.
		if (routeState != null) {
			routeState.clearNetworkRefs();
		}
		agent.setXYZ(x, y, z);
	}

	@Override
	public void setNetworkNode(Attractor node) {
		setNetworkNode(node.getOwner(), node.getPosition(null));
	}

	// MOVES

	@Override
	public void moveTo(double x, double y, double z) {
		// -1 means no time is given, so the movement is timed by the agent's speed.
		moveToInTime(x, y, z, -1);
	}

	@Override
	public void moveToInTime(double x, double y, double z, double time) {
		moveToInTime(new Point(x, y, z), time);
	}

	@Override
	public void moveToInTime(double x, double y, double z, double time, TimeUnits units) {
		// The time is first converted to model time units, e.g. 2 minutes become 120 when the
		// model time unit is the second.
		moveToInTime(x, y, z, getAgent().toModelTime(time, units));
	}

	@Override
	public void moveTo(Attractor attractor) {
		moveToInTime(attractor, -1);
	}

	@Override
	public void moveToInTime(Attractor attractor, double time) {
		// The target is the attractor's position in its owner's coordinates, passed together with
		// that owner.
		moveToInTime(attractor.getOwner(), attractor.getPosition(null), time);
	}

	@Override
	public void moveToInTime(Attractor attractor, double time, TimeUnits units) {
		moveToInTime(attractor, getAgent().toModelTime(time, units));
	}

	@Override
	public void moveToStraight(Point target) {
		moveToStraightInTime(target, -1);
	}

	@Override
	public void moveToStraight(double x, double y, double z) {
		moveToStraightInTime(new Point(x, y, z), -1);
	}

	@Override
	public void moveToStraightInTime(double x, double y, double z, double time) {
		moveToStraightInTime(new Point(x, y, z), time);
	}

	@Override
	public void moveToStraightInTime(double x, double y, double z, double time, TimeUnits units) {
		moveToStraightInTime(new Point(x, y, z), getAgent().toModelTime(time, units));
	}

	@Override
	public void moveToStraightInTime(Point target, double time, TimeUnits units) {
		moveToStraightInTime(target, getAgent().toModelTime(time, units));
	}

	/**
	 * A straight move leaves any network; zero time jumps, and zero speed without a time only
	 * stops the agent.
	 */
	@Override
	public void moveToStraightInTime(Point target, double time) {
		// A zero time is handled before the space is set up or the agent is stopped, because
		// jumpTo does both jobs itself.
		if (time == 0.0) {
			jumpTo(target);
			return;
		}
		initSpaceFromOwner();
		stop();
		// This check runs after stop(), so a move with zero speed and no time still cancels the
		// current movement.
		if (isSpeedZero() && time < 0.0) {
			return;
		}
		getRouteMovement().moveToPoint(target, time);
	}

	@Override
	public void moveTo(double x, double y, Path2D path) {
		moveToInTime(x, y, path, -1);
	}

	@Override
	public void moveToInTime(double x, double y, Path2D path, double time) {
		moveAlong(x, y, agent.getZ(), path, time);
	}

	@Override
	public void moveToInTime(double x, double y, Path2D path, double time, TimeUnits units) {
		moveToInTime(x, y, path, getAgent().toModelTime(time, units));
	}

	@Override
	public void moveTo(Point target, Path3D path) {
		moveToInTime(target, path, -1);
	}

	@Override
	public void moveToInTime(Point target, Path3D path, double time) {
		moveAlong(target.x, target.y, target.z, path, time);
	}

	@Override
	public void moveToInTime(Point target, Path3D path, double time, TimeUnits units) {
		moveToInTime(target, path, getAgent().toModelTime(time, units));
	}

	@Override
	public void moveTo(double x, double y, double z, Path3D path) {
		moveToInTime(x, y, z, path, -1);
	}

	@Override
	public void moveToInTime(double x, double y, double z, Path3D path, double time) {
		moveAlong(x, y, z, path, time);
	}

	@Override
	public void moveToInTime(double x, double y, double z, Path3D path, double time, TimeUnits units) {
		moveToInTime(x, y, z, path, getAgent().toModelTime(time, units));
	}

	/**
	 * Moves through the points of the path to the target, keeping the agent's rotations as the
	 * final ones.
	 */
	private void moveAlong(double x, double y, double z, Path2D path, double time) {
		// Same order as moveToStraightInTime: a zero time jumps straight to the target and skips
		// the path.
		if (time == 0.0) {
			jumpTo(x, y, z);
			return;
		}
		initSpaceFromOwner();
		stop();
		if (isSpeedZero() && time < 0.0) {
			return;
		}
		((CurveMovement) getRouteMovement()).moveAlongCurve(x, y, z, agent.getRotation(), agent.getVerticalRotation(), path, time);
	}

	// STATE

	@Override
	public double getTargetX() {
		// While the agent is moving this is the movement's destination; otherwise it is the
		// current position.
		return isMoving() ? movement.getX() : agent.getX();
	}

	@Override
	public double getTargetY() {
		return isMoving() ? movement.getY() : agent.getY();
	}

	@Override
	public double getTargetZ() {
		return isMoving() ? movement.getZ() : agent.getZ();
	}

	@Override
	public void updatePosition() {
		// When the agent is not moving its stored coordinates are already current, so nothing is
		// recomputed.
		if (isMoving()) {
			movement.updateAgentPosition();
		}
	}

	@Override
	@Deprecated
	public double getVelocity() {
		return getSpeed();
	}

	@Override
	@Deprecated
	public void setVelocity(double velocity) {
		setSpeed(velocity);
	}

	@Override
	public boolean isAutomaticVerticalRotation() {
		return automaticVerticalRotation;
	}

	@Override
	public void setAutomaticVerticalRotation(boolean rotate) {
		automaticVerticalRotation = rotate;
	}

	/**
	 * Pixels per model time unit: metres per second through the space's scale and the model time
	 * unit; setBaseSpeed is its inverse.
	 */
	@Override
	double getBaseSpeed() {
		// Example: 2 m/s at 10 px per metre with the minute as the model time unit gives 20 px /
		// (1/60) = 1200 px per minute.
		return scale().toPixels(getSpeedValue(), LengthUnits.METER) / getAgent().toModelTime(1, TimeUnits.SECOND);
	}

	@Override
	void setBaseSpeed(double value) {
		// Reverses getBaseSpeed: 1200 px per minute times 1/60 gives 20 px per second, which at 10
		// px per metre is 2 m/s.
		setSpeedValue(scale().toLengthUnits(value * getAgent().toModelTime(1, TimeUnits.SECOND), LengthUnits.METER));
	}

	@Override
	@MireMexInternalAPI
	public void onDestroy() {
		// The agent is stopped before its movement object is destroyed, and the superclass cleanup
		// runs last.
		stop();
		if (movement != null) {
			movement.destroy();
		}
		super.onDestroy();
	}

	@Override
	ExtEnvironmentInteractive getEnvironmentInteractive() {
		if (environment == null) {
			// Only an agent placed in an environment has one; otherwise this throws instead of
			// returning null.
			throw error(UiMessages.noEnvironmentError);
		}
		return environment.ext(EXT_ENVIRONMENT_CONTINUOUS);
	}

	@Override
	RouteProviderMovement convertToRouteMovement(AgentMovement movement) {
		// Turns a movement that is already running into a straight-curve movement, so its state is
		// carried over.
		return new CurveMovement(movement, STRAIGHT);
	}

	@Override
	RouteProviderMovement createRouteMovement() {
		return new CurveMovement(this, STRAIGHT);
	}

	@Override
	AbstractNetworkMover createNetworkMovement() {
		return new ContinuousNetworkMover(this);
	}

	@Override
	AbstractNetworkMover convertToNetworkMovement(AgentMovement movement) {
		// Takes over a running movement as a network move on the same continuous space.
		return new ContinuousNetworkMover(movement);
	}
}
