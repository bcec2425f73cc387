/*
 * Root-agent extension, registered with the extension factory when the class loads; the factory
 * reports an error for agents that are not their own root. Holds the model's default population,
 * custom objects keyed by requestor, and destroy listeners. On destroy it notifies the listeners
 * once in insertion order, clears them, destroys each population agent, then runs the base
 * cleanup.
 */
package com.miremex.engine;

import com.miremex.engine.internal.Messages;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class RootModelAgentExtension extends AgentExtensionImpl implements ExtRootModelAgent {
    private static final long serialVersionUID = -7868262704362325394L;
    private static final Set<Class<?>> supportedInterfaces;

    static {
        AgentExtensionFactory.register(ExtRootModelAgent.class, new AgentExtensionFactory() {
            public ExtRootModelAgent createRootExtension(Agent rootAgent) {
                if (rootAgent.getRootAgent() != rootAgent) {
                    rootAgent.error(Messages.NOT_ROOT_AGENT);
                }
                return new RootModelAgentExtension(rootAgent);
            }

            @Override
            public AgentExtension create(Agent agent) {
                return createRootExtension(agent);
            }
        });
        // Computed once at class load and shared by all instances for supportsInterface_xjal.
        supportedInterfaces = getSupportedInterfaces_xjal(RootModelAgentExtension.class);
    }

    @Override
    @MireMexInternalAPI
    public boolean supportsInterface_xjal(Class<?> requestedClass) {
        return supportedInterfaces.contains(requestedClass);
    }

    private NonEnvironmentAgentSet population;

    /**
     * Keyed by the requestor object, each requestor holding one value.
     */
    private Map<Object, Object> customObjects = new HashMap<>();

    public RootModelAgentExtension(Agent agent) {
        super(agent);
        population = new NonEnvironmentAgentSet(agent);
    }

    @Override
    public AgentList<Agent> getDefaultPopulation() {
        return population;
    }

    @Override
    public <T> T getCustomObject(Object requestor) {
        if (requestor == null) error(Messages.NULL_ARGUMENT, "requestor");
        return (T) customObjects.get(requestor);
    }

    @Override
    public <T> T getCustomObject(Object requestor, java.util.function.Supplier<?> initializer) {
        if (requestor == null) error(Messages.NULL_ARGUMENT, "requestor");
        // The initializer runs only when the requestor has no value; a null result is not stored,
        // so it runs again on the next call.
        return (T) customObjects.computeIfAbsent(requestor, r -> initializer.get());
    }

    @Override
    public <T> T setCustomObject(Object requestor, T object) {
        // A null object removes the entry; either way the previous value is returned.
        return object != null ? (T) customObjects.put(requestor, object) : (T) customObjects.remove(requestor);
    }

    @MireMexInternalAPI
    @Override
    public void addDestroyListener(AgentDestroyListener listener) {
        destroyListeners.add(listener);
    }

    @MireMexInternalAPI
    @Override
    public void removeDestroyListener(AgentDestroyListener listener) {
        destroyListeners.remove(listener);
    }

    /**
     * A LinkedHashSet, so adding a listener twice keeps one copy and notification follows
     * insertion order.
     */
    private final Collection<AgentDestroyListener> destroyListeners = new LinkedHashSet<>();

    @MireMexInternalAPI
    @Override
    public void onDestroy() {
        // Listeners hear of the destroy before the population is destroyed; clearing afterwards
        // stops a second onDestroy from notifying them again.
        for (AgentDestroyListener listener : destroyListeners) {
            listener.onDestroy(getAgent());
        }
        destroyListeners.clear();

        for (Agent agent : population) {
            agent.onDestroy();
        }
        super.onDestroy();
    }

    @MireMexInternalAPI
    @Override
    public int priority() {
        return 400;
    }
}
