/*
 * Maps keys to values held only through weak references, so mapped values can be garbage
 * collected. Each entry is a WeakReference registered on a shared queue that also keeps its key,
 * so get, put and values can poll reclaimed entries and drop them from the backing HashMap. size,
 * isEmpty, containsKey, keySet and remove do not poll, so they may still see entries whose value
 * is gone. containsValue, entrySet and putAll throw UnsupportedOperationException.
 */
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
 * Looks like Map<K, V> but "remembers" all values weakly, i.e all
 * Vs are garbage collected when no strong references to them exist.
 * <p>
 * During calls to put/get/values already reclaimed values are being removed
 * too.
 */
final class WeakValueMap<K, V> implements Map<K, V>
{
  public WeakValueMap() {
    entries = new HashMap<K, WeakValueEntry<K, V>>();
    queue = new ReferenceQueue<V>();
  }

  private WeakValueMap(int size) {
    entries = new HashMap<K, WeakValueEntry<K, V>>(size);
    queue = new ReferenceQueue<V>();
  }

  private HashMap<K, WeakValueEntry<K, V>> entries;
  private ReferenceQueue<V> queue;

  @Override
  public final void clear() {
    // A fresh queue drops pending notices for the discarded entries.
    queue = new ReferenceQueue<V>();
    entries.clear();
  }

  @Override
  public final boolean containsKey(Object key) {
    return entries.containsKey(key);
  }

  @Override
  public final boolean containsValue(Object value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final Set<Entry<K, V>> entrySet() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean equals(Object o) {
    // Keeps Object's identity equality, not Map content equality.
    return super.equals(o);
  }

  @SuppressWarnings("unchecked")
  private void expungeStale() {
    WeakValueEntry<K, V> entry;
    while ((entry = (WeakValueEntry<K, V>)queue.poll()) != null) {
      // The identity check keeps a newer entry for the same key when an older, replaced value is
      // reclaimed.
      if (entries.get(entry.getKey()) == entry) {
        entries.remove(entry.getKey());
      }
    }
  }

  @Override
  public final V get(Object key) {
    expungeStale();

    WeakValueEntry<K, V> entry;
    if ((entry = entries.get(key)) != null) {
      V value;
      // A value can be cleared before its reference is enqueued, so the entry is removed here too.
      if ((value = entry.get()) == null) {
        entries.remove(key);
      }
      return value;
    }
    else {
      return null;
    }
  }

  @Override
  public final int hashCode() {
    return super.hashCode();
  }

  @Override
  public final boolean isEmpty() {
    return entries.isEmpty();
  }

  @Override
  public final Set<K> keySet() {
    // The returned set is backed by the internal map.
    return entries.keySet();
  }

  @Override
  public final V put(K key, V value) {
    // Because nulls are rejected, a null from get means an absent or reclaimed value.
    if (value == null || key == null) {
      throw new IllegalArgumentException();
    }

    expungeStale();

    WeakValueEntry<K, V> entry;
    entry = new WeakValueEntry<K, V>(key, value, queue);

    WeakValueEntry<K, V> replaced;
    if ((replaced = entries.put(key, entry)) != null) {
      // Returns null if the replaced value was already collected.
      return replaced.get();
    }
    else {
      return null;
    }
  }

  @Override
  public final void putAll(Map<? extends K, ? extends V> map) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final V remove(Object key) {
    WeakValueEntry<K, V> entry;
    if ((entry = entries.remove(key)) != null) {
      return entry.get();
    }
    else {
      return null;
    }
  }

  @Override
  public final int size() {
    return entries.size();
  }

  @Override
  public final Collection<V> values() {
    expungeStale();

    // Builds a snapshot list that skips values cleared since the purge.
    List<V> values = new ArrayList<V>(entries.size());
    for (WeakValueEntry<K, V> e : entries.values()) {
      V v;
      if ((v = e.get()) != null) {
        values.add(v);
      }
    }

    return values;
  }

  static final class WeakValueEntry<K, V> extends WeakReference<V>
  {
    /**
     * The key is held strongly so a polled reference can find its map entry.
     */
    private K key;

    WeakValueEntry(K key, V value, ReferenceQueue<V> queue) {
      super(value, queue);
      this.key = key;
    }

    final K getKey() {
      return key;
    }
  }
}
