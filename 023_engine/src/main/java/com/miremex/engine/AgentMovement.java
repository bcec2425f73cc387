/*
 * Tracks one agent's move toward a target as a scheduled arrival time; the agent counts as moving
 * exactly while arrivalTime is not NaN. moveViaRoute asks the route provider for path data and its
 * length. moveForDistance turns that distance into an arrival time and registers the movement with
 * the space's ExtSpace. arrive, cancel and destroy clear that time, place the agent and hand off
 * the one-shot arrival callback. The agent's point on the path is derived from remaining time
 * times base speed, so setSpeed re-registers the movement with a recomputed arrival time, and each
 * stop or speed change closes a logged speed interval.
 */
package com.miremex.engine;

import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.internal.Messages;

import java.io.Serializable;

/**
 * Uses the raw Comparable, ordering movements by arrival time through compareArrival;
 * Double.compare ranks NaN, the not-moving value, above every number.
 */
abstract class AgentMovement<R extends IRouteProvider<P>, P extends IPathData>
        implements Serializable, Comparable {
    private static final long serialVersionUID = 7934282574765638524L;

    final Agent agent;

    /**
     * NaN means not moving; POSITIVE_INFINITY arises when setSpeed divides by a zero base speed,
     * and stoppedDistance then holds the distance left.
     */
    private double arrivalTime = Double.NaN;

    /**
     * Distance still to go while the speed is zero, when the arrival time is infinite.
     */
    private double stoppedDistance;

    @MireMexCustomSerialization
    private transient ArrivalCallback arrivalCallback;

    final AgentMovementExtension movementParams;

    /**
     * Replaced on each routed move, with the previous value passed to the route provider for
     * reuse; createPathData returns null in this class.
     */
    P pathData = createPathData();

    /**
     * Target of the current move, returned by getX/getY/getZ and used as the agent's location when
     * the move is stationary or has no path data.
     */
    Position position = new Position();

    /**
     * Reused buffer that receives the point computed by getPositionAtOffset.
     */
    Position outPosition = new Position();

    /**
     * Start time and speed of the speed interval currently being logged, restarted by
     * resetLogState.
     */
    private long logTimeMillis;
    private double logSpeed;
    /**
     * True when the target equals the agent's position, so updateAgentPosition uses position
     * instead of pathData.
     */
    private boolean stationary = false;

    /**
     * Only a movement that is not moving may be copied; agent, parameters and callback are shared,
     * path data and positions start fresh.
     */
    AgentMovement(AgentMovement copyOf) {
        if (copyOf.isMoving())
            throw new IllegalStateException();
        this.agent = copyOf.agent;
        this.movementParams = copyOf.movementParams;
        this.arrivalCallback = copyOf.arrivalCallback;
        resetLogState();
    }

    AgentMovement(AgentMovementExtension params) {
        movementParams = params;
        agent = params.getAgent();
        resetLogState();
    }

    /**
     * Any exception is printed to stderr and the earlier log values stay in place.
     */
    private void resetLogState() {
        try {
            logSpeed = movementParams.getSpeed();
            logTimeMillis = agent.getEngine().dateInMillis();
        } catch (Exception e) {
            System.err.println("AgentMovement.resetLogState(): " + e.toString());
        }
    }

    Agent getAgent() {
        return agent;
    }

    abstract void moveToPoint(Point destination, double targetSpeed);

    final void scheduleArrival(double time) {
        // The negated range test also rejects NaN, since every comparison with NaN is false.
        if (!(time > Double.NEGATIVE_INFINITY && time < Double.POSITIVE_INFINITY)) {
            agent.error(Messages.INVALID_PARAMETER_VALUE, "arrivalTime", time);
        }
        arrivalTime = time;
        getSpace().ext(ExtSpace.class).addMovingAgent(this);
    }

    private Agent getSpace() {
        Agent space = agent.getSpace();
        if (space == null) {
            agent.error(agent == agent.getRootAgent() ? Messages.ROOT_AGENT_NOT_IN_SPACE : Messages.AGENT_NOT_IN_SPACE);
        }
        return space;
    }

    /**
     * Cancels this movement object, notifying the arrival callback (if any)
     * of the cancellation
     */
    final void cancel() {
        stop(false);
    }

    /**
     * Does nothing when not moving. The callback is notified and cleared only if ExtSpace really
     * removed this movement, so it fires at most once: onDestroy when destroying, onCancel
     * otherwise.
     */
    private void stop(boolean callDestroy) {
        if (!isMoving()) {
            return;
        }
        ExtSpace extSpace = getSpace().ext(ExtSpace.class);
        boolean stopped = extSpace.removeMovingAgent(this);

        if (stopped) {
            if (arrivalCallback != null) {
                if (callDestroy) {
                    arrivalCallback.onDestroy(agent);
                } else {
                    arrivalCallback.onCancel(agent);
                }
                arrivalCallback = null;
            }
            // Must run before arrivalTime is cleared, because updateAgentPosition derives the
            // remaining distance from it, leaving the agent at its partial point on the path.
            syncPosition();
        }

        arrivalTime = Double.NaN;
        logMovement(true);
    }

    void syncPosition() {
        updateAgentPosition();
    }

    /**
     * Writes an entry for the span logTimeMillis..now at logSpeed only when asked and the span is
     * nonzero; the next interval is always restarted.
     */
    private void logMovement(boolean logCurrentParams) {
        long dateInMillis = agent.getEngine().dateInMillis();
        if (logCurrentParams && dateInMillis != logTimeMillis) {
            UtilitiesDatabase.logIfNeeded(agent, LoggingType.LOGGING_AGENT_MOVEMENT,
                    () -> {
                        return LogEntryFactory.agentMovementLogEntry(
                                agent.getId(), logSpeed, logTimeMillis, dateInMillis);
                    });
        }
        resetLogState();
    }

    // Movement info :

    final boolean isMoving() {
        return !Double.isNaN(arrivalTime);
    }

    final double getArrivalTime() {
        return arrivalTime;
    }

    /**
     * Returns time remaining till this movement stops (currently in engine
     * time units)
     */
    final double getRemainingTime() {
        // 0 when not moving; infinite when moving at zero speed.
        double result = 0;

        if (isMoving()) {
            result += getArrivalTime() - agent.time();
        }

        return result;
    }

    /**
     * Speed must be finite and non-negative; an equal value changes nothing.
     */
    final void setSpeed(double value) {
        if (!(value >= 0 && value < Double.POSITIVE_INFINITY)) {
            agent.error(Messages.INVALID_SPEED);
        }
        if (value == this.movementParams.speed) {
            return;
        }
        boolean movement = isMoving();
        if (movement) {
            // Remaining distance to move is evaluated as remaining distance to move to arrival
            // which in general case is time to arrival interval multiplied by current speed 
            double engineTime = agent.time();
            // Remaining distance uses the old base speed: arrival 10, now 4, base speed 2 give 12;
            // if the base speed is then 3, arrival becomes 4 + 12/3 = 8.
            double remainingDistance = arrivalTime == Double.POSITIVE_INFINITY ? stoppedDistance
                    : (getArrivalTime() - engineTime) * movementParams.getBaseSpeed();

            ExtSpace extSpace = getSpace().ext(ExtSpace.class);
            // Removed before the arrival time changes and re-added afterwards, only if it had been
            // registered.
            boolean removedFromSpace = extSpace.removeMovingAgent(this);

            this.movementParams.speed = value;
            stoppedDistance = remainingDistance;
            arrivalTime = engineTime + remainingDistance / movementParams.getBaseSpeed();
            logMovement(true);

            if (removedFromSpace) {
                extSpace.addMovingAgent(this);
            }
        } else {
            // Not moving, so there is no arrival to recompute; the log interval restarts without
            // writing an entry.
            this.movementParams.speed = value;
            logMovement(false);
        }
    }

    /**
     * A callback may be set only while not moving and when none is pending; the next arrival,
     * cancel or destroy consumes it.
     */
    void setArrivalCallback(ArrivalCallback arrivalCallback) {
        if (isMoving()) {
            agent.error(Messages.CALLBACK_SET_WHILE_MOVING);
        }
        if (this.arrivalCallback != null) {
            agent.error(Messages.CALLBACK_ALREADY_SET, this.arrivalCallback);
        }
        this.arrivalCallback = arrivalCallback;
    }

    ArrivalCallback getArrivalCallback() {
        return arrivalCallback;
    }

    /**
     * Note - imposes natural ordering that is inconsistent with equals.
     */
    public final int compareArrival(AgentMovement other) {
        return Double.compare(arrivalTime, other.arrivalTime);
    }

    void destroy() {
        stop(true);
    }

    void arrive() {
        // Setting the arrival time to now makes the remaining distance zero, so syncPosition puts
        // the agent at the path's end.
        arrivalTime = agent.time();
        syncPosition();
        arrivalTime = Double.NaN;
        logMovement(true);
        //at first set stopped state and then notify the agent(for example event handler could set new behavior)
        final ArrivalCallback callback = arrivalCallback;
        arrivalCallback = null;
        agent.onArrival();
        if (callback != null) {
            callback.onArrival(agent);
        }
    }

    P createPathData() {
        return null;
    }

    final void moveTo(Position dest, double targetSpeed) {
        moveViaRoute(dest, targetSpeed, getRouteProvider());
    }

    final void moveViaRoute(Position target, double targetSpeed,
            R routeProvider) {
        position.setLocation(target);

        // When the agent already stands exactly at the target, moveForDistance(0) arrives at once;
        // stationary is set first so that arrival places the agent at position, not along old path
        // data.
        if (agent.getPosition().equals(target, 0.0)) {
            stationary = true;
            moveForDistance(0, targetSpeed);
            stationary = true;
        } else {
            // The path is always built from the agent's current position.
            pathData = routeProvider.getPathData(agent.getPosition(), target, pathData);

            double distance = routeProvider.getLength(pathData);
            moveForDistance(distance, targetSpeed);
            stationary = false;
        }
    }

    final void updateAgentPosition() {
        double arrivalTime = getArrivalTime();
        double mu = movementParams.getBaseSpeed();
        // Example: arrival 10, now 7, base speed 2 leave 6 units to go, which the route provider
        // maps to a point.
        double distanceToGo = arrivalTime == Double.POSITIVE_INFINITY ? stoppedDistance : (arrivalTime - agent.time()) * mu;
        Position dest;
        if (pathData != null && !stationary) {
            dest = getRouteProvider().getPositionAtOffset(pathData, distanceToGo, outPosition);
        } else {
            dest = position;
        }
        agent.setXYZ(dest);
        // Rotation is copied only when the matching automatic-rotation flag is set.
        if (movementParams.automaticHorizontalRotation) {
            agent.setRotation(dest.rotation);
        }
        if (movementParams.automaticVerticalRotation) {
            agent.setVerticalRotation(dest.verticalRotation);
        }
    }

    double getX() {
        return position.x;
    }

    double getY() {
        return position.y;
    }

    double getZ() {
        return position.z;
    }

    /**
     * Zero distance arrives immediately. A positive targetSpeed sets base speed to distance /
     * targetSpeed, otherwise the current base speed is kept; distance 100 and targetSpeed 5 give
     * base speed 20 and arrival at now + 5.
     */
    final void moveForDistance(double distance, double targetSpeed) {
        if (distance == 0) {
            arrive();
            return;
        }

        if (targetSpeed > 0) {
            movementParams.setBaseSpeed(distance / targetSpeed);
        }
        logMovement(false);
        scheduleArrival(agent.time() + distance / movementParams.getBaseSpeed());
        stationary = false;
    }

    /**
     * Returns route provider for this movement.
     */
    abstract R getRouteProvider();

    /**
     * Casts, so comparing with anything other than an AgentMovement throws ClassCastException.
     */
    @Override
    public int compareTo(Object other) {
        return compareArrival((AgentMovement) other);
    }
}
