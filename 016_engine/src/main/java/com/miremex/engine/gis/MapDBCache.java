package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import org.mapdb.DB;
import org.mapdb.HTreeMap;

/**
 * A map of one MapDB database whose entries are committed as they are stored.
 * Nothing is written to a read-only database, and a storage failure leaves the entry uncached.
 */
@MireMexInternalAPI
public class MapDBCache<K, V> {

    private final DB database;
    private final HTreeMap<K, V> map;

    public MapDBCache(DB database, HTreeMap<K, V> map) {
        this.database = database;
        this.map = map;
    }

    public V get(K key) {
        return map.get(key);
    }

    public synchronized void put(K key, V value) {
        if (value == null || database.getEngine().isReadOnly()) {
            return;
        }
        try {
            map.put(key, value);
            database.commit();
        } catch (Exception e) {
            // the entry stays uncached
        }
    }
}
