package com.miremex.engine.internal;

/**
 * A mutable holder of one value, for values set inside an inner class or another thread and read
 * outside it.
 */
public final class ValueHolder<T> {

	private volatile T value;

	public ValueHolder() {
	}

	public ValueHolder(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
