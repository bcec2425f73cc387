package com.miremex.engine.internal;

/**
 * Similar to the Map interface; a simple key-value store whose default methods do nothing.
 */
public interface KeyValueStore<Key, Value>
{
    /** Returns the value previously associated with the given key, or null if no such value exists. */
    default public Value get2(Key key) { return null; };

    /** Associates the given value with the given key. */
    default public void put2(Key key, Value value) {  }

}
