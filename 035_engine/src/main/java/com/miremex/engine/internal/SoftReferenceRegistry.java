package com.miremex.engine.internal;

import java.lang.ref.SoftReference;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A thread-safe registry of soft references.
 * <p>
 * While the registry is suspended, the referents of all registered references are held
 * strongly, so they cannot be cleared; once every #suspend call has been matched by a
 * #resume call, they are released again. Calling #resume while a referent is not held
 * or has been cleared throws an IllegalStateException.
 *
 * @exclude
 */
@Deprecated
public class SoftReferenceRegistry<T> {

    /**
     * Keys are compared by identity. The value is null while not suspended and holds the referent
     * strongly during suspension.
     */
    private final Map<SoftReference<T>, T> refs = new IdentityHashMap<SoftReference<T>, T>();
    private int suspendDepth = 0;

    /**
     * Registers a reference whose referent is still reachable.
     * <p>
     * If suspendDepth is non-zero (i.e., suspend is in effect), the referent is held strongly
     * in the map, otherwise null is stored for it.
     *
     * @param ref reference to register
     */
    synchronized public void register(SoftReference<T> ref) {
        // A reference that is already cleared is not registered.
        T key = ref.get();
        if (key != null) {
            T value = suspendDepth > 0 ? key : null;
            refs.put(ref, value);
        }
    }

    /**
     * Unregisters a reference
     *
     * @param ref reference to unregister
     */
    synchronized public void unregister(SoftReference<T> ref) {
        refs.remove(ref);
    }

    /**
     * Suspends registry.
     * <p>
     * On the first nested call, references whose referent has been cleared are removed,
     * the referents of all others are held strongly.
     */
    synchronized public void suspend() {
        suspendDepth++;
        // Only the outermost suspend pins referents; nested calls just count.
        if (suspendDepth > 1) {
            return;
        }

        for (Iterator<Map.Entry<SoftReference<T>, T>> it = refs.entrySet().iterator(); it.hasNext();) {
            Map.Entry<SoftReference<T>, T> e = it.next();
            T key = e.getKey().get();
            if (key != null) {
                e.setValue(key);
            } else {
                // Cleared references are dropped here so that they cannot make resume throw.
                it.remove();
            }
        }
    }

    /**
     * Resumes registry.
     * <p>
     * When the last suspension ends, the strongly held referents are released.
     */
    synchronized public void resume() {
        suspendDepth--;

        if (suspendDepth > 0) {
            return;
        }

        // Entries are released in iteration order. An entry without a held referent throws after
        // the earlier ones were already released.
        for (Map.Entry<SoftReference<T>, T> entry : refs.entrySet()) {
            if (entry.getValue() != null && entry.getKey().get() != null) {
                entry.setValue(null);
            } else {
                throw new IllegalStateException();
            }
        }
    }
}
