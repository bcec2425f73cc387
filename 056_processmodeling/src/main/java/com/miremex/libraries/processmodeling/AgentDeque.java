package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

import java.util.LinkedList;

/**
 * The agents of a block in the order they are to leave: taken from both ends and by index.
 */
final class AgentDeque<T extends Agent> extends LinkedList<T>
{
	private static final long serialVersionUID = 1L;
}
