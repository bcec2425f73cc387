package com.miremex.engine;

import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.internal.Messages;

import java.io.Serializable;

/** Generalized Agent movement implementation.
 * 
 * R is the route provider which builds the path data P between two positions.
 * The movement registers itself in the agent's space as a moving agent
 * and is ordered by its arrival time.
 */
abstract class AgentMovement<R extends IRouteProvider<P>, P extends IPathData> implements Serializable, Comparable {
	private static final long serialVersionUID = 7934282574765638524L;
	
	final Agent agent; // the Agent that this AgentMovement is describing.
	final MovementSettings settings; // the base parameters of this movement.
	private long startTimeMillis; // model date in milliseconds at the moment the logged movement state was reset
	private double arrivalTime = Double.NaN;
	private double stoppedDistance; // distance still to go while the speed is zero, when the arrival time is infinite

	
	/** Callback notified on arrival, cancellation or destruction of the movement.
	 */
	@MireMexCustomSerialization
	private transient ArrivalCallback arrivalCallback;


	/**
	 * The source movement must not be moving, or an IllegalStateException is thrown. Agent,
	 * settings and arrival callback are shared with it, and the log state starts fresh.
	 */
	AgentMovement(AgentMovement copye) {
		if (copye.isMoving()) throw new IllegalStateException();
		this.agent = copye.agent; // we reuse the same Agent
		this.settings = copye.settings; // we copy sharable parts
		this.arrivalCallback = copye.arrivalCallback;
		resetLogState();
	}
	
	AgentMovement(MovementSettings settings) {
		this.settings = settings;
		this.agent = settings.getAgent();
		resetLogState();
	}

	private double speed;
	
	/**
	 * Captures the speed and model date that the next movement log entry starts from. Exceptions
	 * are printed and swallowed, so the fields then keep their previous values.
	 */
	private void resetLogState() {
		try {
			speed = settings.getSpeed();
			startTimeMillis = agent.getEngine().dateInMillis();
		} catch (Exception e) {
			System.err.println("AgentMovement.resetLogState(): " +  e.toString());
		}
	}

	Agent getAgent() {
		return agent;
	}
 
	abstract void startMovement(Point destination, double action);
	
	/** Schedules the arrival at the given model time
	 * by registering this movement in the agent's space.
	 */
	final void scheduleArrival(double arrivalTime) {
		// The negated test also rejects NaN, which would otherwise make isMoving() report false
		// for a scheduled movement.
		if (!(arrivalTime > Double.NEGATIVE_INFINITY && arrivalTime < Double.POSITIVE_INFINITY)) {
			agent.error(Messages.INVALID_ARGUMENT, "arrivalTime", arrivalTime);
		}
		// Set before registering, because the space orders moving agents by arrival time.
		this.arrivalTime = arrivalTime;
		final Agent spaceAgent = getSpaceAgent();
		spaceAgent.ext(ExtSpace.class).addMovingAgent(this);
	}
	
	private Agent getSpaceAgent() {
		Agent spaceAgent = agent.getSpace();
		if (spaceAgent == null) {
			if (agent == agent.getRootAgent()) {
				// top-level agent 
				agent.error(Messages.ROOT_AGENT_HAS_NO_SPACE);
			}
			else {
				// immediate space agent is not set 
				agent.error(Messages.AGENT_HAS_NO_SPACE);
			}
			return null;
		}
		return spaceAgent;
	}
	
	/**
	 * Cancel agent movement
	 */
	final void cancel() {
		stop(false);
	}
	
	/**
	 * Stop moving agent and cancel its arrival event.
	 * If agent is not moving, do nothing.
	 * Execute agent's onCancel() callback (if any) if not 'destroy' call
	 * Execute agent's onDestroy() callback (if any) if 'destroy' call
	 * @param destroy true if called by destroy(), false if called by cancel()
	 */
	private void stop(boolean destroy) {
		if (!isMoving()) {
			// no movement
			return;
		}
		final Agent spaceAgent = getSpaceAgent();
		// Callbacks run only if the space still held this movement. The callback is cleared so it
		// fires at most once.
		boolean ok = spaceAgent.ext(ExtSpace.class).removeMovingAgent(this);
		if (ok) {
			// the movement was cancelled - call callback
			if (arrivalCallback != null) {
				if (destroy) {
					arrivalCallback.onDestroy(agent);
				}
				else {
					arrivalCallback.onCancel(agent);
				}
				arrivalCallback = null;
			}
			refreshPosition();
		}
		// NaN marks the movement as stopped, whether or not removal succeeded.
		arrivalTime = Double.NaN;
		logMovement(true);
	}
	


	void refreshPosition() {setAgentPosition();}

	/** Logs the finished part of the movement (if requested and model date has advanced)
	 * and resets the logged state.
	 */
	private void logMovement(boolean log) {
		long dateInMillis = agent.getEngine().dateInMillis();
		// No entry is written when the model date has not advanced since the last reset.
		if (log && dateInMillis != startTimeMillis) {
			UtilitiesDatabase.logIfNeeded(agent, LoggingType.LOGGING_AGENT_MOVEMENT,
					() -> LogEntryFactory.agentMovementLogEntry(agent.getId(), speed, startTimeMillis, dateInMillis));
		}
		resetLogState();
	}

	/** Defines whether an arrival to the destination is scheduled.
	 * 
	 * @return false, if the Agent is not moving currently (arrivalTime is NaN),
	 * true, if there is arrivalTime set
	 */
	final boolean isMoving() {
		return !Double.isNaN(arrivalTime);
	}
	
	/** Returns the destination-arrival time.
	 * 
	 * @return arrival time or NaN if the Agent is not moving currently.
	 */
	final double getArrivalTime() {
		return arrivalTime;
	}
	
	/**
	 * Returns 0 when no arrival is scheduled.
	 */
	final double getRemainingTime() {
		double fiTimeToMoveAlone = 0;
		boolean movementScheduled   = this.isMoving();
		if ( movementScheduled ) {
			fiTimeToMoveAlone += (arrivalTime - agent.time());
		}
		return fiTimeToMoveAlone;
	}
	
	
	final void setSpeed(double speed) {
		if (!(speed >= 0 && speed < Double.POSITIVE_INFINITY)) {
			agent.error(Messages.INVALID_SPEED);
		}
		// An unchanged speed leaves the arrival and the log state untouched.
		if (speed == settings.speed) return;
		if (isMoving()) { 
			// keep the remaining distance, recalculate the arrival time with the new speed
			final double time = agent.time();
			final double timeFactor = settings.getTimeFactor();
			// The remaining time is scaled by the factor read before the speed changes, then
			// divided by the factor read after it. For example, 10 time units left with factor 2
			// gives 20; a new factor of 4 puts arrival 5 units from now.
			final double timeToMove = arrivalTime == Double.POSITIVE_INFINITY ? stoppedDistance : (arrivalTime - time) * timeFactor;
			Agent spaceAgent = getSpaceAgent(); 
			ExtSpace space = spaceAgent.ext(ExtSpace.class);
			// Removed before arrivalTime changes so the space's arrival ordering is not altered
			// while registered. It is re-added only if it had been registered.
			boolean removed = space.removeMovingAgent(this);

			settings.speed = speed;
			stoppedDistance = timeToMove;
			this.arrivalTime = time + timeToMove / settings.getTimeFactor();
			// The entry is written with the speed captured at the last reset, and the reset then
			// picks up the new speed.
			logMovement(true);
			if (removed) {
				space.addMovingAgent(this);
			}
		} else {
			settings.speed = speed;
			logMovement(false);
		}
	}
	
	/** Sets the callback to be notified about the end of the movement.
	 * Reports an error if the agent is already moving or a callback is already set.
	 */
	void setArrivalCallback(ArrivalCallback arrivalCallback) {
		// A callback must be set before the movement starts, and only one at a time.
		if (isMoving()) {
			agent.error(Messages.CALLBACK_SET_WHILE_MOVING);
		}
		if (this.arrivalCallback != null) {
			agent.error(Messages.CALLBACK_ALREADY_SET, this.arrivalCallback);
		}
		this.arrivalCallback = arrivalCallback;
	}
	
	ArrivalCallback getArrivalCallback() {return arrivalCallback;}
	

	/** Compares two AgentMovements by the arrivalTime associated with them.
	 */
	public final int compareByArrival(AgentMovement another) {
		return Double.compare(this.arrivalTime, another.arrivalTime);
	}

	void destroy() {
		stop(true);
	}
	
	/**
	 * Finish an arrival - move Agent to destination position and execute arrival callback.
	 */
	void arrive() {
		// Arrival time equals now, so setAgentPosition computes a zero offset along the path. It
		// is then set to NaN so isMoving() is false while the callbacks run.
		arrivalTime = agent.time();
		refreshPosition();
		arrivalTime = Double.NaN;
		logMovement(true);
		final ArrivalCallback callback = arrivalCallback;
		arrivalCallback = null;
		agent.onArrival();
		if (callback != null) {
			callback.onArrival(agent);
		}
	}

	P pathData = newPathData();
	Position position = new Position();

	
	P newPathData() {return null;}
	
	/** Moves from the current position to the destination
	 * using the current path provider.
	 */
	final void moveTo(Position destination, double velocity) {
		moveToVia(destination, velocity, getPathProvider());
	}

	/** true when the destination equals the start position and no path is followed */
	private boolean stationary = false;
	final void moveToVia(Position destination, double velocity, R pathProvider) {
		position.setLocation(destination);
		// A destination equal to the current position, with zero tolerance, arrives at once.
		// stationary makes setAgentPosition place the agent at the stored destination.
		if (agent.getPosition().equals(destination, 0.0)) {
			stationary = true;
			moveForDistance(0, velocity);
			stationary = true;
		} else {
			// The previous path data is handed back to the provider together with the new
			// endpoints.
			this.pathData = pathProvider.getPathData(agent.getPosition(), destination, pathData);
			moveForDistance(pathProvider.getLength(pathData), velocity);
			stationary = false;
		}
	}	

	final void setAgentPosition() {
		double arrivalTime = getArrivalTime();
		P pathData = this.pathData;
		Position pi;
		// distance remaining to the destination
		double dt = arrivalTime == Double.POSITIVE_INFINITY ? stoppedDistance : (arrivalTime - agent.time()) * settings.getTimeFactor();
		// With no path or no displacement, the agent is placed directly at the stored destination.
		if (pathData == null || stationary) {
			pi = position;
		}
		else {
			// scratchPosition is passed as the output object, so no new Position is allocated per
			// refresh.
			pi = getPathProvider().getPositionAtOffset(pathData, dt, scratchPosition);
		}
		agent.setXYZ(pi);
		if (settings.rotatesHeading) {
			agent.setRotation(pi.rotation);
		}
		if (settings.rotatesVertically) {
			agent.setVerticalRotation(pi.verticalRotation);
		}
	}
	Position scratchPosition = new Position();
	
	double getX() {
		return position.x;
	}
	
	double getY() {
		return position.y;
	}
	
	double getZ() {
		return position.z;
	}

	/** Schedules the arrival after travelling the given distance;
	 * a zero distance means immediate arrival.
	 */
	final void moveForDistance(double d, double velocity) {
		// A zero distance arrives immediately, and velocity is ignored.
		if (d == 0) {
			arrive();
		}
		else {
			// A non-positive velocity keeps the previous time factor. For example, d = 100 and
			// velocity = 5 give factor 20, so arrival is 100 / 20 = 5 time units from now.
			if (velocity > 0) settings.setTimeFactor(d / velocity);
			// Resets the log state without an entry, so the next entry starts at this move.
			logMovement(false);
			scheduleArrival(agent.time() + d / settings.getTimeFactor());
			stationary = false;
		}
	}

	abstract R getPathProvider();
	abstract void setPathProvider(R route);

	@Override
	public int compareTo(Object another) {
		return compareByArrival((AgentMovement) another);
	}
}
