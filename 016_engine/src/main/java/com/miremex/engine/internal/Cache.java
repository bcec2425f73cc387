package com.miremex.engine.internal;

/**
 * A store of computed values by key, such as the GIS route and search caches.
 */
public interface Cache<Key, Value> {

	/**
	 * @return the value stored for the key, or null when there is none
	 */
	Value get(Key key);

	void put(Key key, Value value);
}
