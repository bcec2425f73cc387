package com.miremex.engine.gis;

/**
 * Outcome of a GIS query: a value, empty (the query worked and found nothing) or an error (the
 * query failed and may be retried).
 */
public abstract class AbstractGISResult {

	enum State { PRESENT, EMPTY, ERROR }

	final State state;

	AbstractGISResult(State state) {
		this.state = state;
	}

	public boolean isError() {
		return state == State.ERROR;
	}

	public boolean isPresent() {
		return state == State.PRESENT;
	}
}
