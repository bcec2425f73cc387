package com.miremex.engine.markup.rack_system;

/**
 * The storage service type choices of the engine's markup and constants (see AgentConstants).
 */
public enum StorageServiceType {
	EXTERNAL,
	STACKER_CRANES
}
