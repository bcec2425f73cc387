package com.miremex.engine;

import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.internal.Messages;

import java.io.Serializable;

/**
 * This abstract class describes the stateful information of moving {@link Agent}.
 * Concrete movement abstraction is implemented in subclasses.
 *
 * <p>
 * Approaching to particular position and cancelling both implemented here.
 * It also allows to retrieve the arrival time, track current position and rotation,
 * scheduling callbacks run after arrival, managing and controlling speed.
 *
 * @param <R> class determining routing strategy
 * @param <P> class holding route metadata, necessary for processing full route
 */
abstract class AgentMovement<R extends IRouteProvider<P>, P extends IPathData> implements Serializable, Comparable{
    private static final long serialVersionUID = 7934282574765638524L;

    final Agent agent;
    /**
     * NaN means no movement is scheduled, and isScheduled tests for it.
     */
    private double scheduledArrival = Double.NaN;
    /**
     * Distance still to go while the speed is zero, when the arrival time is infinite.
     */
    private double stoppedDistance;
    @MireMexCustomSerialization
    private transient ArrivalCallback arrivalCallback;
    final MovementState movementState;

    /**
     * This runs while the constructor runs, before subclass fields are set, so an override of
     * createPathData cannot rely on them.
     */
    P pathData = createPathData();
    Position location = new Position();
    /**
     * This is reused as the output of getPositionAtOffset.
     */
    Position positionBuffer = new Position();

    /**
     * These hold the start time and speed of the segment that logMovement writes next.
     */
    private long logTimeMillis;
    private double logSpeed;
    private boolean sameSpot = false;

    /**
     * Takes over the agent, movement state and arrival callback of a movement that must not be
     * moving.
     */
    AgentMovement(AgentMovement previous) {
        if(previous.isScheduled()) {
            throw new IllegalStateException();
        }
        agent = previous.agent;
        movementState = previous.movementState;
        arrivalCallback = previous.arrivalCallback;
        resetLogState();
    }

    AgentMovement(MovementState ms) {
        movementState = ms;
        agent = ms.getAgent();
        resetLogState();
    }

    private void resetLogState() {
        // Any exception is printed and not rethrown, so construction and logging go on.
        try {
            logSpeed = movementState.getSpeed();
            logTimeMillis = agent.getEngine().dateInMillis();
        } catch (Exception ex) {
            System.err.println("AgentMovement.resetLogState(): " + ex.toString());
        }
    }

    Agent getAgent(){
        return agent;
    }

    abstract void moveToPoint(Point p, double speed);

    final void scheduleArrival(double dt) {
        // The negated check also rejects NaN, which would otherwise read as not scheduled.
        if(!(dt > Double.NEGATIVE_INFINITY && dt < Double.POSITIVE_INFINITY)){
            agent.error(Messages.INVALID_VALUE, "arrivalTime", dt);
        }
        scheduledArrival = dt;
        getSpaceAgent().ext(ExtSpace.class).addMovingAgent(this);
    }


    private Agent getSpaceAgent(){
        Agent space = agent.getSpace();
        if (space == null){
            agent.error((agent == agent.getRootAgent())
                    ? Messages.ROOT_AGENT_NO_SPACE
                    : Messages.AGENT_NO_SPACE
            );
        }
        return space;
    }

    final void cancel() {
        stopMovement(false);
    }

    private void stopMovement(boolean destroyed) {
        if(!isScheduled()) {
            return;
        }
        // Callbacks and onStop run only if the movement was still registered with the space.
        if(getSpaceAgent().ext(ExtSpace.class).removeMovingAgent(this)) {
            if(arrivalCallback != null) {
                if (destroyed) {
                    arrivalCallback.onDestroy(agent);
                } else {
                    arrivalCallback.onCancel(agent);
                }
                arrivalCallback = null;
            }

            onStop();
        }
        // This is reset only after onStop, because updatePosition uses the arrival time to place
        // the agent.
        scheduledArrival = Double.NaN;

        // logging the state:
        logMovement(true);
    }

    /**
     * Gets called when agent stops moving - completes or got canceled
     */
    void onStop() {
        updatePosition();
    }

    /**
     * @param nextState true means that the movement segment logged so far ends now and is written to the log,
     *  false means that only the log state is reset
     */
    private void logMovement(boolean nextState) {
        long time = agent.getEngine().dateInMillis();
        // Zero-length segments are not written, and the entry is built lazily through the
        // supplier.
        if (nextState && time != logTimeMillis) {
            UtilitiesDatabase.logIfNeeded(
                agent,
                LoggingType.LOGGING_AGENT_MOVEMENT,
                () -> LogEntryFactory.agentMovementLogEntry(agent.getId(), logSpeed, logTimeMillis, time)
            );
        }
        resetLogState();
    }

    /**
     * Returns true if actual movement is scheduled now.
     */
    final boolean isScheduled() {
        return !Double.isNaN(scheduledArrival);
    }

    final double getArrivalTime() {
        return scheduledArrival;
    }

    final double remainingTime() {
        // This is zero when not moving.
        double remains = 0;
        if(isScheduled()) {
            remains += (scheduledArrival - agent.time());
        }
        return remains;
    }

    final void setSpeed(double speed) {
        // Speed must be finite and non-negative, and NaN fails the check.
        if(!((speed >= 0) && (speed < Double.POSITIVE_INFINITY))) {
            agent.error(Messages.INVALID_SPEED);
        }
        if(speed == movementState.speed) {
            return;
        }

        if(isScheduled()) {
            double curTime = agent.time();
            // Keeps the remaining distance, so if the speed per time unit doubles, the remaining
            // time halves.
            double totalMeters = scheduledArrival == Double.POSITIVE_INFINITY ? stoppedDistance
                    : (scheduledArrival - curTime) * movementState.speedPerTimeUnit();

            // cancel & re-schedule
            ExtSpace space = getSpaceAgent().ext(ExtSpace.class);
            // The movement is taken out before its arrival time changes and put back afterwards,
            // since movements compare by arrival time. It is re-added only if it was registered.
            boolean needScheduling = space.removeMovingAgent(this);
            movementState.speed = speed;
            stoppedDistance = totalMeters;
            scheduledArrival = curTime + totalMeters / movementState.speedPerTimeUnit();

            logMovement(true);

            if(needScheduling) {
                space.addMovingAgent(this);
            }
        } else {
            movementState.speed = speed;

            logMovement(false);
        }
    }

    void setArrivalCallback(ArrivalCallback callback){
        if(isScheduled()) {
            agent.error(Messages.CALLBACK_WHILE_MOVING);
        }

        if(this.arrivalCallback != null) {
            agent.error(Messages.CALLBACK_ALREADY_SET, this.arrivalCallback);
        }

        this.arrivalCallback = callback;
    }

    ArrivalCallback getArrivalCallback(){
        return arrivalCallback;
    }

    /**
     * Compare the scheduledArrival time.
     */
    public final int compareArrivalTo(AgentMovement other) {
        return Double.compare(scheduledArrival, other.scheduledArrival);
    }

    /**
     * Called when the agent is destroyed. (The movement is removed from the moving ones.)
     */
    void destroy() {
        stopMovement(true);
    }

    /**
     * Does not perform any agent movement. Just notifies the agent that it has
     * arrived (onArrival) and runs the scheduled code after arrival.
     */
    void arrive(){
        // Setting the arrival time to now makes the distance computed in updatePosition zero.
        scheduledArrival = agent.time();
        onStop();
        scheduledArrival = Double.NaN;
        logMovement(true);

        final ArrivalCallback callback = arrivalCallback;
        arrivalCallback = null;

        agent.onArrival();

        if(callback != null) {
            callback.onArrival(agent);
        }
    }

    P createPathData() {
        return null;
    }

    final void moveToPosition(Position target, double speed) {
        moveToPositionVia(target, speed, getRouteProvider());
    }

    final void moveToPositionVia(Position target, double speed, R routeProvider) {
        location.setLocation(target);
        if (agent.getPosition().equals(target, 0)){
            // The agent is already at the target, so it arrives at once without scheduling, and
            // updatePosition uses location instead of the path.
            sameSpot = true;
            moveDistance(0, speed);
            sameSpot = true;
        }
        else {
            pathData = routeProvider.getPathData(agent.getPosition(), target, pathData);
            double dist = routeProvider.getLength(pathData);

            moveDistance(dist, speed);
            sameSpot = false;
        }
    }

    final void updatePosition(){
        // This is (arrival time − now) × speed per time unit, which is zero at arrival.
        double spentDist = getArrivalTime() == Double.POSITIVE_INFINITY ? stoppedDistance
                : (getArrivalTime() - agent.time()) * movementState.speedPerTimeUnit();

        Position pp = ((pathData != null) && !sameSpot)
                ? getRouteProvider().getPositionAtOffset(pathData, spentDist, this.positionBuffer)
                : location;

        agent.setXYZ(pp);

        if (movementState.autoRotate) {
            agent.setRotation(pp.rotation);
        }
        if (movementState.autoRotateVertically) {
            agent.setVerticalRotation(pp.verticalRotation);
        }
    }

    double getX() {
        return location.x;
    }

    double getY() {
        return location.y;
    }

    double getZ() {
        return location.z;
    }

    final void moveDistance(double distance, double speed) {
        // moving without scheduling right here
        if(distance == 0.d) {
            arrive();
            return;
        }

        // Travel time is set only for a positive speed, which avoids dividing by zero.
        if(speed > 0.0) {
            movementState.setTravelTime(distance / speed);
        }
        // Starts a new log segment without writing one.
        logMovement(false);

        scheduleArrival(agent.time() + distance / movementState.speedPerTimeUnit());

        sameSpot = false;
    }

    abstract R getRouteProvider();
    abstract void setRouteProvider(R r);

    /**
     * Compares current object with the specified object for order. Returns a
     * negative integer, zero, or a positive integer as this object is less than,
     * equal to, or greater than the specified object. Function is just an alias
     * for compareArrivalTo() method.
     */
    @Override
    public int compareTo(Object anotherObject) {
        // An argument that is not an AgentMovement throws ClassCastException.
        return compareArrivalTo((AgentMovement)anotherObject);
    }
}
