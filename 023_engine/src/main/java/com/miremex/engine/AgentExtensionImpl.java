/*
 * Base class for agent extensions: it holds the owning agent under two field names, a link to the
 * next extension in a chain, and a per-class cache of supported types. supportsInterface_xjal
 * builds the set of AgentExtension subtypes for the runtime class on its first call, then answers
 * later calls with a set lookup. The error helpers pass through to the agent, the lifecycle hooks
 * do nothing, and the default priority is 300.
 */
package com.miremex.engine;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@MireMexInternalAPI
public abstract class AgentExtensionImpl implements AgentExtension, Serializable
{
	private static final long serialVersionUID = -8968321929398744951L;

	@MireMexCustomSerialization
	transient Agent agent;

	/**
	 * The same agent, under the name some extensions read it by.
	 */
	@MireMexCustomSerialization
	transient Agent owner;

	/**
	 * Link to the following extension; it is read and written only through the final next_xjal and
	 * setNext_xjal accessors.
	 */
	private AgentExtension next;

	public AgentExtensionImpl(Agent agent)
	{
		this.agent = agent;
		// Both fields refer to one agent, and since they are transient, default serialization
		// skips them.
		this.owner = agent;
	}

	@Override
	public Agent getAgent()
	{
		return agent;
	}

	// Supported interfaces cached per extension class
	private static final Map<Class<? extends AgentExtension>, Set<Class<?>>> interfaceCache = new HashMap<>();

	@Override
	@MireMexInternalAPI
	public boolean supportsInterface_xjal(Class<?> dst)
	{
		// The cache is keyed by runtime class, so each subclass computes its set once and all of
		// its instances share it.
		Set<Class<?>> interfaces = interfaceCache.get(getClass());
		if (interfaces == null)
		{
			interfaces = AgentExtensionImpl.getSupportedInterfaces_xjal(getClass());
			interfaceCache.put(getClass(), interfaces);
		}

		return interfaces.contains(dst);
	}

	@MireMexInternalAPI
	public static Set<Class<?>> getSupportedInterfaces_xjal(Class<? extends AgentExtension> src)
	{
		Set<Class<?>> interfaces = new HashSet<Class<?>>();
		collectInterfaces(interfaces, src);
		return interfaces;
	}

	private static void collectInterfaces(Set<Class<?>> interfaces, Class<?> t)
	{
		// This prunes branches outside AgentExtension. For example, for a subclass S of this class
		// the walk adds S, AgentExtensionImpl and AgentExtension, stops at Object and skips
		// Serializable.
		if (!AgentExtension.class.isAssignableFrom(t))
		{
			return;
		}

		interfaces.add(t);

		Class<?> superClass = t.getSuperclass();
		if (superClass != null)
		{
			collectInterfaces(interfaces, superClass);
		}

		for (Class<?> baseInterface : t.getInterfaces())
		{
			collectInterfaces(interfaces, baseInterface);
		}
	}

	public RuntimeException error(String s)
	{
		return agent.error(s);
	}

	public RuntimeException error(String s, Object... args)
	{
		return agent.error(s, args);
	}

	@Override
	@MireMexInternalAPI
	public void onDestroy()
	{
	}

	@Override
	@MireMexInternalAPI
	public final AgentExtension next_xjal()
	{
		return next;
	}

	@Override
	@MireMexInternalAPI
	public final void setNext_xjal(AgentExtension next)
	{
		this.next = next;
	}

	@Override
	@MireMexInternalAPI
	public int priority()
	{
		return 300;
	}

	@Override
	@MireMexInternalAPI
	public void onExtensionRemoved(AgentExtension extension)
	{
	}

}
