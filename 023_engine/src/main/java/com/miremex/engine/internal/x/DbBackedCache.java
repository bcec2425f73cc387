/*
 * Exposes a MapDB map as a KeyValueStore; both the database and the map are fetched from their
 * suppliers on every call.
 */
package com.miremex.engine.internal.x;

import com.miremex.engine.internal.KeyValueStore;

import java.util.Map;
import java.util.function.Supplier;

import org.mapdb.DB;

/**
 * Key-value store backed by a MapDB database. Each put is committed immediately
 * unless the database is read-only; errors are ignored.
 */
public class DbBackedCache<Key,Value> implements KeyValueStore<Key, Value> {

    private Supplier<DB> dbSupplier;
    private Supplier<Map<Key, Value>> mapSupplier;

    public DbBackedCache(Supplier<DB> dbSupplier, Supplier<Map<Key, Value>> mapSupplier) {
        this.dbSupplier = dbSupplier;
        this.mapSupplier = mapSupplier;
    }

    @Override
    public void put2(Key key, Value value) {
        try {
            // Read-only status is checked on each put; in that case the value is silently dropped.
            if (!dbSupplier.get().getEngine().isReadOnly()) {
                mapSupplier.get().put(key, value);
                dbSupplier.get().commit();
            }
            return;
        }
        catch (Throwable e) {

        }
    }

    @Override
    public Value get2(Key key) {
        Value element = null;
        try {
            // A missing key and a failed lookup both give null, so callers cannot tell them apart.
            element = mapSupplier.get().get(key);
        }
        catch (Throwable e) {

        }
        return element;
    }
}
