/*
 * Minimal get/put/remove storage contract; ONE_DAY_MS equals 86,400,000 milliseconds.
 */
package com.miremex.engine.internal.geoutil;

public interface KeyValueStore<K, V> {

	long ONE_DAY_MS = 24L * 60 * 60 * 1000;

	V get(K key);

	void put(K key, V value);

	V remove(K key);

}
