package com.miremex.engine.internal;

/**
 * An object whose owner reference is transient and is given back after deserialization.
 */
public interface OwnerRestorer {

	void restoreOwner(Object owner);
}
