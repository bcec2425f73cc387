/*
 * Holds one mutable, possibly null reference. Equality and hash code depend only on the held value
 * and the exact runtime class, so changing the value while the wrapper is a hash key alters its
 * hash.
 */
package com.miremex.util;

/**
 * just a wrapper for any Object
 *
 * @param <T> any object - may be null!
 */

public class Wrapper<T> implements ICopiable {
	private T value;

	public Wrapper(T source) {
		value = source;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	@Override public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null value hashes to 31 (31 * 1 + 0).
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Wrapper<?> other = (Wrapper<?>) obj;
		if (value == null) {
			if (other.value != null) return false;
		} else if (!value.equals(other.value)) return false;
		return true;
	}

}
