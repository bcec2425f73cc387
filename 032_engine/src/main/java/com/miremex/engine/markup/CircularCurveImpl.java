package com.miremex.engine.markup;

import com.miremex.engine.internal.EngineUtils;

import java.util.List;

/**
 * A curve made of given segments (the axis of a road or conveyor, an offset lane, ...), ready to be
 * measured: built and initialized at once.
 */
public class CircularCurveImpl extends CircularCurve {
	private static final long serialVersionUID = -2364452398176262870L;

	private boolean initialized;

	public CircularCurveImpl(List<MarkupSegment> segments) {
		for (MarkupSegment segment : segments) {
			addSegment(segment);
		}
		initialize();
		initialized = true;
	}

	@Override
	void checkInitialized() {
		if (!initialized && cumulativeLengths == null) {
			throw error("The curve is not initialized");
		}
	}

	@Override
	void checkNotInitialized() {
		if (initialized) {
			throw error("The curve is already initialized");
		}
	}

	@Override
	RuntimeException error(String msg) {
		return EngineUtils.runtimeError(msg);
	}

	@Override
	RuntimeException error(String msgFmt, Object... args) {
		return error(String.format(msgFmt, args));
	}
}
