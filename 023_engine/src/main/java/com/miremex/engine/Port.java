package com.miremex.engine;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import com.miremex.engine.internal.DisplayStrings;

/**
 * Ports are the structural gates of Active Objects that allow to combine them in networks capable of passing messages to one another.
 * Ports are flexible in that they support multiple connectivity schemes (peer-to-peer, broadcasting, mapping to other ports, and to top level statecharts).
 * Formally, the port mechanism can be thought of as many-to-many and many-to-lower-many relationships, with an arbitrary number of nodes at every level.
 */
public class Port<InMessageType,OutMessageType> implements DisplayStrings, Serializable {
	
	/**
	 * Fixed serialization id; changing it makes previously serialized ports fail to load.
	 */
	private static final long serialVersionUID = 6949707144945160129L;	
	
	/**
	 * All link fields are transient, so default serialization skips them; restoreOwner puts agent
	 * back.
	 */
	@MireMexCustomSerialization
	private transient Agent agent;
	
	/**
	 * Link lists are created on first use; null means no link of that kind, so every reader checks
	 * for null.
	 */
	@MireMexCustomSerialization
	private transient List<Port<OutMessageType,InMessageType>> flatLinks;
	
	@MireMexCustomSerialization
	private transient List<Port<InMessageType,OutMessageType>> upLinks;
	
	@MireMexCustomSerialization
	private transient List<Port<InMessageType,OutMessageType>> downLinks;
	
	@MireMexCustomSerialization
	private transient List<Statechart> statechartLinks;
	
	/**
	 * Gets the name of the port.
	 */
	public String getName(){
		return agent.getNameOf(this);
	}
	
	/**
	 * Returns the full name of the port - a dot-delimited concatenation of names of Active Objects this port is a member of.
	 */
	public String getFullName(){
		return new StringBuilder().append(agent.getFullName()).append('.').append(getName()).toString();
	}
	
	/**
	 * Gets the full name of this object.
	 */
	@Override
	public String toString(){
		return getFullName();
	}
	
	/**
	 * Returns the Active Object this port is member of.
	 */
	public Agent getAgent(){
		return agent;
	}
	
	/**
	 * @deprecated use {@link #getAgent()}
	 * @see #getAgent()
	 */
	@Deprecated
	public Agent getActiveObject(){
		return agent;
	}
	
	/**
	 * Defines a bidirectional peer-to-peer connection to another port, both in this port or in another port.
	 */
	@MireMexCustomProposalPriority(-100)
	public void connect(final Port<OutMessageType,InMessageType> port){
		// A newly created list cannot contain the port, so duplicates are only checked on an
		// existing list.
		if(flatLinks==null){
			this.initFlatLinks();
		}else{
			if(flatLinks.contains(port))return;
		}
		if(port.flatLinks==null){
			port.initFlatLinks();
		}
		// Both sides are updated together, keeping peer links symmetric.
		flatLinks.add(port);
		port.flatLinks.add(this);
	}
	
	/**
	 * Destroys a bidirectional peer-to-peer connection to another port, both in this port or in another port.
	 */
	@MireMexCustomProposalPriority(-100)
	public void disconnect(final Port<OutMessageType,InMessageType> port){
		// Precondition: both ports have a flat link list, that is, connect was called earlier,
		// otherwise flatLinks is null.
		flatLinks.remove(port);
		port.flatLinks.remove(this);
	}
	
	/**
	 * Maps to another, lower-level, port. This means that receiving a message in the port A (this) will lead to its mirrored delivery to the port B (port argument). 
	 * One port can be mapped to an unlimited number of other ports.
	 */
	@MireMexCustomProposalPriority(-100)
	public void map(final Port<InMessageType,OutMessageType> port){
		// No duplicate check: mapping the same port twice stores it twice and it receives each
		// message twice.
		if(downLinks==null) this.initDownLinks();
		if(port.upLinks ==null) port.initUpLinks();
		downLinks.add(port);
		port.upLinks.add(this);
	}
	
	/**
	 * Removes the mapping of this port to another, lower-level, port. This means that receiving a message in the port A (this) will no longer lead to its mirrored delivery to the port B (port argument).
	 */
	@MireMexCustomProposalPriority(-100)
	public void unmap(final Port<InMessageType,OutMessageType> port){
		// Precondition: map was called earlier so both lists exist; List.remove drops one
		// occurrence only.
		downLinks.remove(port);
		port.upLinks.remove(this);
	}
	
	/**
	 * Maps to a top level statechart. This means that receiving a message in the port A (this) will lead to its mirrored delivery to the top level statechart.
	 */
	@MireMexCustomProposalPriority(-100)
	public void map(final Statechart statechart){
		// No duplicate check, as with port mappings.
		if(statechartLinks==null) this.initStatechartLinks();
		statechartLinks.add(statechart);
	}
	
	/**
	 * Removes the mapping of this port to a top level statechart. This means that receiving a message in the port A (this) will no longer lead to its mirrored delivery to the top level statechart.
	 */
	@MireMexCustomProposalPriority(-100)
	public void unmap(final Statechart statechart){
		// Precondition: a statechart was mapped earlier; removes one occurrence.
		statechartLinks.remove(statechart);}
	
	/**
	 * Removes all of this port's existing connections to other ports and mappings of this port to other ports.
	 */
	@MireMexCustomProposalPriority(-100)
	public void disconnectAndUnmapAll(){
		if(flatLinks!=null){
			// Each loop edits the peer's list, not the one being iterated, and clears its own list
			// afterwards.
			for(Port<OutMessageType,InMessageType> port:flatLinks){
				port.flatLinks.remove(this);
			}
			flatLinks.clear();
		}
		if(upLinks!=null){
			for(Port<InMessageType,OutMessageType> port:upLinks){
				port.downLinks.remove(this);
			}
			upLinks.clear();
		}
		if(downLinks!=null){
			for(Port<InMessageType,OutMessageType> port:downLinks){
				port.upLinks.remove(this);
			}
			downLinks.clear();
		}
		if(statechartLinks!=null){
			// Statecharts keep no back-reference, so only this side is cleared.
			statechartLinks.clear();
		}
	}

	@MireMexCustomProposalPriority(-90)
	public void send(final OutMessageType message){
		// The on-send action can veto the send; when it returns false nothing is forwarded.
		if(!agent.executeOnSendActionOf(this, message))
			return;		
		// Upper ports get the message first and re-send it from their level; flat peers then
		// receive it.
		if(upLinks!=null){
			for(Port<InMessageType,OutMessageType>port:upLinks){
				port.send(message);
			}
		}
		if(flatLinks!=null){
			for(Port<OutMessageType,InMessageType> port:flatLinks){
				port.receive(message);
			}
		}
	}
	
	@MireMexCustomProposalPriority(-90)
	public void receive(final InMessageType message){
		boolean canContinue;
		canContinue = agent.executeOnReceiveActionOf(this, message);
		// onChange runs even when the receive action stops further delivery.
		agent.onChange();
		if(!canContinue)
			return;
		
		// Delivery continues downward to mapped ports, then to mapped statecharts.
		if(downLinks!=null){
			for(Port<InMessageType,OutMessageType> port:downLinks){
				port.receive(message);
			}
		}
		if(statechartLinks!=null){
			for(Statechart stcr:statechartLinks){
				stcr.receiveMessage(message);
			}
		}
	}
	
	@MireMexCustomProposalPriority(-90)
	public List<Port<OutMessageType,InMessageType>> getFlatLinks(){
		// Never returns null: a read-only view, or an empty list when no link was ever made.
		if(flatLinks!=null)
			return Collections.unmodifiableList(flatLinks);
		else
			return Collections.emptyList();
	}
	
	@MireMexCustomProposalPriority(-90)
	public List<Port<InMessageType,OutMessageType>> getUpLinks(){
		if(upLinks!=null)
			return Collections.unmodifiableList(upLinks);
		else
			return Collections.emptyList();
	}
	
	@MireMexCustomProposalPriority(-90)
	public List<Port<InMessageType,OutMessageType>> getDownLinks(){
		if(downLinks!=null)
			return Collections.unmodifiableList(downLinks);
		else
			return Collections.emptyList();
	}
	
	@MireMexCustomProposalPriority(-90)
	public List<Statechart> getStatechartLinks(){
		if(statechartLinks!=null)
			return Collections.unmodifiableList(statechartLinks);
		else
			return Collections.emptyList();
	}
	
	/**
	 * Link lists stay null until the first link of each kind is made.
	 */
	public Port(final Agent agent){
		this.agent = agent;
	}

	@Deprecated
	@MireMexInternalCodegenAPI
	@Override
	public void restoreOwner(Object owner)
	{
		// An owner that is not an Agent is ignored and the current agent is kept.
		if(owner instanceof Agent)
			agent = (Agent)owner;
	}

	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		// Unlinks from every peer and mapped port so none of them still refers to this one.
		disconnectAndUnmapAll();
	}
	
	private void initFlatLinks(){
		flatLinks = new LinkedList<Port<OutMessageType,InMessageType>>();
	}
	
	private void initUpLinks(){
		upLinks = new LinkedList<Port<InMessageType,OutMessageType>>();
	}
	
	private void initDownLinks(){
		downLinks = new LinkedList<Port<InMessageType,OutMessageType>>();
	}
	
	private void initStatechartLinks(){
		statechartLinks = new LinkedList<Statechart>();
	}

}
