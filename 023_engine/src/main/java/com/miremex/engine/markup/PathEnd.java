package com.miremex.engine.markup;

import java.io.Serializable;

/**
 * One end (begin or end) of a path, connected to a node when the node is created.
 */
public class PathEnd<P> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final P path;
	private final PathEndType type;

	public PathEnd(P path, PathEndType type) {
		this.path = path;
		this.type = type;
	}

	public P getPath() {
		return path;
	}

	public PathEndType getType() {
		return type;
	}
}
