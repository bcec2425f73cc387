package com.miremex.engine.markup;

/**
 * The elevator transfer mode choices of the engine's markup and constants (see AgentConstants).
 */
public enum ElevatorTransferMode {
	TRANSFER_MODE_AUTOMATIC,
	TRANSFER_MODE_MANUAL
}
