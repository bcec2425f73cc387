/*
 * Walks a pedestrian along a PedRoute. pathIndex marks the current route node, and
 * updateCurrentPoint moves it forward past nodes without a position until it reaches one with a
 * position or the route head. A lazily created QueueState compares progress toward that node over
 * time windows to flag queueing. The logging methods turn the distance covered along the route
 * since recordStartTime into an average speed entry, so recordStartTime must run before
 * logMovement.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.UtilitiesDatabase;

import java.io.Serializable;

/*
 *  Moving along a route of targets.
 */
final class GoToCommand extends PedBehavior implements Serializable {

	private static final long serialVersionUID = 1L;

	private PedRoute route;
	/**
	 * Index of the current node in route; setRoute sets it to -1 just before the first advance.
	 */
	private int pathIndex;

	private QueueState queueState;

	// for movement logging
	private long lastMovementTime;

	protected GoToCommand(PedRoute path) {
		this.setRoute(path);
	}

	@Override
	protected final PedTarget currentPoint() {
		return this.route.getNode(this.pathIndex);
	}

	final QueueState getQueueState() {
		return this.queueState;
	}

	private PedRoute getRoute() {
		return this.route;
	}

	/**
	 * Resetting the index to -1 before updateCurrentPoint makes the search start before the new
	 * route's first node, not at the old route's position.
	 */
	protected final void setRoute(PedRoute path) {
		this.route = path;
		this.pathIndex = -1;
		this.updateCurrentPoint();
	}

	protected final PedTarget getStartPoint() {
		return this.route.getHead();
	}

	protected final PedTarget updateCurrentPoint() {
		this.pathIndex = this.findCurrentIndex();
		return this.currentPoint();
	}

	// Advances to the next route node that has a position, unless already at the start point.
	private int findCurrentIndex() {
		int i = this.pathIndex;
		PedTarget point = this.currentPoint();
		// Each step pre-increments the index and stops at the first node that has a point, or
		// sooner when the node just checked is the route head.
		do {
			if (point == this.getStartPoint()) {
				return i;
			}
		} while ((point = this.route.getNode(++i)).getPoint() == null);
		return i;
	}

	private boolean hasBlockingSegment() {
		PedPath path = this.route.getChain();
		// Needs three portals from pathIndex onward; a shorter remainder never counts as blocking.
		if (pathIndex + 3 > path.size()) {
			return false;
		}

		for (int j = pathIndex; j < pathIndex + 3; j++) {
			ChannelPortal cd = path.getPoint(j);
			// Example: load 0.9 and capacity 0.3 give 0.6, which is above 0.5, so the segment
			// counts as blocking. A portal whose load is 0.8 or less is not checked further.
			if (cd.getLoad() > 0.8) {
				double free = cd.getLoad() - cd.getCapacity();
				if (free > 0.5) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The first call creates the state and resets it to the current position; later calls judge
	 * progress in the running window.
	 */
	final void updateQueue(PedExtension group, double time) {
		if (this.queueState == null) {
			this.queueState = new QueueState();
			this.queueState.reset(group, time);
		} else {
			this.queueState.update(group, time);
		}
	}

	/**
	 * Unlike updateQueue, this always restarts the window, discarding any accumulated progress.
	 */
	final void startQueue(PedExtension group, double time) {
		if (this.queueState == null) {
			this.queueState = new QueueState();
		}
		this.queueState.reset(group, time);
	}

	//*******************************************************

	@Override
	protected final PedConstants.PedAction getType() {
		return PedConstants.PedAction.GO_TO;
	}

	//*******************************************************
	// ANY LOGIC MOVEMENT LOGGING - START


	/**
	 *  Sets the reference time for movement logging of the owner agent.
	 */
	final void recordStartTime(Agent owner) {
		lastMovementTime = owner.getEngine().dateInMillis();
	}

	/**
	 *  Computes the distance traveled by the owner agent along the route up to its current location.
	 *
	 *  Used for computing the speed by {@link #logMovement(Agent)}.
	 */
	private double computeTravelledDistance(Agent owner) {
		double distance = 0;
		PedPoint2D lastPoint = route.getChain().getStart();
		PedPoint2D targetPoint;

		// Sums straight segments from the chain start through each node before pathIndex that has
		// a point, skipping nodes without one, then adds the leg to the agent's current location.
		for (int i = 0; i < pathIndex; i++) {
			PedTarget target = route.getNode(i);
			if ((targetPoint = target.getPoint()) != null) {
				distance += GeometryHelper.distance(lastPoint, targetPoint);
				lastPoint = targetPoint;
			}
		}

		distance += GeometryHelper.distance(lastPoint, PedExtensionUtils.getLocation(owner));
		return distance;
	}

	/**
	 *  Logs a movement of the owner agent for MireMex agent movement logging if need be.
	 */
	final void logMovement(Agent owner) {
		if (!LoggingType.LOGGING_AGENT_MOVEMENT.isLoggingOn(owner.getEngine())) {
			return;
		}

		final long now = owner.getEngine().dateInMillis();
		// Zero elapsed time produces no entry, which also keeps the speed division below from
		// dividing by zero.
		if (now == lastMovementTime) {
			return;
		}

		final double distance = computeTravelledDistance(owner);
		// Elapsed milliseconds become seconds, so speed is distance per second; e.g. 12 over 8000
		// ms gives 1.5.
		final double distanceInSeconds = AgentConstants.MILLISECOND.convertTo(now - lastMovementTime, AgentConstants.SECOND);
		final double speed = distance / distanceInSeconds;

		// The entry is built inside a lambda, so its construction is deferred to logIfNeeded.
		// lastMovementTime is not advanced here, so every entry spans from the time set by
		// recordStartTime.
		UtilitiesDatabase.logIfNeeded(owner, LoggingType.LOGGING_AGENT_MOVEMENT, () ->
				LogEntryFactory.agentMovementLogEntry(owner.getId(), speed, lastMovementTime, now));
	}

	// ANY LOGIC MOVEMENT LOGGING - FINISH
	//*******************************************************

	/*
	 * Tracks the agent's progress toward the current point to detect queueing.
	 */
	final class QueueState implements Serializable {

		private static final long serialVersionUID = 1L;

		private GoToCommand owner;

		double[] positions;
		private double[] speeds;

		/**
		 * Set when a window's progress falls short. It stays set until a window with enough
		 * progress restarts, or until reset is called.
		 */
		boolean queueing;

		private QueueState() {
			owner = GoToCommand.this;
			positions = new double[2]; // start time, elapsed time
			speeds = new double[2];    // start distance, distance covered
			this.queueing = false;
		}

		final void update(PedExtension extension, double time) {
			Vector3D point = extension.getPositionVector();
			PedPoint2D target = owner.currentPoint().getPoint();
			double distance = GeometryHelper.distance(point, target);
			double speed = extension.getComfortableSpeed();

			// Covered distance is the drop in straight-line distance to the current point, so it
			// is negative when the agent moves away.
			this.positions[1] = time - this.positions[0];
			this.speeds[1] = this.speeds[0] - distance;

			// Windows of 5 time units or less are never judged. Past 5 they are judged only where
			// ground density is below 2, and past 10 they are always judged.
			if (this.positions[1] > 5) {
				double density = extension.getGroundWrapper().getDensity(point);
				if (density < 2 || this.positions[1] > 10) {
					// Example: comfortable speed 1.2 over 6 time units needs 1.8 covered. Covering
					// 1.0 marks queueing and keeps the window open; covering 2.0 starts a fresh
					// window from here.
					if (this.speeds[1] < speed * this.positions[1] * 0.25) {
						this.queueing = true;
					} else {
						this.positions[0] = time;
						this.positions[1] = 0;
						this.speeds[0] = distance;
						this.speeds[1] = 0;
						this.queueing = false;
					}
				}
			}
		}

		/**
		 * Starts a new window at time, using the present distance to the current point as the
		 * baseline, and clears the queueing flag.
		 */
		final void reset(PedExtension extension, double time) {
			double distance = GeometryHelper.distance(extension.getPositionVector(), owner.currentPoint().getPoint());

			this.positions[0] = time;
			this.positions[1] = 0;
			this.speeds[0] = distance;
			this.speeds[1] = 0;
			this.queueing = false;
		}
	}

}
