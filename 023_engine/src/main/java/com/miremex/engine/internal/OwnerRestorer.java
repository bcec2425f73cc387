package com.miremex.engine.internal;

/**
 * An object whose link to its owner is transient: after deserialization (loading a snapshot) the
 * owner is handed back to it.
 */
public interface OwnerRestorer {

    void restoreOwner(Object owner);
}
