package com.miremex.engine.internal.presentation.al3d.impl;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A weak reference based cache of keyed values.
 * Allows you to set key-value pairs and have the value disappear when the value is 
 * garbage collected.
 */
class KeyedCache<K, V> implements Map<K, V> {
  /*
   * Note: The internal map holds references that remember their key, so an
   * entry whose value was collected can be removed from the map in
   * expungeStale.
   */

  // Backing map from keys to weak references of the values
  private HashMap<K, KeyedRef<K, V>> map;

  // Queue on which to post references to collect
  private ReferenceQueue<V> queue;

  /**
   * Create an empty map.
   */
  public KeyedCache() {
    map = new HashMap<K, KeyedRef<K, V>>();
    queue = new ReferenceQueue<V>();
  }

  /**
   * Create a map with a specific initial capacity.
   */
  public KeyedCache(int initialCapacity) {
    map = new HashMap<K, KeyedRef<K, V>>(initialCapacity);
    queue = new ReferenceQueue<V>();
  }

  /*
   * Removes all of the references from the map.
   */
  public void clear() {
    // Reinitialize the queue so as not to process removals
    queue = new ReferenceQueue<V>();
    // References made before the clear are enqueued on the discarded queue, so they can never
    // remove a key put after it.
    map.clear();
  }

  public boolean containsKey(Object key) {
    return map.containsKey(key);
  }

  /**
   * containsValue, entrySet and putAll throw; callers seeing only the Map interface must avoid
   * them.
   */
  public boolean containsValue(Object value) {
    throw new UnsupportedOperationException();
  }

  public Set<Map.Entry<K, V>> entrySet() {
    throw new UnsupportedOperationException();
  }

  /**
   * Identity equality from Object, not the Map contract; hashCode matches it.
   */
  public boolean equals(Object o) {
    return super.equals(o);
  }

  /**
   * Internal implementation that processes the reference queue since the key
   * will not be reclaimed from the map until this is done.
   */
  protected void expungeStale() {
    // Every reference registered with this queue is a KeyedRef created in put.
    KeyedRef<K, V> r = (KeyedRef<K, V>) queue.poll();
    while (r != null) {
      if (map.get(r.getKey()) == r)
        map.remove(r.getKey());
      r = (KeyedRef<K, V>) queue.poll();
    }
  }

  /**
   * Get the value associated with the specified key, or null if there is
   * none.
   */
  public V get(Object key) {
    // process the reference queue here
    expungeStale();
    KeyedRef<K, V> r = map.get(key);
    if (r != null) {
      // A value can be cleared before its reference reaches the queue, so null is handled here
      // too.
      V value = r.get();
      if (value != null) {
        return value;
      } else {
        // Value was gc'd. Process the result
        map.remove(key);
        return null;
      }
    }
    return null;
  }

  public int hashCode() {
    return super.hashCode();
  }

  /**
   * Test if the map has no keys.
   * 
   * @return True if the map of references is empty, otherwise false.
   */
  public boolean isEmpty() {
    // Neither isEmpty nor size expunges, so keys whose value was collected are still counted.
    return map.isEmpty();
  }

  public Set<K> keySet() {
    // The backing key set, not a copy; it may hold keys whose value is gone, and removing from it
    // removes the entry.
    return map.keySet();
  }

  /**
   * Add a new value-key association. If the key already exists, replace the
   * current value.
   * 
   * @param key
   *            A non-null key to index the value
   * @param value
   *            An non-null value to keep
   * @return A previous value associated with the given key if it exists, or
   *         null.
   */
  public V put(K key, V value) {
    // Null keys and values are rejected with IllegalArgumentException rather than stored.
    if (value == null || key == null)
      throw new IllegalArgumentException();

    // process the reference queue here
    expungeStale();

    KeyedRef<K, V> r = new KeyedRef<K, V>(key, value, queue);
    KeyedRef<K, V> previous = map.put(key, r);
    // The old value may already be collected, so null does not prove the key was absent.
    return (previous == null) ? null : previous.get();
  }

  public void putAll(Map<? extends K, ? extends V> m) {
    throw new UnsupportedOperationException();
  }

  /**
   * Remove the key-value pair with the given key.
   * 
   * @param key
   *            The non-null key to remove
   * @return The value removed, or null
   */
  public V remove(Object key) {
    // Does not expunge; may return null for a key that was present.
    KeyedRef<K, V> r = map.remove(key);
    return (r == null) ? null : r.get();
  }

  public int size() {
    return map.size();
  }

  /**
   * Internal implementation that returns the valid references. A new list
   * containing the valid values is returned, making this a heavy weight
   * operation.
   * 
   * @return A List containing valid values.
   */
  public Collection<V> values() {
    // process the reference queue here
    expungeStale();

    // iterate over the list and obtain valid values
    List<V> list = new ArrayList<V>(map.size());
    // The returned list is a snapshot; later changes to the cache don't show in it.
    for (KeyedRef<K, V> r : map.values()) {
      V ref = r.get();
      if (ref != null)
        list.add(ref);
    }
    return list;
  }

  /*
   * The KeyedRef implementation connects the reference to its key. When the
   * reference is cleared, the key is available from the reference taken off
   * the reference queue.
   */
  private static class KeyedRef<K, V> extends WeakReference<V> {
    /**
     * Keys are held strongly; only values are weak.
     */
    K key;

    KeyedRef(K key, V value, ReferenceQueue<V> q) {
      super(value, q);
      this.key = key;
    }

    K getKey() {
      return key;
    }
  }
}
