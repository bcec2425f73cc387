package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.IndexedLinkedSet;

import java.util.Collections;
import java.util.List;

/**
 * Common base class with logic for interactive extensions.
 * This class is used by internal implementations only and thus package-private.
 */
abstract class AbstractInteractiveExtension extends AgentExtensionImpl
		implements AgentConstants, EnvironmentConstants, ExtAgentInteractive
{
	private static final long serialVersionUID = -3286545079411821095L;

//region fields / API

	protected void copyConnectionsTo(ExtAgentInteractive ext)
	{
		// The moved set is nulled here so that the onDestroy that follows finds no connections.
		// Peers then keep their links to this agent, which the destination extension now holds.
		if (ext instanceof AbstractInteractiveExtension) {
			AbstractInteractiveExtension dest = (AbstractInteractiveExtension) ext;
			// move connections to the destination, this extension is destroyed afterwards
			dest.connections = connections;
			connections = null;
		}
	}

//endregion
//region constructor

	AbstractInteractiveExtension(Agent agent)
	{
		super(agent);
	}

//endregion
//region lifecycle

	/**
	 * Performs cleanup: removes this agent from space if any, disconnects it from all connections
	 * and unregisters it from the environment.
	 */
	@Override
	public void onDestroy()
	{
		// Teardown order is space, then connections, then environment, then the base class. The
		// agent leaves its space while its environment link is still set.
		if (space != null) {
			space.ext(ExtSpace.class).removeAgent(agent);
		}

		disconnectFromAll();

		if (environment != null) {
			environment.ext(EXT_ENVIRONMENT_INTERACTIVE).unregister_xjal(agent);
		}
		super.onDestroy();
	}

//endregion
//region Environment

	/** The Environment this agent belongs to. */
	@MireMexCustomSerialization
	transient Agent environment;

	/**
	 * @return the environment agent or null if there is none.
	 */
	@Override
	public Agent getEnvironment()
	{
		return environment;
	}

	/**
	 * For internal use.
	 */

	@MireMexInternalAPI @Override
	public void setEnvironment_xjal(Agent environment)
	{
		// The environment agent also becomes the space. setSpace runs first and may reset the
		// position and register the agent there.
		setSpace(environment);
		this.environment = environment;
	}



//endregion
//region connectivity

	@MireMexCustomSerialization
	private transient IndexedLinkedSet<Agent> connections;

	/**
	 * For internal use.
	 */
	@Deprecated @MireMexInternalAPI
	@Override
	public void restoreConnections_xjal(List<?> restored)
	{
		// assumed the list contains Agents
		//noinspection unchecked
		connections = (IndexedLinkedSet<Agent>) restored;
	}

	/**
	 * The field itself is returned, so the list reflects later connect and disconnect calls. With
	 * no connections, an immutable empty list is returned.
	 */
	@Override
	public <T extends Agent> List<T> getConnections()
	{
		if (connections != null) {
			//noinspection unchecked,rawtypes
			return (List) connections;
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	public int getConnectionsNumber()
	{
		return (connections == null) ? 0 : connections.size();
	}

	@Override
	public Agent getConnectedAgent(int index)
	{
		return connections.get(index);
	}

	@Override
	public Agent getRandomConnectedAgent()
	{
		if (connections == null || connections.size() == 0) return null;
		// The index is drawn from 0..size-1, so with 3 connections it is 0, 1 or 2.
		int index = agent.uniform_discr(0, connections.size() - 1);
		return connections.get(index);
	}

	@Override
	public boolean connectTo(Agent destination)
	{
		// Links are mirrored on both agents, so a self-link would make the agent its own peer.
		if (destination == agent) {
			throw error(AnalysisMessages.CONNECT_TO_ITSELF);
		}
		if (connections == null) {
			connections = new IndexedLinkedSet<>();
		}
		// The back link is added only when the forward link is new. A repeated connectTo returns
		// false and changes neither side, so both sets stay symmetric.
		if (connections.add(destination)) {
			destination.ext(EXT_AGENT_INTERACTIVE).addConnection_xjal(agent);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This is the one-sided half of connectTo, called on the peer. It does not call back, so the
	 * mirroring cannot recurse.
	 */
	@MireMexInternalAPI @Override
	public void addConnection_xjal(Agent agent)
	{
		if (connections == null) {
			connections = new IndexedLinkedSet<>();
		}
		connections.add(agent);
	}

	@MireMexInternalAPI @Override
	public void removeConnection_xjal(Agent agent)
	{
		if (connections != null)
			connections.remove(agent);
	}

	@Override
	public boolean isConnectedTo(Agent agent)
	{
		if (connections == null) return false;
		return connections.contains(agent);
	}

	@Override
	public boolean disconnectFrom(Agent agent)
	{
		if (connections == null) {
			return false;
		}
		// The peer is told only when this side actually held the link, which keeps both sides
		// symmetric.
		if (connections.remove(agent)) {
			agent.ext(EXT_AGENT_INTERACTIVE).removeConnection_xjal(this.agent);
		} else {
			return false;
		}

		return true;
	}

	@Override
	public void disconnectFromAll()
	{
		if (connections == null) return;
		// Peers remove this agent from their own sets, not from this one. Iterating here and
		// clearing afterwards is therefore consistent.
		for (Agent connected : connections)
			connected.ext(EXT_AGENT_INTERACTIVE).removeConnection_xjal(agent);
		connections.clear();
	}

//endregion
//region messages

	static final class MessageEvent extends DynamicEvent {

		/**
		 * This event is scheduled with zero delay, so delivery happens as its own event at the
		 * current time rather than inside send. A null type means direct delivery to the
		 * recipient.
		 */
		private static final long serialVersionUID = 5689540646762116888L;

		private MessageDeliveryType type;
		private Object payload;
		@MireMexCustomSerialization
		private transient Agent recipient;

		MessageEvent(Agent sender, MessageDeliveryType type, Object payload, Agent recipient)
		{
			super(sender, 0);
			this.type = type;
			this.payload = payload;
			this.recipient = recipient;
		}

		@MireMexInternalAPI @Override
		public final void execute()
		{
			// The base execute runs first, then the sender's extension delivers.
			super.execute();
			ExtAgentInteractive i = getAgent().ext(ExtAgentInteractive.class);
			if (type == null)
				i.deliver(payload, recipient); // recipient must be set
			else
				i.deliver(payload, type); // use delivery type
		}
	}

	@Override public void send(Object payload, Agent recipient)
	{
		if (recipient == null)
			error(AnalysisMessages.NULL_RECIPIENT);
		new MessageEvent(agent, null, payload, recipient); // no need to save the event
	}

	@Override public void send(Object payload, MessageDeliveryType type)
	{
		if (type == null) {
			// A null type always fails here, and the message shows "null".
			throw error(String.format(AnalysisMessages.UNSUPPORTED_DELIVERY_TYPE, type));
		}
		new MessageEvent(agent, type, payload, null); // no need to save the event
	}

	@Override
	public void deliver(final Object payload, final Agent recipient)
	{
		recipient.receiveMessage(payload, agent);
	}

	@Override
	public void deliver(Object payload, MessageDeliveryType type)
	{
		Agent recipient = null;

		switch (type) {
		// ALL goes to every agent the environment lists. RANDOM below excludes the sender through
		// randomAgentExcept.
		case ALL:
			ExtEnvironmentInteractive ext = requireEnvironmentInteractive();
			for (Agent a : ext.agents()) {
				a.receiveMessage(payload, agent);
			}
			return;
		case ALL_CONNECTED:
			if (connections == null) return; // unlikely, but, no exception
			for (Agent a : connections) {
				a.receiveMessage(payload, agent);
			}
			return;
		case RANDOM:
			ext = requireEnvironmentInteractive();
			recipient = ext.randomAgentExcept(agent);
			if (recipient == null) return; // unlikely, but, no exception
			break;
		case RANDOM_CONNECTED:
			if (connections == null || connections.size() == 0) {
				return;
			}
			// The set is walked to the drawn position, so the cost grows with the number of
			// connections. For example, index 2 stops at the third element.
			int index = agent.uniform_discr(0, connections.size() - 1);
			int n = 0;
			for (Agent a : connections) {
				if (n == index) {
					recipient = a; break;
				}
				n++;
			}
			break;
		default:
			error(String.format(AnalysisMessages.UNSUPPORTED_DELIVERY_TYPE, type));
			return;
		}

		// Only RANDOM and RANDOM_CONNECTED reach this line; the other cases return earlier.
		recipient.receiveMessage(payload, agent);
    }

	/**
	 * Throws when there is no environment, or when the environment has no interactive extension.
	 */
	ExtEnvironmentInteractive requireEnvironmentInteractive()
	{
		if (environment != null) {
			ExtEnvironmentInteractive ext = environment.tryExt(ExtEnvironmentInteractive.class);
			if (ext != null) {
				return ext;
			}
		}
		throw error(AnalysisMessages.NO_INTERACTIVE_ENVIRONMENT);
	}

	@Override public void receive(Object payload)
	{
		// A null sender marks a message received without a sending agent.
		agent.receiveMessage(payload, null);
	}

//endregion
//region other

	@Override
	public String agentInfo()
	{
		final StringBuilder info = new StringBuilder(AnalysisMessages.AGENT_INFO_ENVIRONMENT);
		// Only whether the environment is set is reported, not which agent it is.
		info.append(environment == null ? "null" : AnalysisMessages.AGENT_INFO_ENVIRONMENT_SET).append(EngineUtils.lineSeparator);
		appendInfo(info);
		info.append(AnalysisMessages.AGENT_INFO_CONNECTIONS).append(getConnectionsNumber());
		return info.toString();
	}

	/**
	 * Subclass hook; its text goes between the environment part and the connection count.
	 */
	void appendInfo(StringBuilder sb) {}

	/**
	 * An existing space is never replaced here; only a missing one is filled in with the owner.
	 */
	final void attachToOwner()
	{
		if (space == null) {
			setSpace(agent.getOwner());
		}
	}

	/**
	 * Same rule as attachToOwner: a space already set wins.
	 */
	final void attachToSpace(Agent space)
	{
		if (this.space == null) {
			setSpace(space);
		}
	}

//endregion
//region space

	@MireMexCustomSerialization
	private transient Agent space;

	/**
	 * Position used whenever the agent enters a space without a kept position, or leaves its
	 * space.
	 */
	private static final Position originPosition = new Position();

	public final Agent getSpace()
	{
		return space;
	}

	protected final Agent requireSpace()
	{
		Agent space = this.space;
		if (space == null) {
			error(AnalysisMessages.NO_SPACE);
		}
		return space; // null here leads to error.
	}

	/**
	 * Sets a space where agent is located.
	 * Example: If you picked up agent and put in another space, use this to change state.
	 */
	public void setSpace(Agent space)
	{
		// Same space: no re-registration, and the position stays as it is.
		if (space == this.space) {
			return;
		}

		if (this.space != null) {
			this.space.ext(ExtSpace.class).removeAgent(agent);
		}

		Agent oldSpace = this.space;
		this.space = space;

		if (this.space != null) {
			// A preset position survives only on first placement into the owner's space. Any other
			// space change moves the agent to the origin.
			if (oldSpace == null && this.space == agent.getOwner() && agent.isSpacePositionSet_xjal()) {
				// position in the owner's space is already set, keep it
			} else {
				// reset to the origin position
				agent.setPosition(originPosition);
			}
			// register directly to space
			this.space.ext(ExtSpace.class).addAgent(agent);
		} else {
			agent.setPosition(originPosition);
		}
	}

	/** Returns whether agent is visible in animation. */
	public boolean isAnimationVisible_xjal()
	{
		// Visible when in a space, or when there is no environment and the population is not a
		// FixedAgentSet.
		return (environment == null && !(agent.getPopulation() instanceof FixedAgentSet)) || space != null;
	}

	/**
	 * @return the presentation scale of the agent on its space, or on its owner if there is no space.
	 */
	@MireMexInternalCodegenAPI
	public double getPresentationScaleOnOwnerSpace()
	{
		return EngineUtils.scaleRatio(agent, space != null ? space : agent.getOwner());
	}

	@Override
	public final void copyToAndDestroyOnSpaceTypeChange_xjal(ExtAgentInteractive ext)
	{
		copyConnectionsTo(ext);
		// Connections are moved first, so onDestroy finds none left to disconnect.
		onDestroy();
	}

//endregion
//region connectivity internals

	/**
	 * @return priority for space integration
	 */
	@SuppressWarnings("SameReturnValue")
	@MireMexInternalAPI @Override
	public final int priority()
	{
		return 100;
	}

//endregion
}
