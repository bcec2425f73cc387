package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A key is given a new value; then the reference to the value it held first is cleared, as the
 * collector does once that value is gone.
 */
class KeyedCacheTest {

	@Test
	void theFirstValueGoingLeavesTheNewOne() throws Exception {
		KeyedCache<String, Object> cache = new KeyedCache<String, Object>();
		cache.put("k", new Object());
		Field f = KeyedCache.class.getDeclaredField("map");
		f.setAccessible(true);
		Reference<?> first = (Reference<?>) ((Map<?, ?>) f.get(cache)).get("k");
		Object value = new Object();
		cache.put("k", value);
		first.enqueue();
		assertSame(value, cache.get("k"));
	}
}
