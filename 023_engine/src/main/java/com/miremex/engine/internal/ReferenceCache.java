package com.miremex.engine.internal;

import java.lang.ref.SoftReference;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A registry of soft references. While an acquire() is not yet matched by a release() (depth-based),
 * keeps strong references to the referents of the registered soft references.
 */
public final class ReferenceCache<T> {
  /**
   * Identity keys keep distinct reference objects apart even when their referents are equal. The
   * value is the pinned referent while acquired, otherwise null.
   */
  private final Map<SoftReference<T>, T> references = new IdentityHashMap<SoftReference<T>, T>();
  private int depth = 0;

  public final synchronized void register(SoftReference<T> reference) {
    T value = reference.get();
    // Registering inside an acquire pins the referent at once; outside one, only null is stored,
    // so the referent stays collectable.
    if (value != null)
      references.put(reference, depth > 0 ? value : null);
  }

  public final synchronized void unregister(SoftReference<T> reference) {
    references.remove(reference);
  }

  public final synchronized void acquire() {
    depth += 1;

    // Only the outermost acquire pins referents; nested calls just count.
    if (depth > 1)
      return;

    for (Iterator<Map.Entry<SoftReference<T>, T>> iterator = references.entrySet().iterator();
         iterator.hasNext();) {
      Map.Entry<SoftReference<T>, T> entry = iterator.next();
      T value = entry.getKey().get();
      if (value != null) {
        entry.setValue(value);
      } else {
        // Already-cleared references are dropped here rather than kept.
        iterator.remove();
      }
    }
  }

  public final synchronized void release() {
    depth -= 1;

    // Referents are unpinned only when the outermost acquire is released.
    if (depth > 0)
      return;

    for (Map.Entry<SoftReference<T>, T> entry : references.entrySet()) {
      // every registered reference must still hold its referent while acquired
      if (!(entry.getValue() != null && entry.getKey().get() != null))
        throw new IllegalStateException();
      entry.setValue(null);
    }
  }

}
