/*
 * Registers a factory that attaches this extension to the root agent only and reports an error for
 * any other agent. The extension then holds root-level state: a default population set created in
 * the constructor, a map of custom objects keyed by requestor, and an insertion-ordered set of
 * destroy listeners. On destroy, the listeners run first and the set is cleared. Next, each agent
 * in the default population gets onDestroy, and the superclass runs last.
 */
package com.miremex.engine;

import com.miremex.engine.internal.Messages;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A root model agent extension.
 * 
 */
class RootModelAgentExtension extends AgentExtensionImpl implements ExtRootModelAgent {
	private static final long serialVersionUID = -7868262704362325394L;
	
	/* --------------------------- Registration & dynamic interface support ------------------------------ */
	
	static {
		// The static block runs once, when the class loads, so the factory is registered before
		// any extension can be created through it.
		AgentExtensionFactory.register(ExtRootModelAgent.class, new AgentExtensionFactory() {
			public ExtRootModelAgent createExtension(Agent agent) {
				if (agent.getRootAgent() != agent) {
					agent.error(Messages.NOT_ROOT_AGENT);
				}
				return new RootModelAgentExtension(agent);
			}

			@Override
			public AgentExtension create(Agent a) {return createExtension(a);}
		});
	}
	/**
	 * Computed once for the class, so that supportsInterface_xjal is only a set lookup.
	 */
	private static final Set< Class< ? > > supportedInterfaces = getSupportedInterfaces_xjal(RootModelAgentExtension.class);

	/** {@inheritDoc} */
	@Override 
	@MireMexInternalAPI
	public boolean supportsInterface_xjal(Class<?> iface) {
		return supportedInterfaces.contains(iface); 
	};
	
	/* ------------------------------------------------------------------------------------------------- */

	private DefaultPopulationSet defaultPopulation;
	private Map<Object, Object> customObjects = new HashMap<Object, Object>();
	private final Collection<AgentDestroyListener> destroyListeners = new LinkedHashSet<AgentDestroyListener>();
	
	public RootModelAgentExtension(Agent agent) {
		super(agent);
		defaultPopulation = new DefaultPopulationSet(agent);
	}
	
	@Override
	public AgentList<Agent> getDefaultPopulation() {
		return defaultPopulation;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getCustomObject(Object requestor) {
		if (requestor == null) {
			error(Messages.NULL_ARGUMENT, "requestor");
		}
		return (T) customObjects.get(requestor);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T setCustomObject(Object requestor, T object) {
		// A null object removes the entry instead of storing null; either way the previous value
		// is returned, e.g. after setting a for r, setCustomObject(r, null) returns a and later
		// lookups of r return null.
		return (T) (object != null ? customObjects.put(requestor, object) : customObjects.remove(requestor));
	}

	@Override
	@MireMexInternalAPI
	public void addDestroyListener(AgentDestroyListener listener) {
		destroyListeners.add(listener);
	}

	@Override
	@MireMexInternalAPI
	public void removeDestroyListener(AgentDestroyListener listener) {
		destroyListeners.remove(listener);
	}

	@Override
	@MireMexInternalAPI
	public void onDestroy() {
		// Execute listeners' callbacks
		for (AgentDestroyListener listener : destroyListeners.toArray(new AgentDestroyListener[destroyListeners.size()])) {
			// The loop walks a copied array, so a listener that adds or removes listeners during
			// its callback does not disturb the iteration; the set is cleared afterwards.
			listener.onDestroy(getAgent());
		}
		destroyListeners.clear();
		
		// call onDestroy() on all agents in default population
		for (Agent agent : defaultPopulation) {
			agent.onDestroy();
		}

		super.onDestroy();
	}
	
	@Override
	@MireMexInternalAPI public int priority() { return 400; }

}
