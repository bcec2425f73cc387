/*
 * Caches GIS results in a key-value store of double arrays. getOrCompute transforms the key and
 * decodes a stored value if one exists. Otherwise it runs the function on the original key and
 * stores the result unless the cache is read-only. Subclasses supply the conversion in both
 * directions.
 */
package com.miremex.engine.gis;

import com.miremex.engine.internal.geoutil.KeyValueStore;

import java.util.function.Function;
import java.util.function.UnaryOperator;

/**
 * Generic calculation cache
 */
abstract class ResultCache<T extends AbstractGISResult> {

	protected ResultCache(KeyValueStore<double[], double[]> store, UnaryOperator<double[]> keyTransform, boolean readOnly) {
		this.keyTransform = keyTransform;
		this.readOnly = readOnly;
		this.store = store;
	}

	protected static final double[] EMPTY = new double[0];

	protected abstract double[] toCacheValue(T v);
	protected abstract T fromCacheValue(double[] v);

	private final KeyValueStore<double[], double[]> store;
	private final UnaryOperator<double[]> keyTransform;
	private final boolean readOnly;

	public T getOrCompute(double[] key, Function<double[], T> function) {
		double[] actualKey = keyTransform.apply(key);
		double[] cachedValue = store.get(actualKey);
		if (cachedValue != null) {
			return fromCacheValue(cachedValue);
		}
		T result = function.apply(key);
		// Errors are never stored, so a failed computation is retried on the next call instead of
		// being replayed from the cache.
		if (!readOnly && !result.isError()) {
			store.put(actualKey, toCacheValue(result));
		}
		return result;
	}

	public void put(double[] key, T value) {
		if (readOnly) {
			throw new UnsupportedOperationException("Read-only cache doesn't allow explicit put() operation");
		}
		store.put(keyTransform.apply(key), toCacheValue(value));
	}

}
