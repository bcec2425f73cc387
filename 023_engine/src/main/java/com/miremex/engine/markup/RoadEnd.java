package com.miremex.engine.markup;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;

/**
 * Contains  the reference to some road and the end of the road
 * (start or end) to which something is connected
 */
public class RoadEnd {
	public enum Type {
		BEGIN,
		END
	}

	private final Road road;

	private final Type type;

	/**
	 * Only road is null-checked. A null type is accepted here and makes Road's type switches throw
	 * later.
	 */
	public RoadEnd(Road road, Type type) {
		if (road == null) {
			throw EngineUtils.runtimeError(UiMessages.nullArgument, "road");
		}
		this.road = road;
		this.type = type;
	}

	public Road getRoad() {
		return road;
	}

	public Type getType() {
		return type;
	}
}
