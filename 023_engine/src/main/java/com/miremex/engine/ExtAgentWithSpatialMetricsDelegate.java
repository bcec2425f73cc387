/*
 * Implements ExtAgentWithSpatialMetrics and all the members it inherits by forwarding each call to
 * delegate(). On every call, delegate() walks the agent's extension chain starting after this
 * extension and skips two kinds of extension: those that don't support extClass(), and other
 * delegates for the same or a narrower interface. It then asks the agent to find or create the
 * working extension from that point. The subclass chooses the interface through extClass(). None
 * of the forwarded calls read or write fields of this class.
 */
package com.miremex.engine;

import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import java.util.List;

/**
 * An agent extension that passes the calls of a spatial interface on to the extension of the agent
 * that implements it; subclasses add their own state on top.
 */
public abstract class ExtAgentWithSpatialMetricsDelegate<T extends ExtAgentWithSpatialMetrics> extends AgentExtensionImpl implements ExtAgentWithSpatialMetrics {

	/**
	 * Fixed for serialization, as in the engine's other Serializable classes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Takes the owning agent; delegate() later reaches that agent through getAgent().
	 */
	public ExtAgentWithSpatialMetricsDelegate(Agent agent) {
		// AgentExtensionImpl keeps the agent, and delegate() later reads it back through
		// getAgent().
		super(agent);
	}

	/**
	 * The interface whose calls this extension passes on.
	 */
	public abstract Class<T> extClass();

	/**
	 * The extension further down the agent's list that does the work: found after this one, or
	 * created there.
	 */
	protected T delegate() {
		// A delegate that passes its calls on to this interface or a narrower one (a resource unit's
		// extension to its entity) would lead back here: the lookup skips it.
		AgentExtension from = next_xjal();
		// Skips any extension that doesn't support extClass(), and skips any delegate whose
		// extClass() is extClass() or a subtype of it. Example: with a chain of this, D, W, where
		// D is a delegate for the same interface and W implements it, from moves past D and stops
		// at W.
		while (from != null && (!from.supportsInterface_xjal(extClass())
				|| from instanceof ExtAgentWithSpatialMetricsDelegate<?> d && extClass().isAssignableFrom(d.extClass())))
			from = from.next_xjal();
		// from may be null when the walk runs off the end of the chain; it is passed on as it is.
		return getAgent().findOrCreateExt(extClass(), from);
	}

	/**
	 * The animation members, from here through isAnimationVisible_xjal, are forwarded unchanged.
	 * storeResult goes straight to the delegate, whose return value is passed back.
	 */
	@Override
	public Position getAnimationPosition(Position storeResult) {
		return delegate().getAnimationPosition(storeResult);
	}

	/**
	 * The coordinates are read from the delegate on each call, so they follow its position and not
	 * any value kept here.
	 */
	@Override
	public double getAnimationX() {
		return delegate().getAnimationX();
	}

	@Override
	public double getAnimationY() {
		return delegate().getAnimationY();
	}

	@Override
	public double getAnimationZ() {
		return delegate().getAnimationZ();
	}

	/**
	 * Forwarded as-is; the scale comes from whichever extension delegate() resolves at call time.
	 */
	@Override
	public double getPresentationScaleOnOwnerSpace() {
		return delegate().getPresentationScaleOnOwnerSpace();
	}

	/**
	 * The space is kept only on the delegate; this class holds no copy to keep in sync.
	 */
	@Override
	public Agent getSpace() {
		return delegate().getSpace();
	}

	/**
	 * Setting the space acts on the delegate resolved by this call.
	 */
	@Override
	public void setSpace(Agent space) {
		delegate().setSpace(space);
	}

	/**
	 * Visibility is answered by the delegate.
	 */
	@Override
	public boolean isAnimationVisible_xjal() {
		return delegate().isAnimationVisible_xjal();
	}

	/**
	 * From here on are the ExtAgentInteractive members, still each through a fresh delegate()
	 * lookup.
	 */
	@Override
	public SpaceType getSpaceType() {
		return delegate().getSpaceType();
	}

	/**
	 * The environment is read from the delegate.
	 */
	@Override
	public Agent getEnvironment() {
		return delegate().getEnvironment();
	}

	/**
	 * Engine-internal setter, passed through without checks.
	 */
	@Override
	public void setEnvironment_xjal(Agent environment) {
		delegate().setEnvironment_xjal(environment);
	}

	/**
	 * The info text is the delegate's.
	 */
	@Override
	public String agentInfo() {
		return delegate().agentInfo();
	}

	/**
	 * The boolean result is the delegate's, returned without change.
	 */
	@Override
	public boolean connectTo(Agent target) {
		return delegate().connectTo(target);
	}

	/**
	 * The delegate's boolean result is returned as it is.
	 */
	@Override
	public boolean disconnectFrom(Agent target) {
		return delegate().disconnectFrom(target);
	}

	/**
	 * Clears the delegate's connections.
	 */
	@Override
	public void disconnectFromAll() {
		delegate().disconnectFromAll();
	}

	/**
	 * Answered from the delegate's connections.
	 */
	@Override
	public boolean isConnectedTo(Agent target) {
		return delegate().isConnectedTo(target);
	}

	/**
	 * The method's own type parameter T is the list element type, separate from the class's
	 * extension type T.
	 */
	@Override
	public <T extends Agent> List<T> getConnections() {
		return delegate().getConnections();
	}

	/**
	 * The count is the delegate's.
	 */
	@Override
	public int getConnectionsNumber() {
		return delegate().getConnectionsNumber();
	}

	/**
	 * The index is checked, if at all, by the delegate.
	 */
	@Override
	public Agent getConnectedAgent(int index) {
		return delegate().getConnectedAgent(index);
	}

	/**
	 * The random choice is made by the delegate.
	 */
	@Override
	public Agent getRandomConnectedAgent() {
		return delegate().getRandomConnectedAgent();
	}

	/**
	 * The internal connection updates, down to restoreConnections_xjal, also change only the
	 * delegate's connection list.
	 */
	@Override
	public void addConnection_xjal(Agent agent) {
		delegate().addConnection_xjal(agent);
	}

	/**
	 * Engine-internal removal from the delegate's list.
	 */
	@Override
	public void removeConnection_xjal(Agent agent) {
		delegate().removeConnection_xjal(agent);
	}

	/**
	 * The restored list is handed over as it is.
	 */
	@Override
	public void restoreConnections_xjal(List<?> restored) {
		delegate().restoreConnections_xjal(restored);
	}

	/**
	 * The target is passed on unchanged, so this call acts on the delegate's state.
	 */
	@Override
	public void copyToAndDestroyOnSpaceTypeChange_xjal(ExtAgentInteractive target) {
		delegate().copyToAndDestroyOnSpaceTypeChange_xjal(target);
	}

	/**
	 * Messages are sent through the delegate, with the recipient or delivery type passed on as
	 * given.
	 */
	@Override
	public void send(Object message, Agent recipient) {
		delegate().send(message, recipient);
	}

	/**
	 * The delivery type goes to the delegate unchanged.
	 */
	@Override
	public void send(Object message, MessageDeliveryType deliveryType) {
		delegate().send(message, deliveryType);
	}

	/**
	 * deliver goes to the delegate like send.
	 */
	@Override
	public void deliver(Object message, Agent recipient) {
		delegate().deliver(message, recipient);
	}

	/**
	 * Forwarded with the delivery type as given.
	 */
	@Override
	public void deliver(Object message, MessageDeliveryType deliveryType) {
		delegate().deliver(message, deliveryType);
	}

	/**
	 * Incoming messages are also handed to the delegate.
	 */
	@Override
	public void receive(Object message) {
		delegate().receive(message);
	}

	/**
	 * From here on are the members of ExtAgentWithSpatialMetrics itself. Distances come from the
	 * delegate's position.
	 */
	@Override
	public double distanceTo(Agent target) {
		return delegate().distanceTo(target);
	}

	/**
	 * Coordinates are passed through without conversion.
	 */
	@Override
	public double distanceTo(double x, double y) {
		return delegate().distanceTo(x, y);
	}

	/**
	 * The units argument is passed through for the delegate to apply.
	 */
	@Override
	public double distanceTo(Agent target, LengthUnits units) {
		return delegate().distanceTo(target, units);
	}

	/**
	 * The Point is passed on as given.
	 */
	@Override
	public double distanceTo(Point target) {
		return delegate().distanceTo(target);
	}

	/**
	 * Forwarded with both the Point and the units.
	 */
	@Override
	public double distanceTo(Point target, LengthUnits units) {
		return delegate().distanceTo(target, units);
	}

	/**
	 * Forwarded with the coordinates and the units.
	 */
	@Override
	public double distanceTo(double x, double y, LengthUnits units) {
		return delegate().distanceTo(x, y, units);
	}

	/**
	 * Jumps and straight moves relocate the delegate.
	 */
	@Override
	public void jumpTo(Point target) {
		delegate().jumpTo(target);
	}

	/**
	 * The move is started on the delegate.
	 */
	@Override
	public void moveToStraight(Point target) {
		delegate().moveToStraight(target);
	}

	/**
	 * The time is handed over as given.
	 */
	@Override
	public void moveToStraightInTime(Point target, double time) {
		delegate().moveToStraightInTime(target, time);
	}

	/**
	 * The TimeUnits argument is passed through for the delegate to apply.
	 */
	@Override
	public void moveToStraightInTime(Point target, double time, TimeUnits units) {
		delegate().moveToStraightInTime(target, time, units);
	}

	/**
	 * The raw List from the delegate is returned without a cast or a copy.
	 */
	@Override
	public List agentsInRange(Iterable<? extends Agent> agents, double range) {
		return delegate().agentsInRange(agents, range);
	}

	/**
	 * Forwarded together with the LengthUnits argument.
	 */
	@Override
	public List agentsInRange(Iterable<? extends Agent> agents, double range, LengthUnits units) {
		return delegate().agentsInRange(agents, range, units);
	}

	/**
	 * The nearest agent is chosen by the delegate over the given agents.
	 */
	@Override
	public Agent getNearestAgent(Iterable<? extends Agent> agents) {
		return delegate().getNearestAgent(agents);
	}

	/**
	 * Moves the delegate toward the nearest of the given agents.
	 */
	@Override
	public void moveToNearestAgent(Iterable<? extends Agent> agents) {
		delegate().moveToNearestAgent(agents);
	}

	/**
	 * The same, with the time passed on as given.
	 */
	@Override
	public void moveToNearestAgent(Iterable<? extends Agent> agents, double time) {
		delegate().moveToNearestAgent(agents, time);
	}

	/**
	 * Speed and velocity are read from and written to the delegate only.
	 */
	@Override
	public double getSpeed() {
		return delegate().getSpeed();
	}

	/**
	 * Forwarded with the SpeedUnits argument.
	 */
	@Override
	public double getSpeed(SpeedUnits units) {
		return delegate().getSpeed(units);
	}

	/**
	 * The speed is set on the delegate resolved by this call.
	 */
	@Override
	public void setSpeed(double speed) {
		delegate().setSpeed(speed);
	}

	/**
	 * Forwarded with the speed and its units.
	 */
	@Override
	public void setSpeed(double speed, SpeedUnits units) {
		delegate().setSpeed(speed, units);
	}

	/**
	 * Velocity is the delegate's.
	 */
	@Override
	public double getVelocity() {
		return delegate().getVelocity();
	}

	/**
	 * The velocity is set on the delegate.
	 */
	@Override
	public void setVelocity(double velocity) {
		delegate().setVelocity(velocity);
	}

	/**
	 * Movement state is the delegate's.
	 */
	@Override
	public boolean isMoving() {
		return delegate().isMoving();
	}

	/**
	 * Stops the delegate's movement; it has nothing to do with an experiment's stop command.
	 */
	@Override
	public void stop() {
		delegate().stop();
	}

	/**
	 * Arrival time is computed by the delegate.
	 */
	@Override
	public double timeToArrival() {
		return delegate().timeToArrival();
	}

	/**
	 * Forwarded with the TimeUnits argument.
	 */
	@Override
	public double timeToArrival(TimeUnits units) {
		return delegate().timeToArrival(units);
	}

	/**
	 * The target coordinates are the delegate's.
	 */
	@Override
	public double getTargetX() {
		return delegate().getTargetX();
	}

	/**
	 * Read from the delegate.
	 */
	@Override
	public double getTargetY() {
		return delegate().getTargetY();
	}

	/**
	 * The position update runs on the delegate.
	 */
	@Override
	public void updatePosition() {
		delegate().updatePosition();
	}

	/**
	 * The coordinate and node jumps and moves relocate the delegate.
	 */
	@Override
	public void jumpTo(double x, double y) {
		delegate().jumpTo(x, y);
	}

	/**
	 * The node and point are passed on together.
	 */
	@Override
	public void jumpTo(INode node, Point target) {
		delegate().jumpTo(node, target);
	}

	/**
	 * The move is started on the delegate.
	 */
	@Override
	public void moveTo(double x, double y) {
		delegate().moveTo(x, y);
	}

	/**
	 * The target point is passed on as given.
	 */
	@Override
	public void moveTo(Point target) {
		delegate().moveTo(target);
	}

	/**
	 * Forwarded with both the node and the point.
	 */
	@Override
	public void moveTo(INode node, Point target) {
		delegate().moveTo(node, target);
	}

	/**
	 * The timed moves hand their time and units over unchanged.
	 */
	@Override
	public void moveToInTime(double x, double y, double time) {
		delegate().moveToInTime(x, y, time);
	}

	/**
	 * Forwarded together with the TimeUnits argument.
	 */
	@Override
	public void moveToInTime(double x, double y, double time, TimeUnits units) {
		delegate().moveToInTime(x, y, time, units);
	}

	/**
	 * The point and time are passed on as given.
	 */
	@Override
	public void moveToInTime(Point target, double time) {
		delegate().moveToInTime(target, time);
	}

	/**
	 * Forwarded with the point, the time and the units.
	 */
	@Override
	public void moveToInTime(Point target, double time, TimeUnits units) {
		delegate().moveToInTime(target, time, units);
	}

	/**
	 * The node, point and time are passed on together.
	 */
	@Override
	public void moveToInTime(INode node, Point target, double time) {
		delegate().moveToInTime(node, target, time);
	}

	/**
	 * All four arguments go to the delegate.
	 */
	@Override
	public void moveToInTime(INode node, Point target, double time, TimeUnits units) {
		delegate().moveToInTime(node, target, time, units);
	}

	/**
	 * The rotation setting is the delegate's.
	 */
	@Override
	public boolean isAutomaticHorizontalRotation() {
		return delegate().isAutomaticHorizontalRotation();
	}

	/**
	 * The setting is applied to the delegate.
	 */
	@Override
	public void setAutomaticHorizontalRotation(boolean rotate) {
		delegate().setAutomaticHorizontalRotation(rotate);
	}

	/**
	 * The network and node bindings are kept on the delegate.
	 */
	@Override
	public INetwork getNetwork() {
		return delegate().getNetwork();
	}

	/**
	 * The network is set on the delegate.
	 */
	@Override
	public void setNetwork(INetwork network) {
		delegate().setNetwork(network);
	}

	/**
	 * The node is read from the delegate.
	 */
	@Override
	public INode getNetworkNode() {
		return delegate().getNetworkNode();
	}

	/**
	 * The node is set on the delegate.
	 */
	@Override
	public void setNetworkNode(INode node) {
		delegate().setNetworkNode(node);
	}

	/**
	 * Forwarded with both the node and the location.
	 */
	@Override
	public void setNetworkNode(INode node, Point location) {
		delegate().setNetworkNode(node, location);
	}

	/**
	 * The route provider is the delegate's.
	 */
	@Override
	public IRouteProvider getRouteProvider() {
		return delegate().getRouteProvider();
	}

	/**
	 * The provider is set on the delegate.
	 */
	@Override
	public void setRouteProvider(IRouteProvider routeProvider) {
		delegate().setRouteProvider(routeProvider);
	}

	/**
	 * The callback is registered on the delegate only.
	 */
	@Override
	public void setArrivalCallback(ArrivalCallback callback) {
		delegate().setArrivalCallback(callback);
	}
}
