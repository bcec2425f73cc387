package com.miremex.engine.markup;

/**
 * Role of a node in a network's shortest-path structure, by its connections.
 */
enum NodeType {
	/** No connections: unreachable. */
	HANGING,
	/** One connection: a dead end. */
	LEAF,
	/** Two connections, or more counting leaves: passed through. */
	TRANSIT,
	/** Three or more connections to non-leaf nodes: a crossing. */
	HUB
}
