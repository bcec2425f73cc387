/*
 * Presents the owner agent's own connection list as a link collection. Every query, connect, send
 * and deliver method forwards to the method of the same name on the owner, so this object keeps no
 * connections of its own. That is why doConnect_xjal and doDisconnect_xjal do nothing.
 * onSettingsChanged pushes the wrapped settings to the standard link of each connected agent, and
 * onDestroy disconnects the owner from everything.
 */
package com.miremex.engine;

import java.util.List;

/**
 * Implementation of the standard link to a collection of agents,
 * delegating to the connections of the owner agent
 */
public class LinkToAgentStandardImpl<T extends Agent,A extends Agent> extends LinkToAgentSettingsWrapper<T,A> implements LinkToAgentCollection<T,A> 
{
	private static final long serialVersionUID = -8118407452016796909L;
	
	private final A owner;
	
	/**
	 * Constructs a new standard Link to Agent collection
	 */
	public LinkToAgentStandardImpl(final A owner, final LinkToAgentAnimationSettings settings)
	{
		super(settings);
		this.owner = owner;
	}

	@Override
	public List<T> getConnections() {
		// The cast is unchecked, so elements are not checked here; an element that is not a T
		// fails only where a caller reads it as T.
		return (List<T>)owner.getConnections();
	}
	
	@Override
	public int getConnectionsNumber() {
		return owner.getConnectionsNumber();
	}

	@Override
	public int size() {
		// Same value as getConnectionsNumber, because the count comes from the owner.
		return this.getConnectionsNumber();
	}

	@Override
	public T getConnectedAgent(int index) {
		return (T)owner.getConnectedAgent(index);
	}

	@Override
	public T getRandomConnectedAgent() {
		return (T)owner.getRandomConnectedAgent();
	}

	@Override
	public boolean connectTo(T agent) {
		return owner.connectTo(agent);
	}

	@Override
	public boolean isConnectedTo(Agent agent) {
		return owner.isConnectedTo(agent);
	}

	@Override
	public boolean disconnectFrom(Agent agent) {
		return owner.disconnectFrom(agent);
	}

	@Override
	public void disconnectFromAll() {
		owner.disconnectFromAll();		
	}

	@Override
	public void send(Object object, T agent) {
		owner.send(object, agent);		
	}

	@Override
	public void sendToAllConnected(Object object) {
		owner.sendToAllConnected(object);		
	}

	@Override
	public void sendToRandomConnected(Object object) {
		owner.sendToRandomConnected(object);		
	}

	@Override
	public void deliver(Object object, T agent) {
		owner.deliver(object, agent);		
	}

	@Override
	public void deliverToAllConnected(Object object) {
		owner.deliverToAllConnected(object);		
	}

	@Override
	public void deliverToRandomConnected(Object object) {
		owner.deliverToRandomConnected(object);		
	}

	@MireMexInternalAPI
	@Override
	public void doConnect_xjal(T agent) {
		// nothing: connections are kept by the owner agent
	}

	@MireMexInternalAPI
	@Override
	public void doDisconnect_xjal(T agent) {
		// nothing: connections are kept by the owner agent
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onReceive(Object object, Agent sender) {
		// nothing by default
	}

	@MireMexInternalCodegenAPI
	@Override
	public AbstractLinkToAgent<A, T> getBidirectionalPeer_xjal(T agent) {
		return null;
	}
	
	@Override
	public A getOwner() {
		return owner;
	}

	@Override
	final void onSettingsChanged()
	{
		// Walks the owner's current connections, so the settings reach only agents connected at
		// the time of the change.
		for(Agent connection : owner.getConnections())
		{
			LinkToAgentCollection lta = connection.getLinkToAgentStandard_xjal();
			// Connected agents without a standard link are skipped rather than failing.
			if (lta != null)
				lta.getLinkToAgentMyAnimationSettings().copyFrom_xjal(wrapped);			
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy()
	{
		// This clears every connection of the owner agent, not just ones made through this link,
		// because the link has none of its own.
		disconnectFromAll();
	}
}
