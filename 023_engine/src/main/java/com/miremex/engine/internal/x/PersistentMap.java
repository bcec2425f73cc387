/*
 * A key-value store held in a TreeMap ordered by the given comparator. It is pre-filled from a
 * serialized Map read from the URL that EngineUtils.resolveFile returns. Puts change only memory;
 * nothing is written back.
 */
package com.miremex.engine.internal.x;

import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.KeyValueStore;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class PersistentMap<Key, Value> implements KeyValueStore<Key, Value> {

    /**
     * Transient, so it is not restored if this object is deserialized.
     */
    private transient KeyValueStore<Key, Value> delegate;

    public PersistentMap(Presentable presentable, String key, String cacheSource, Comparator<Key> comparator) {
        final Map<Key, Value> map = new TreeMap<>(comparator);

        Object resolvedFile = EngineUtils.resolveFile(presentable, key, cacheSource);

        // A null or non-URL result leaves the map empty.
        if (resolvedFile != null && resolvedFile instanceof URL) {
            URL url = (URL) resolvedFile;
            try (ObjectInputStream i = new ObjectInputStream(url.openStream())) {
                Object o = i.readObject();
                if (o instanceof Map) {
                    // Loaded keys are re-sorted with the comparator; keys it treats as equal
                    // collapse into one entry, the last copied winning.
                    map.putAll((Map<Key, Value>) o);
                }
            } catch (IOException | ClassNotFoundException ignored) {
            }
        }

        delegate = new KeyValueStore<Key, Value>() {
            @Override
            public Value get2(Key key) {
                return map.get(key);
            }

            @Override
            public void put2(Key key, Value value) {
                map.put(key, value);
            }
        };
    }

    @Override
    public Value get2(Key key) {
        return delegate.get2(key);
    }

    @Override
    public void put2(Key key, Value value) {
        delegate.put2(key, value);
    }

}
