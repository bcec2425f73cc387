package com.miremex.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A fixed table from enum constants (of any enum types) to values, given as rows {constant, value}.
 */
public class EnumMapper<V> {

	private final Map<Enum<?>, V> values = new HashMap<>();

	@SuppressWarnings("unchecked")
	public EnumMapper(Object[][] rows) {
		for (Object[] row : rows) {
			values.put((Enum<?>) row[0], (V) row[1]);
		}
	}

	/** The value of the constant, or null if the table has no row for it. */
	public V get(Enum<?> key) {
		return values.get(key);
	}

	public boolean containsKey(Enum<?> key) {
		return values.containsKey(key);
	}
}
