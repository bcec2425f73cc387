package com.miremex.engine.markup;

/**
 * The end of a path (its start or its end) to which a node, port or other element is connected.
 */
public enum PathEndType {
	BEGIN,
	END
}
