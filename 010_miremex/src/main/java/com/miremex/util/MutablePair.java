package com.miremex.util;

/**
 * The name newer code gives {@link ModifiablePair}.
 */
public class MutablePair<T, U> extends ModifiablePair<T, U> {

	public MutablePair(T first, U second) {
		super(first, second);
	}
}
