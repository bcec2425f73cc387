package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * The pieces on a conveyor in belt order, the front one first, and the pieces of each agent. A
 * piece entering the belt is put behind the last one; the registry keeps the pieces' neighbours.
 */
final class AgentNodeRegistry<T extends Agent> implements Iterable<ConveyorNode<T>>, Serializable
{
	private static final long serialVersionUID = 1L;

	private final LinkedList<ConveyorNode<T>> nodes = new LinkedList<>();

	private final Map<T, LinkedList<ConveyorNode<T>>> nodesByAgent = new HashMap<>();

	void register(ConveyorNode<T> node)
	{
		ConveyorNode<T> last = nodes.peekLast();
		if (last != null)
		{
			last.setBehind(node);
			node.setAhead(last);
		}
		nodes.addLast(node);
		nodesByAgent.computeIfAbsent(node.getAgent(), a -> new LinkedList<>()).addLast(node);
	}

	void unregister(ConveyorNode<T> node)
	{
		if (!nodes.remove(node))
		{
			return;
		}
		ConveyorNode<T> ahead = node.getAhead(), behind = node.getBehind();
		if (ahead != null)
		{
			ahead.setBehind(behind);
		}
		if (behind != null)
		{
			behind.setAhead(ahead);
		}
		node.setAhead(null);
		node.setBehind(null);
		LinkedList<ConveyorNode<T>> agentNodes = nodesByAgent.get(node.getAgent());
		if (agentNodes != null)
		{
			agentNodes.remove(node);
			if (agentNodes.isEmpty())
			{
				nodesByAgent.remove(node.getAgent());
			}
		}
		node.setReleased();
	}

	/** The pieces of the agent, or null if it has none on the belt */
	LinkedList<ConveyorNode<T>> nodesFor(Agent agent)
	{
		return nodesByAgent.get(agent);
	}

	/** The front piece, or null */
	ConveyorNode<T> first()
	{
		return nodes.peekFirst();
	}

	@Override
	public Iterator<ConveyorNode<T>> iterator()
	{
		return nodes.iterator();
	}
}
