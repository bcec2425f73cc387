/*
 * Describes an overhead crane that works through OverheadCraneBridge objects and shares a movement
 * mode, an acceleration switch, an agent list and a queue across the crane. Speed, acceleration
 * and deceleration for trolley and bridge, and speed for the hoist, are asked for each agent and
 * for loaded or empty moves, in units chosen by the caller. Most other methods take a bridge
 * argument. These cover failure and repair, state, target, direction, priority, offsets and
 * positions, movement commands, event callbacks and per-bridge statistics, alongside crane-wide
 * utilization and reset.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.BridgeDirection;
import com.miremex.engine.markup.Crane;
import com.miremex.engine.markup.CraneProgram;
import com.miremex.engine.markup.OverheadCraneBridge;
import com.miremex.engine.markup.OverheadCraneBridgeState;
import com.miremex.engine.markup.OverheadCraneMovementMode;

import java.util.List;

/**
 * Unlike the jib crane, this does not extend IMaterialFallible; fail, repair and the failure
 * callbacks below each take a bridge, so failure is addressed bridge by bridge.
 */
public interface IOverheadCraneDescriptor<A extends Agent> extends IMaterialMarkupLibraryDescriptor {

	double trolleySpeed(A agent, boolean loading, SpeedUnits units);

	double trolleyDeceleration(A agent, boolean loading, AccelerationUnits units);

	double trolleyAcceleration(A agent, boolean loading, AccelerationUnits units);

	double hoistSpeed(A agent, boolean loading, SpeedUnits units);

	double bridgeSpeed(A agent, boolean loading, SpeedUnits units);

	double bridgeDeceleration(A agent, boolean loading, AccelerationUnits units);

	double bridgeAcceleration(A agent, boolean loading, AccelerationUnits units);


	OverheadCraneMovementMode getMovementMode();

	/**
	 * Returns current hook local position.
	 *
	 * @return the current hook position
	 */
	Point getCurrentHookPosition(OverheadCraneBridge bridge);

	/**
	 * Returns current hook absolute position.
	 */
	Position getAbsoluteHookPosition(OverheadCraneBridge bridge);

	void setMovementMode(OverheadCraneMovementMode mode);

	double getUtilization();
	void resetStats();

	/**
	 * Trolley and bridge have acceleration and deceleration methods next to this switch, while the
	 * hoist has a speed only.
	 */
	boolean isAccelerationEnabled();
	void setAccelerationEnabled(boolean value);

	double getStatisticsStartTime();


	List<Agent> getAgents();
	List<Agent> getAgentsInQueue();
	/**
	 * Returns the CraneProgram held for one bridge, the same type that moveBridgeByProgram
	 * accepts.
	 */
	CraneProgram getBridgeProgram(OverheadCraneBridge bridge);
	/**
	 * Takes one bridge and a target point and returns a list of bridges, so several bridges can
	 * come back for a single route.
	 */
	List<OverheadCraneBridge> getBridgesOnRouteTo(OverheadCraneBridge bridge, Point target);

	boolean isLoaded(OverheadCraneBridge bridge);

	void fail(OverheadCraneBridge bridge);
	void repair(OverheadCraneBridge bridge);
	boolean isFailed(OverheadCraneBridge bridge);
	void onFailed(OverheadCraneBridge bridge);
	void onRepaired(OverheadCraneBridge bridge);
	boolean isReady(OverheadCraneBridge bridge);

	/**
	 * The per-bridge counters, distances and times each take the unit for their result;
	 * timeInState also narrows the time to one OverheadCraneBridgeState.
	 */
	void resetStats(OverheadCraneBridge bridge);
	int numberOfAgentsHandled(OverheadCraneBridge bridge);
	int numberOfConflicts(OverheadCraneBridge bridge);
	double totalTravelledDistance(OverheadCraneBridge bridge, LengthUnits u);
	double totalTransportationDistance(OverheadCraneBridge bridge, LengthUnits u);
	double totalDistanceInConflict(OverheadCraneBridge bridge, LengthUnits u);
	double totalTravellingTime(OverheadCraneBridge bridge, TimeUnits u);
	double averageCycleTime(OverheadCraneBridge bridge, TimeUnits u);
	double timeInState(OverheadCraneBridge bridge, OverheadCraneBridgeState s, TimeUnits u);
	double totalTimeInConflicts(OverheadCraneBridge bridge, TimeUnits u);
	double getUtilization(OverheadCraneBridge bridge);

	/**
	 * A bridge can be driven in two ways: by a single move to a point at a given speed with a
	 * loaded flag, or by a whole CraneProgram.
	 */
	void moveBridge(OverheadCraneBridge bridge, Point targetPoint, double speed, boolean loading);
	void moveBridgeByProgram(OverheadCraneBridge bridge, CraneProgram program);
	void onBridgeMovementFinished(OverheadCraneBridge bridge);
	void onTargetReached(OverheadCraneBridge bridge);
	void onLoading(OverheadCraneBridge bridge, A agent);
	void onUnloading(OverheadCraneBridge bridge, A agent);
	void onSeize(OverheadCraneBridge bridge, A agent);
	void onRelease(OverheadCraneBridge bridge, A agent);
	/**
	 * Unlike the other callbacks, this one lists the agent before the bridge and also passes the
	 * new state.
	 */
	void onBridgeStateChange(A agent, OverheadCraneBridge bridge, OverheadCraneBridgeState state);
	void validateInitialPosition(OverheadCraneBridge bridge, double position);

	OverheadCraneBridgeState getState(OverheadCraneBridge bridge);
	Point getTargetPoint(OverheadCraneBridge bridge);
	double getPriority(OverheadCraneBridge bridge);
	BridgeDirection getDirection(OverheadCraneBridge bridge);
	double getBridgeDistanceTo(OverheadCraneBridge bridge, Point targetPoint, LengthUnits measurementUnits);
	/**
	 * This is the only query here that takes a Crane of Agent rather than a bridge.
	 */
	List<Agent> getQueue(Crane<Agent> crane);
	/**
	 * The offsets return distances in the requested units, while the position getters below return
	 * Position objects.
	 */
	double getCurrentBridgeOffset(OverheadCraneBridge bridge, LengthUnits measurementUnits);
	double getCurrentTrolleyOffset(OverheadCraneBridge bridge, LengthUnits measurementUnits);
	double getCurrentHookOffset(OverheadCraneBridge bridge, LengthUnits measurementUnits);
	/**
	 * attachAgentAnimation takes the agent to show with the bridge, while detachAgentAnimation
	 * takes only the bridge.
	 */
	void attachAgentAnimation(OverheadCraneBridge bridge, A agent2);
	void detachAgentAnimation(OverheadCraneBridge bridge);
	Position getHookPosition(OverheadCraneBridge bridge);
	Position getBridgePosition(OverheadCraneBridge bridge);
	Position getTrolleyPosition(OverheadCraneBridge bridge);
	boolean canArriveAt(OverheadCraneBridge bridge, Point sourcePoint);
	Agent getAgent(OverheadCraneBridge bridge);
}
