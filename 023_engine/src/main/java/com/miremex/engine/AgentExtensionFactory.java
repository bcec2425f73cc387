package com.miremex.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates the extension an agent gets for an extension interface. Each implementation registers
 * its factory for the interfaces it serves when its class is loaded.
 */
public abstract class AgentExtensionFactory<T extends AgentExtension> {

	private static final Map<Class<? extends AgentExtension>, AgentExtensionFactory<?>> factories = new ConcurrentHashMap<>();

	public static void register(Class<? extends AgentExtension> extensionInterface, AgentExtensionFactory<?> factory) {
		factories.put(extensionInterface, factory);
	}

	/**
	 * Returns the factory registered for the interface, or null.
	 */
	public static AgentExtensionFactory<?> get(Class<? extends AgentExtension> extensionInterface) {
		return factories.get(extensionInterface);
	}

	public abstract AgentExtension create(Agent agent);
}
