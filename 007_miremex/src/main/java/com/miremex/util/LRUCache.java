package com.miremex.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most maxEntries entries, dropping the least recently used one first.
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private int maxEntries;

	public LRUCache(int maxEntries) {
		super(16, 0.75f, true);
		this.maxEntries = maxEntries;
	}

	public int getMaxEntries() {
		return maxEntries;
	}

	/**
	 * A smaller limit drops the least recently used entries at once.
	 */
	public void setMaxEntries(int maxEntries) {
		this.maxEntries = maxEntries;
		var it = entrySet().iterator();
		while (size() > maxEntries && it.hasNext()) {
			it.next();
			it.remove();
		}
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxEntries;
	}
}
