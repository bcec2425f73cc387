/*
 * Supplies a fresh PedExtension for each agent and registers one shared factory instance for that
 * extension type with the engine's factory registry.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentExtensionFactory;

final class PedExtensionFactory extends AgentExtensionFactory<PedExtension> {

	private static PedExtensionFactory instance = new PedExtensionFactory();
	
	public static void register2() {
		// Registers only when nothing is registered yet for PedExtension, so repeated calls keep
		// the first factory.
		if (AgentExtensionFactory.get(PedExtension.class) == null) {
			AgentExtensionFactory.register(PedExtension.class, instance);
		}
	}
	
	private static PedExtension createExtension(Agent owner) {
		return new PedExtension(owner);
	}
	
	@Override
	public final AgentExtension create(Agent owner) {
		return createExtension(owner);
	}

}
