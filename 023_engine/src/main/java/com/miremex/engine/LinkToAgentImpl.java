/*
 * Keeps at most one connected agent for an owner and carries messages to it. connectTo first
 * records the target through doConnect_xjal and then calls connect, while disconnect, onDestroy
 * and onDestroy(Agent) clear that single reference. send wraps the message in a SendEvent, whose
 * execute later calls deliverInternal; deliver calls deliverInternal at once. Both paths end in
 * deliver2.
 */
package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;

/**
 * Implementation of a one-way link to a single agent
 *
 * @param <T> the type of agents to which connections can be made
 */
public class LinkToAgentImpl<T extends Agent,A extends Agent> extends LinkToAgentSettingsWrapper<T,A> implements LinkToAgent<T,A>
{
	private static final long serialVersionUID = -3351202044413184336L;
	
	/**
	 * Holds the owner of the link
	 */
	private final A owner;	
	
	@MireMexCustomSerialization
	private transient T connectedAgent;

	public LinkToAgentImpl(final A owner, final LinkToAgentAnimationSettings settings)
	{
		super(settings);
		this.owner = owner;
	}
	
	@Override
	public T getConnectedAgent()
	{
		return connectedAgent;
	}
	
	@Override
	public boolean isConnected()
	{
		return connectedAgent != null;
	}
	
	@Override
	@MireMexInternalAPI
	public void doConnect_xjal(T aob)
	{
		// Reconnecting to the agent already held returns at once, so the current connection is not
		// released and restored.
		if(connectedAgent == aob)
			return;
		// A different existing connection is released through disconnect2 before it is replaced.
		if(connectedAgent != null)
			disconnect2(connectedAgent);
		// A link to its own owner is reported through owner.error; if that call returns, the
		// assignment below still runs.
		if(aob == owner)
			owner.error(AnalysisMessages.CONNECT_TO_SELF_ERROR);	
		connectedAgent = aob;
	}
	
	@Override
	@MireMexInternalAPI
	public void doDisconnect_xjal(T aob)
	{
		// Only the agent currently held is cleared; any other argument is ignored.
		if(connectedAgent == aob)
			connectedAgent = null;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onReceive(Object object, Agent sender)
	{
		// nothing by default
	}

	@Override
	public void connectTo(T aob)
	{
		// Being already connected to aob skips both doConnect_xjal and connect.
		if(connectedAgent == aob)
			return;
		doConnect_xjal(aob);
		connect(aob);
	}

	@Override
	public boolean disconnect()
	{
		// Returns true only when a connection was actually dropped.
		if(connectedAgent != null)
		{
			disconnect2(connectedAgent);
			connectedAgent = null;
			return true;
		}
		return false;
	}

	@Override
	public void send(final Object object)
	{
		// With no connection, the message is silently dropped.
		if(connectedAgent != null)
			new SendEvent(owner, object, connectedAgent);
	}

	@Override
	public void deliver(final Object object)
	{
		if(connectedAgent != null)
			deliverInternal(object, connectedAgent);
	}

	private void deliverInternal(final Object object, final T connectedAgent) 
	{
		deliver2(object, connectedAgent);
	}

	@MireMexInternalCodegenAPI
	@Override
	public AbstractLinkToAgent<A, T> getBidirectionalPeer_xjal(T agent)
	{
		// Always null for this class.
		return null;
	}
	
	@Override
	public A getOwner() {
		return owner;
	}

	final class SendEvent extends DynamicEvent 
	{
		private static final long serialVersionUID = 5689540646762116888L;
		
		private Object message;
		/**
		 * The target is fixed when the event is created, so a later change of connectedAgent does
		 * not redirect this message.
		 */
		private T target;

		SendEvent(Agent agent, Object message, T target) 
		{
			super(agent, 0);
			this.message = message;			
			this.target = target;			
		}
		
		@MireMexInternalAPI
		@Override
		public final void execute() 
		{
			// The superclass step runs before the message is delivered.
			super.execute();
			deliverInternal(message, target);
		}		
	}

	@Override
	final void onSettingsChanged() 
	{
		if (connectedAgent != null)
			copySettings(connectedAgent);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() 
	{
		disconnect();
	}

	@MireMexInternalAPI
	@Override
	public void onDestroy(Agent agent)
	{
		// Clears the reference only when the destroyed agent is the connected one, and does so
		// without calling disconnect2.
		if (connectedAgent == agent)
			connectedAgent = null;
	}
}
