/*
 * Adds movement and speed to an agent: free movement along a route provider, or movement between
 * nodes of a network. A single movement field holds whichever mover is active, and routeState (a
 * NetworkPosition) records the bound network, node and route provider. Every moveTo form ends in
 * moveToPosition or the network branch of moveToInTime, where a time of 0 jumps, a negative time
 * means "move at the current speed", and a positive time is a fixed duration. Whenever the agent
 * switches between free and network movement, any running move is cancelled and the subclass
 * factories create or convert the mover. setSpace refuses a new space while the agent is moving
 * and leaves the network before the space changes.
 */
package com.miremex.engine;

import com.miremex.engine.internal.NetworkPosition;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;

abstract class AgentMovementExtension<M extends RouteProviderMovement<R, ?>, N extends INode<N, P>, P extends IPath<N>, R extends IRouteProvider<?>> extends AgentInteractiveExtension implements ExtAgentWithSpatialMetrics {
    private static final long serialVersionUID = -5652615532515742293L;
    /**
     * Passed as the slot index to node.getPosition when the agent is placed at a node without an
     * explicit point.
     */
    int positionIndex;
    NetworkPosition<N, P, R> routeState;
    /**
     * Null until the first move, setNetwork or setArrivalCallback; it then holds either a
     * RouteProviderMovement or an AbstractNetworkMover.
     */
    AgentMovement movement;
    /**
     * Speed in metres per second, as getSpeed(SpeedUnits) converts from SpeedUnits.MPS.
     */
    double speed = 10.0d;
    boolean automaticHorizontalRotation = true;
    boolean automaticVerticalRotation = false;

    AgentMovementExtension(Agent agent) {
        super(agent);
    }

    @Override
    public final boolean isMoving() {
        return this.movement != null && this.movement.isMoving();
    }

    @Override
    public final double timeToArrival() {
        if (this.movement != null) {
            return this.movement.getRemainingTime();
        }
        return 0.0d;
    }

    @Override
    public final double timeToArrival(TimeUnits timeUnits) {
        return getAgent().toTimeUnits(timeToArrival(), timeUnits);
    }

    @Override
    public final void stop() {
        if (this.movement != null) {
            this.movement.cancel();
        }
    }

    @Override
    public void setAutomaticHorizontalRotation(boolean rotate) {
        if (rotate == isAutomaticHorizontalRotation()) {
            return;
        }
        this.automaticHorizontalRotation = rotate;
    }

    @Override
    public boolean isAutomaticHorizontalRotation() {
        return this.automaticHorizontalRotation;
    }

    @Override
    public INetwork getNetwork() {
        // There is no network when nothing is bound or when the route provider is not an INetwork.
        if (this.routeState == null || !(this.routeState.getNetwork() instanceof INetwork)) {
            return null;
        }
        return (INetwork) this.routeState.getNetwork();
    }

    @Override
    public void setNetwork(INetwork network) {
        // With a network, a free mover is cancelled and converted, the agent adopts the network's
        // space, and it is bound to the first node by index that contains its x and y, or to no
        // node if none does; with null, setNetworkNode(null, null) undoes the binding.
        if (network != null) {
            if (getNetwork() == null && (this.movement instanceof RouteProviderMovement)) {
                if (this.movement.isMoving()) {
                    this.movement.cancel();
                }
                this.movement = convertToNetworkMovement(this.movement);
            }
            ensureRouteState();
            setSpace(network.getSpace());
            // the node under the agent's current location, if any
            INode networkNode = null;
            int i = 0;
            while (true) {
                if (i >= network.getNodeCount()) {
                    break;
                }
                INode node = network.getNode(i);
                if (!node.contains(this.agent.getX(), this.agent.getY())) {
                    i++;
                } else {
                    networkNode = node;
                    break;
                }
            }
            ((NetworkPosition) this.routeState).bindNetwork(network, networkNode, (IPath) null);
            return;
        }
        setNetworkNode(null, null);
    }

    void ensureRouteState() {
        if (this.routeState == null) {
            this.routeState = new NetworkPosition<>();
        }
    }

    @Override
    public INode getNetworkNode() {
        if (this.routeState != null) {
            return (INode) this.routeState.getNode();
        }
        return null;
    }

    @Override
    @Deprecated
    public void setNetworkNode(INode node, Point location) {
        // A null node only drops the network references and turns a network mover back into a
        // route mover; the position is left unchanged.
        if (node == null) {
            if (this.routeState != null) {
                this.routeState.clearNetworkRefs();
            }
            if (this.movement instanceof AbstractNetworkMover) {
                if (this.movement.isMoving()) {
                    this.movement.cancel();
                }
                this.movement = convertToRouteMovement(this.movement);
                return;
            }
            return;
        }
        ensureRouteState();
        INetwork network = node.getNetwork();
        // A node without a network still gets bound below, but the agent is set up for free
        // movement.
        if (network == null) {
            if (this.routeState != null) {
                this.routeState.clearNetworkRefs();
            }
            if (this.movement instanceof AbstractNetworkMover) {
                if (this.movement.isMoving()) {
                    this.movement.cancel();
                }
                this.movement = convertToRouteMovement(this.movement);
            }
        } else if (getNetwork() == null && (this.movement instanceof RouteProviderMovement)) {
            if (this.movement.isMoving()) {
                this.movement.cancel();
            }
            this.movement = convertToNetworkMovement(this.movement);
        }
        setSpace(node.getSpace());
        ((NetworkPosition) this.routeState).bindNetwork(network, node, (IPath) null);
        if (location != null) {
            // A Position keeps its own rotation, while a plain Point has no rotation, so the
            // stored rotation is cleared before validate runs.
            if (location instanceof Position) {
                this.routeState.setLocation((Position) location);
            } else {
                this.routeState.setLocation(location);
                this.routeState.clearRotation();
            }
            this.routeState.validate(this.agent);
            if (!isAutomaticHorizontalRotation()) {
                this.routeState.clearHorizontalRotation();
            }
            if (!isAutomaticVerticalRotation()) {
                this.routeState.clearVerticalRotation();
            }
            this.agent.setPosition(this.routeState);
            return;
        }
        // Without an explicit location the agent is moved only when it is not already inside the
        // node, and then to the slot given by positionIndex.
        if (!node.contains(this.agent.getX(), this.agent.getY())) {
            Position position = node.getPosition(this.positionIndex, Integer.MAX_VALUE, null);
            this.routeState.setLocation(position);
            if (!isAutomaticHorizontalRotation()) {
                this.routeState.clearHorizontalRotation();
            }
            if (!isAutomaticVerticalRotation()) {
                this.routeState.clearVerticalRotation();
            }
            this.agent.setPosition(this.routeState);
        }
    }

    abstract boolean isAutomaticVerticalRotation();

    @Override
    public void setNetworkNode(INode node) {
        setNetworkNode(node, (Point) null);
    }

    @Override
    public void moveTo(double x, double y) {
        // The current Z is kept, so a two-coordinate move stays at the same height.
        moveTo(new Point(x, y, this.agent.getZ()));
    }

    @Override
    public void moveToInTime(double x, double y, double time) {
        moveToInTime(new Point(x, y, this.agent.getZ()), time);
    }

    @Override
    public final void moveToInTime(double x, double y, double time, TimeUnits timeUnits) {
        moveToInTime(x, y, getAgent().toModelTime(time, timeUnits));
    }

    @Override
    public void moveTo(Point target) {
        // A negative time means no fixed duration, so the move runs at the current speed.
        moveToInTime(target, -1.0d);
    }

    @Override
    public void moveToInTime(Point target, double time) {
        if (target instanceof Position) {
            moveToPosition((Position) target, time);
        } else {
            // A plain Point is wrapped in a Position whose two extra values are NaN.
            moveToPosition(new Position(target, Double.NaN, Double.NaN), time);
        }
    }

    @Override
    public final void moveToInTime(Point target, double time, TimeUnits timeUnits) {
        moveToInTime(target, getAgent().toModelTime(time, timeUnits));
    }

    private void moveToPosition(Position target, double time) {
        if (time == 0.0d) {
            jumpTo(target);
            return;
        }
        // The space is set before the move, and any running move is stopped; with zero speed and
        // no fixed duration the agent would never arrive, so no move is started.
        initSpaceFromOwner();
        stop();
        if (isSpeedZero() && time < 0.0d) {
            return;
        }
        getMovement().moveTo(target, time);
        if (this.routeState != null) {
            // The network stays bound but the node is set to null, because the agent is on its way
            // and not at a node.
            this.routeState.bindNetwork(this.routeState.getNetwork(), null, null);
        }
    }

    @Override
    public void moveTo(INode node, Point target) {
        moveToInTime(node, target, -1.0d);
    }

    @Override
    public void moveToInTime(INode node, Point target, double time) {
        // A node outside any network is treated as a plain point: a caller-supplied point, or else
        // a randomly drawn slot of that node.
        if (node.getNetwork() == null) {
            if (target == null) {
                target = node.getPosition(this.agent.uniform_discr(2147483646), Integer.MAX_VALUE, null);
            }
            moveToInTime(target, time);
            return;
        }
        if (time == 0.0d) {
            jumpTo(node, target);
            return;
        }
        if (node == null) {
            error(UiMessages.NULL_ARGUMENT, "node");
        }
        // attachToNode adopts the node's space and network when the agent has none and reports
        // mismatches before the move begins.
        attachToNode(node);
        initSpace(node.getSpace());
        stop();
        if (isSpeedZero() && time < 0.0d) {
            return;
        }
        getNetworkMovement().moveToNode(node, target, time);
        if (this.routeState != null) {
            this.routeState.bindNetwork(this.routeState.getNetwork(), null, null);
        }
    }

    @Override
    public final void moveToInTime(INode node, Point target, double time, TimeUnits timeUnits) {
        moveToInTime(node, target, getAgent().toModelTime(time, timeUnits));
    }

    @Override
    public void jumpTo(INode node, Point target) {
        if (node.getNetwork() == null) {
            if (target == null) {
                target = node.getPosition(this.agent.uniform_discr(2147483646), Integer.MAX_VALUE, null);
            }
            jumpTo(target);
            return;
        }
        // The current move is stopped before the jump, and a missing point becomes the node's
        // positionIndex slot, so setNetworkNode always receives a location here.
        ensureRouteState();
        stop();
        if (target == null) {
            target = node.getPosition(this.positionIndex, Integer.MAX_VALUE, null);
        }
        setNetworkNode(node, target);
    }

    private void attachToNode(INode node) {
        // A different space is adopted only when the agent has no space yet; otherwise it is a
        // mismatch.
        if (getSpace() != node.getSpace()) {
            if (getSpace() == null) {
                setSpace(node.getSpace());
            } else {
                error(UiMessages.SPACE_MISMATCH, getSpace(), node.getSpace());
            }
        }
        INetwork network = getNetwork();
        if (network == null && node.getNetwork() != null) {
            attachToNetwork(node.getNetwork());
            network = getNetwork();
        }
        if (network == null) {
            error(UiMessages.NO_NETWORK);
        }
        INode ourNode = getNetworkNode();
        if (ourNode == null) {
            attachToNetwork(network);
            ourNode = getNetworkNode();
        }
        // The node must belong to the network the agent is bound to; the error names the agent's
        // node and the target node.
        if (network != node.getNetwork()) {
            error(UiMessages.NODE_NOT_IN_NETWORK, ourNode == null ? null : ourNode.getName(), node.getName());
        }
    }

    void attachToNetwork(INetwork network) {
        // The nearest node only decides whether binding happens at all; the agent is bound to the
        // network with no node.
        INode nearest = network.getNearestNode(new Point(this.agent.getX(), this.agent.getY(), this.agent.getZ()));
        if (nearest != null) {
            ensureRouteState();
            this.routeState.bindNetwork(network, null, null);
        }
    }

    AbstractNetworkMover getNetworkMovement() {
        // An existing network mover is reused; otherwise one is created, or the current free mover
        // is converted so that its state carries over.
        if (this.movement instanceof AbstractNetworkMover) {
            return (AbstractNetworkMover) this.movement;
        }
        if (this.movement == null) {
            this.movement = createNetworkMovement();
        } else {
            this.movement = convertToNetworkMovement(this.movement);
        }
        return (AbstractNetworkMover) this.movement;
    }

    AgentMovement getMovement() {
        if (this.movement == null) {
            // Which kind of mover is created depends on whether a network is bound at that moment.
            if (getNetwork() != null) {
                getNetworkMovement();
            } else {
                getRouteMovement();
            }
        }
        return this.movement;
    }

    @Override
    public void setArrivalCallback(ArrivalCallback callback) {
        getMovement().setArrivalCallback(callback);
    }

    @Override
    public void setSpace(Agent space) {
        if (space == getSpace()) {
            return;
        }
        // Clearing the space stops a running move, but moving to another space while in motion is
        // an error.
        if (isMoving()) {
            if (space == null) {
                stop();
            } else {
                error(UiMessages.SPACE_CHANGE_WHILE_MOVING);
            }
        }
        // The agent leaves its network first, because the network belongs to the old space.
        if (getNetwork() != null) {
            setNetwork(null);
        }
        super.setSpace(space);
    }

    @Override
    public final double getSpeed() {
        return getSpeedValue();
    }

    @Override
    public final void setSpeed(double newValue) {
        if (newValue < 0.0d) {
            error(UiMessages.NEGATIVE_SPEED);
        }
        setSpeedValue(newValue);
    }

    @Override
    public final double getSpeed(SpeedUnits speedUnits) {
        // The stored value is in metres per second and is converted into the requested units; the
        // setter converts the other way.
        return SpeedUnits.MPS.convertTo(getSpeed(), speedUnits);
    }

    @Override
    public final void setSpeed(double newValue, SpeedUnits speedUnits) {
        setSpeed(speedUnits.convertTo(newValue, SpeedUnits.MPS));
    }

    final boolean isSpeedZero() {
        return this.speed == 0.0d;
    }

    abstract double getBaseSpeed();

    abstract void setBaseSpeed(double d);

    double getSpeedValue() {
        return this.speed;
    }

    final void setSpeedValue(double newValue) {
        // NaN fails both comparisons, so NaN is rejected along with both infinities.
        if (!(newValue > Double.NEGATIVE_INFINITY) || !(newValue < Double.POSITIVE_INFINITY)) {
            error(UiMessages.INVALID_NUMBER, "speed", Double.valueOf(newValue));
        }
        if (newValue == this.speed) {
            return;
        }
        // While a mover exists, a non-negative speed is handed to it and this field is not written
        // here; the field is set directly only when there is no mover or the value is negative.
        if (this.movement != null && newValue >= 0.0d) {
            this.movement.setSpeed(newValue);
        } else {
            this.speed = newValue;
        }
    }

    @Override
    @MireMexInternalAPI
    protected void moveConnectionsTo(ExtAgentInteractive target) {
        super.moveConnectionsTo(target);
        if (target instanceof AgentMovementExtension) {
            AgentMovementExtension tm = (AgentMovementExtension) target;
            // Speed is copied only when it is non-negative; the two rotation flags are always
            // copied.
            if (this.speed >= 0.0d) {
                tm.speed = this.speed;
            }
            tm.automaticHorizontalRotation = this.automaticHorizontalRotation;
            tm.automaticVerticalRotation = this.automaticVerticalRotation;
        }
    }

    M getRouteMovement() {
        // Switching to route movement first drops the network references, so getNetwork returns
        // null afterwards.
        if (getNetwork() != null) {
            this.routeState.clearNetworkRefs();
        }
        if (this.movement instanceof RouteProviderMovement) {
            return (M) ((RouteProviderMovement) this.movement);
        }
        if (this.movement == null) {
            this.movement = (AgentMovement) createRouteMovement();
        } else {
            this.movement = (AgentMovement) convertToRouteMovement(this.movement);
        }
        return (M) ((RouteProviderMovement) this.movement);
    }

    @Override
    public IRouteProvider getRouteProvider() {
        return this.routeState == null ? null : this.routeState.getRouteProvider();
    }

    @Override
    public void setRouteProvider(IRouteProvider routeProvider) {
        ensureRouteState();
        // An INetwork is bound as the network with no node; any other provider is stored as a
        // plain route provider.
        if (routeProvider instanceof INetwork) {
            this.routeState.bindNetwork((INetwork) routeProvider, null, null);
        } else {
            ((NetworkPosition) this.routeState).setRouteProvider(routeProvider);
        }
    }

    /**
     * Subclasses supply these four factories that create movers or convert between the two kinds,
     * which is how the movement state crosses a switch between free and network movement.
     */
    abstract M convertToRouteMovement(AgentMovement agentMovement);

    abstract M createRouteMovement();

    abstract AbstractNetworkMover createNetworkMovement();

    abstract AbstractNetworkMover convertToNetworkMovement(AgentMovement agentMovement);
}
