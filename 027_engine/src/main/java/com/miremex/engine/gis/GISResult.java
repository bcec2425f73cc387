package com.miremex.engine.gis;

import java.util.NoSuchElementException;
import java.util.function.Function;

/**
 * Outcome of a GIS query with a value of type T.
 */
public final class GISResult<T> extends AbstractGISResult {

	private static final GISResult<?> EMPTY = new GISResult<>(State.EMPTY, null);
	private static final GISResult<?> ERROR = new GISResult<>(State.ERROR, null);

	private final T value;

	private GISResult(State state, T value) {
		super(state);
		this.value = value;
	}

	public static <T> GISResult<T> of(T value) {
		return new GISResult<>(State.PRESENT, value);
	}

	@SuppressWarnings("unchecked")
	public static <T> GISResult<T> empty() {
		return (GISResult<T>) EMPTY;
	}

	@SuppressWarnings("unchecked")
	public static <T> GISResult<T> error() {
		return (GISResult<T>) ERROR;
	}

	public T get() {
		if (!isPresent()) {
			throw new NoSuchElementException(isError() ? "GIS query failed" : "GIS query found nothing");
		}
		return value;
	}

	/**
	 * Applies the function to a present value; empty and error results stay as they are.
	 */
	public GISResultDouble flatMapToDouble(Function<? super T, GISResultDouble> function) {
		switch (state) {
		case PRESENT:
			return function.apply(value);
		case EMPTY:
			return GISResultDouble.empty();
		default:
			return GISResultDouble.error();
		}
	}
}
