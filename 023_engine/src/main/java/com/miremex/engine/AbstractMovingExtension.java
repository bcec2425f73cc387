package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.NetworkPlacement;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;

/**
 * Common base class for any moving agent, built on {@link AbstractInteractiveExtension}.
 */
abstract class AbstractMovingExtension<M extends RouteProviderMovement>
		extends AbstractInteractiveExtension
		implements ExtAgentWithSpatialMetrics
{
	private static final long serialVersionUID = -5652615532515742293L;

//region fields / common

	int positionSeed;
	NetworkPlacement networkPlacement;

	/**
	 * Current movement, created on demand.
	 */
	AgentMovement movement;
	/**
	 * Stored in meters per second, as the SpeedUnits conversions show. For example, a speed of 36
	 * km/h is stored as 10.
	 */
	double speed = 10d;

	boolean automaticHorizontalRotation = true;
	boolean automaticVerticalRotation = false;

//endregion
//region constructor

	AbstractMovingExtension(Agent agent)
	{
		super(agent);
	}

//endregion
//region Movement API

	/**
	 * @return if this object is moving
	 */
	@Override
	public final boolean isMoving()
	{
		return movement != null && movement.isMoving();
	}

	/**
	 * @return arrival time if started moving or 0 if not moving.
	 */
	@Override
	public final double timeToArrival()
	{
		// This is the remaining time in model time units, not an absolute arrival time. It is 0
		// with no movement.
		return movement != null ? movement.getRemainingTime() : 0d;
	}

	/**
	 * @return arrival time if started moving or 0 if not moving
	 */
	@Override
	public final double timeToArrival(TimeUnits units)
	{
		return getAgent().toTimeUnits(timeToArrival(), units);
	}

	/**
	 * Cancels the current movement, if any.
	 */
	@Override
	public final void stop()
	{
		if (movement != null) {
			movement.cancel();
		}
	}

	@Override
	public void setAutomaticHorizontalRotation(boolean automaticHorizontalRotation)
	{
		//do nothing if same
		if (automaticHorizontalRotation == isAutomaticHorizontalRotation()) {
			return;
		}
		this.automaticHorizontalRotation = automaticHorizontalRotation;
	}

	@Override
	public boolean isAutomaticHorizontalRotation()
	{
		return automaticHorizontalRotation;
	}

//endregion
//region moving / network

	/**
	 * @return the {@link com.miremex.engine.markup.INetwork INetwork} on which this agent is located.
	 */
	@Override
	public INetwork getNetwork()
	{
		return (networkPlacement != null && networkPlacement.getNetwork() instanceof INetwork) ? (INetwork)networkPlacement.getNetwork() : null;
	}

	@Override
	public void setNetwork(INetwork network)
	{
		// A null network means leaving the network through the node path, which detaches and
		// reverts the movement.
		if (network == null) {
			setNetworkNode(null, null);
			return;
		}

		INetwork currentNetwork = getNetwork();
		// The movement is converted only when entering a network from free space. A running move
		// is cancelled before conversion.
		if (currentNetwork == null
				&& movement instanceof RouteProviderMovement) {
			if (movement.isMoving()) {
				movement.cancel();
			}
			movement = convertToNetworkMovement(movement);
		}

		deliveryOrdinalMap();
		// setSpace leaves any current network first, so the placement below starts from a detached
		// state.
		setSpace(network.getSpace());

		INode nearestNode = null;
		// The first node containing the current x/y wins. If none contains it, the agent is placed
		// with a null node.
		for (int i = 0; i < network.getNodeCount(); i++) {
			INode possibleNearest = network.getNode(i);
			if (possibleNearest.contains(agent.getX(), agent.getY())) {
				nearestNode = possibleNearest;
				break;
			}
		}

		networkPlacement.place(network, nearestNode, null);
	}

	/**
	 * Creates the network placement if there is none yet.
	 */
	final void deliveryOrdinalMap()
	{
		if (networkPlacement == null) {
			networkPlacement = new NetworkPlacement<>();
		}
	}

	/**
	 * @return current node if on network.
	 */
	@Override
	public INode getNetworkNode()
	{
		return (networkPlacement != null) ? networkPlacement.getNode() : null;
	}

	/**
	 * Places the agent on the given network node, optionally at the given point.
	 *
	 * @param node the node
	 * @param p the position inside the node
	 */ @Deprecated
	@Override
	public void setNetworkNode(INode node, Point p)
	{
		// Leaving the network cancels any running network move and turns it back into a free-space
		// movement.
		if (node == null) {
			if (networkPlacement != null) {
				networkPlacement.detach();
			}
			if (movement instanceof ShortestPathMovement) {
				if (movement.isMoving()) {
					movement.cancel();
				}
				movement = convertMovement(movement);
			}
			return;
		}

		deliveryOrdinalMap();

		final INetwork newNetwork = node.getNetwork();
		if (newNetwork == null) {
			if (networkPlacement != null) {
				networkPlacement.detach();
			}
			if (movement instanceof ShortestPathMovement) {
				if (movement.isMoving()) {
					movement.cancel();
				}
				movement = convertMovement(movement);
			}
		} else {
			// make sure it is switched to network
			if (getNetwork() == null && movement instanceof RouteProviderMovement) {
				if (movement.isMoving()) {
					movement.cancel();
				}
				movement = convertToNetworkMovement(movement);
			}
		}

		Agent newSpace = node.getSpace();

		setSpace(newSpace);

		networkPlacement.place(newNetwork, node, null);

		if (p != null) {
			// A Position carries its own rotation. A plain Point gets its rotation reset before
			// the agent is aligned.
			if (p instanceof Position) {
				networkPlacement.setLocation((Position) p);
			} else {
				networkPlacement.setLocation(p);
				networkPlacement.resetRotation();
			}
			networkPlacement.alignWith(agent);

			// With automatic rotation off, the placement keeps the rotation it was given.
			if (!isAutomaticHorizontalRotation()) {
				networkPlacement.fixHorizontalRotation();
			}
			if (!isAutomaticVerticalRotation()) {
				networkPlacement.fixVerticalRotation();
			}

			agent.setPosition(networkPlacement);
		} else {
			// keep the current position if it already lies inside the node
			if (!node.contains(agent.getX(), agent.getY())) {
				Position po = node.getPosition(positionSeed, Integer.MAX_VALUE, null);
				networkPlacement.setLocation(po);

				if (!isAutomaticHorizontalRotation()) {
					networkPlacement.fixHorizontalRotation();
				}
				if (!isAutomaticVerticalRotation()) {
					networkPlacement.fixVerticalRotation();
				}

				agent.setPosition(networkPlacement);
			}
		}
	}

	abstract boolean isAutomaticVerticalRotation();

	/**
	 * Places the agent on the given network node.
	 *
	 * @param node the node
	 */
	@Override
	public void setNetworkNode(INode node)
	{
		setNetworkNode(node, null);
	}

//endregion
//region movement API

	@Override
	public void moveTo(double x, double y)
	{
		// The current z is kept; only x and y change.
		moveTo(new Point(x, y, agent.getZ()));
	}

	@Override
	public void moveToInTime(double x, double y, double time)
	{
		moveToInTime(new Point(x, y, agent.getZ()), time);
	}

	@Override
	public final void moveToInTime(double x, double y, double time, TimeUnits units)
	{
		moveToInTime(x, y, getAgent().toModelTime(time, units));
	}

	@Override
	public void moveTo(Point p)
	{
		// A negative time means no arrival time, so the move is driven by speed.
		moveToInTime(p, -1d);
	}

	@Override
	public void moveToInTime(Point p, double time)
	{
		if (p instanceof Position) {
			startMove((Position) p, time);
		} else {
			// NaN rotation marks a target point without orientation.
			startMove(new Position(p, Double.NaN, Double.NaN), time);
		}
	}

	@Override
	public final void moveToInTime(Point p, double arrivalTime, TimeUnits units)
	{
		moveToInTime(p, getAgent().toModelTime(arrivalTime, units));
	}

	private void startMove(Position p, double arrivalTime)
	{
		// Zero time means an instant jump, not a move.
		if (arrivalTime == 0d) {
			jumpTo(p);
			return;
		}

		attachToOwner();
		stop();
		// A speed-driven move at zero speed does nothing. The previous move has still been
		// stopped, so the agent stays where it is.
		if (isZeroSpeed() && arrivalTime < 0) { // speed has priority
			return;
		}
		final AgentMovement move = ensureMovement();
		move.moveTo(p, arrivalTime);

		if (networkPlacement != null) {
			// Once moving, the agent is no longer at a node but stays on the network.
			networkPlacement.place(networkPlacement.getNetwork(), null, null);
		}
	}

	@Override
	public void moveTo(INode node, Point path)
	{
		moveToInTime(node, path, -1);
	}

	@Override
	public void moveToInTime(INode node, Point path, double time)
	{
		// A node outside any network is treated as a free-space target. When no point is given, a
		// random point inside the node is used.
		if (node.getNetwork() == null) { // handle the case with any node
			if (path == null) {
				// start position
				Position pos = node.getPosition(agent.uniform_discr(Integer.MAX_VALUE - 1), Integer.MAX_VALUE, null);
				path = pos;
			}
			moveToInTime(path, time);
			return;
		}

		if (time == 0d) {
			jumpTo(node, path);
			return;
		}

		if (node == null) {
			error(AnalysisMessages.NULL_ARGUMENT, "node");
		}

		// This may set the space or attach to the node's network before the move. It errors on a
		// different space or a different network.
		checkNodeCompatible(node);
		attachToSpace(node.getSpace());
		stop(); // stops current movement in case of waypoints
		if (isZeroSpeed() && time < 0) {
			return;
		}
		final ShortestPathMovement move = ensureNetworkMovement();
		move.moveToNode(node, path, time);

		if (networkPlacement != null) {
			networkPlacement.place(networkPlacement.getNetwork(), null, null);
		}
	}

	@Override
	public final void moveToInTime(INode node, Point path, double arrivalTime, TimeUnits units)
	{
		moveToInTime(node, path, getAgent().toModelTime(arrivalTime, units));
	}

	@Override
	public void jumpTo(INode node, Point p)
	{
		if (node.getNetwork() == null) { // handle any node
			if (p == null) {
				// start position for space
				Position pos = node.getPosition(agent.uniform_discr(Integer.MAX_VALUE - 1), Integer.MAX_VALUE, null);
				p = pos;
			}
			jumpTo(p);
			return;
		}

		deliveryOrdinalMap();
		stop(); // stops current movement

		if (p == null) {
			// With no point given, a point is taken inside the node using positionSeed.
			p = node.getPosition(positionSeed, Integer.MAX_VALUE, null);
		}
		setNetworkNode(node, p);
	}

	private void checkNodeCompatible(INode node)
	{
		if (getSpace() != node.getSpace()) {
			if (getSpace() == null) {
				setSpace(node.getSpace());
			} else {
				error(AnalysisMessages.DIFFERENT_SPACE, getSpace(), node.getSpace());
			}
		}

		INetwork myNetwork = getNetwork();
		if (myNetwork == null) {
			INetwork targetNetwork = node.getNetwork();
			if (targetNetwork != null) {
				attachToNetwork(targetNetwork);
				// variable is stale
				myNetwork = getNetwork();
			}
		}

		if (myNetwork == null) {
			error(AnalysisMessages.NO_NETWORK);
		}

		INode currentNode = getNetworkNode();
		if (currentNode == null) {
			attachToNetwork(myNetwork);
			currentNode = getNetworkNode();
		}

		if (myNetwork != node.getNetwork()) {
			error(AnalysisMessages.NODES_IN_DIFFERENT_NETWORKS, currentNode.getName(), node.getName());
		}
	}

	final void attachToNetwork(final INetwork network)
	{
		// The agent is attached only when the network has a nearest node. It is then placed on the
		// network without a node.
		INode nearest = network.getNearestNode(new Point(agent.getX(), agent.getY(), agent.getZ()));
		if (nearest != null) {
			deliveryOrdinalMap();
			networkPlacement.place(network, null, null);
		}
	}

	/**
	 * Sets arrival callback for the agent.
	 */
	@Override public void setArrivalCallback(ArrivalCallback callback)
	{
		// A movement is created if none exists, so a callback set before the first move is kept.
		ensureMovement().setArrivalCallback(callback);
	}

	@Override
	public void setSpace(Agent space)
	{
		if (space == getSpace()) return;

		// Removing the space stops a running move. Switching to another space while moving is an
		// error.
		if (isMoving()) {
			if (space == null) {
				// move will be stopped
				stop();
			} else {
				error(AnalysisMessages.SPACE_CHANGE_WHILE_MOVING);
			}
		}

		if (getNetwork() != null) {
			setNetwork(null);
		}

		super.setSpace(space);

	}

//endregion
//region Speed

	@Override
	public final double getSpeed()
	{
		return getCurrentSpeed();
	}

	@Override
	public final void setSpeed(double speed)
	{
		if (speed < 0) {
			error(AnalysisMessages.NEGATIVE_SPEED);
		}
		updateSpeed(speed);
	}

	@Override
	public final double getSpeed(SpeedUnits speedUnits)
	{
		double speed = getSpeed();
		return SpeedUnits.MPS.convertTo(speed, speedUnits);
	}

	@Override
	public final void setSpeed(double speed, SpeedUnits speedUnits)
	{
		setSpeed(speedUnits.convertTo(speed, SpeedUnits.MPS));
	}

	final boolean isZeroSpeed()
	{
		return speed == 0d;
	}

	abstract double getMaxSpeed();

	abstract void applySpeed(double newSpeed);

	double getCurrentSpeed()
	{
		return speed;
	}

	/**
	 * A central and final place to put speed to.
	 */
	final void updateSpeed(double newSpeed)
	{
		// also rejects NaN
		if (!(newSpeed > Double.NEGATIVE_INFINITY && newSpeed < Double.POSITIVE_INFINITY)) { // finite check
			error(AnalysisMessages.NOT_FINITE_VALUE, "speed", newSpeed);
		}

		// An equal speed is ignored.
		if (newSpeed == speed) return; // ok

		speed = newSpeed;
		if (movement != null && newSpeed >= 0) {
			applySpeed(newSpeed);
		}
	}

//endregion
//region EXT_ lifecycle

	/**
	 * Copies connections, speed and rotation settings to the destination extension.
	 */
	@MireMexInternalAPI @Override
	protected final void copyConnectionsTo(ExtAgentInteractive dest)
	{
		super.copyConnectionsTo(dest);
		if (dest instanceof AbstractMovingExtension) {
			//noinspection unchecked
			AbstractMovingExtension<M> amdst = (AbstractMovingExtension<M>) dest;
			// A negative speed is not copied; the destination keeps its own.
			if (this.speed >= 0) {
				amdst.speed = this.speed;
			} // else keep dest speed
			amdst.automaticHorizontalRotation = this.automaticHorizontalRotation;
			amdst.automaticVerticalRotation = this.automaticVerticalRotation;
		}
	}

//endregion
//region move tools

	/**
	 * Detaches from network if needed and returns the free-space movement, creating or converting it when required.
	 */
	final M ensureDefaultMovement()
	{
		// The free-space movement requires leaving the network first.
		if (getNetwork() != null) {
			networkPlacement.detach();
		}

		M dmovement;

		if (movement instanceof RouteProviderMovement) {
			//noinspection unchecked
			dmovement = (M) movement;
		} else if (movement == null) {
			dmovement = createMovement();
			movement = dmovement;
		} else {
			dmovement = convertMovement(movement);
			movement = dmovement;
		}
		return dmovement;
	}

	abstract M convertMovement(AgentMovement oldMovement);

	abstract M createMovement();

	abstract ShortestPathMovement createNetworkMovement();

	abstract ShortestPathMovement convertToNetworkMovement(AgentMovement oldMovement);

	/**
	 * Returns the current movement, creating a network or free-space one if there is none.
	 */
	final AgentMovement ensureMovement()
	{
		// The kind is chosen by network membership only when no movement exists. An existing one
		// is returned as it is.
		if (movement == null) {
			if (getNetwork() != null) {
				ensureNetworkMovement();
			} else {
				ensureDefaultMovement();
			}
		}
		return movement;
	}

	private ShortestPathMovement ensureNetworkMovement()
	{
		ShortestPathMovement dmovement;

		if (movement instanceof ShortestPathMovement) {
			dmovement = (ShortestPathMovement) movement;
		} else if (movement == null) {
			dmovement = createNetworkMovement();
			movement = dmovement;
		} else {
			dmovement = convertToNetworkMovement(movement);
			movement = dmovement;
		}
		return dmovement;
	}

//endregion
}
