package com.miremex.engine.internal;

import java.lang.ref.SoftReference;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Engine-internal state of a presentation panel: the cache of the image buffers its charts draw
 * into.
 */
public final class PanelInternals {

    private final BufferCache bufferCache = new BufferCache();

    public BufferCache getBufferCache() {
        return bufferCache;
    }

    /**
     * The image buffers of the charts of a panel, each held softly by its chart. When a buffer is
     * (re)allocated while the heap is short, the other buffers are released first: their charts
     * draw into new ones on their next paint.
     */
    public static final class BufferCache {

        /** Below this share of the maximum heap left, allocating a buffer releases the others. */
        private static final double LOW_MEMORY_SHARE = 0.25;

        private final Set<SoftReference<?>> buffers = ConcurrentHashMap.newKeySet();

        private int allocations;

        public void register(SoftReference<?> buffer) {
            buffers.add(buffer);
        }

        public void unregister(SoftReference<?> buffer) {
            buffers.remove(buffer);
        }

        /** Called before a buffer is allocated; always paired with endAllocation. */
        public synchronized void beginAllocation() {
            if (allocations++ == 0 && isMemoryShort()) {
                for (SoftReference<?> buffer : buffers) {
                    buffer.clear();
                }
                buffers.clear();
            }
        }

        public synchronized void endAllocation() {
            if (allocations > 0) {
                allocations--;
            }
        }

        private static boolean isMemoryShort() {
            Runtime rt = Runtime.getRuntime();
            long available = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
            return available < rt.maxMemory() * LOW_MEMORY_SHARE;
        }
    }
}
