/*
 * Exposes a MapDB map through the engine's Cache interface, taking the DB and the map from
 * suppliers on every call. Puts are skipped on a read-only engine, and each put commits at once.
 * Any Throwable is swallowed, so a failing store acts as a miss.
 */
package com.miremex.engine.internal.gis;

import com.miremex.engine.internal.Cache;

import java.util.Map;
import java.util.function.Supplier;

import org.mapdb.DB;

public class MapDbCache<Key, Value> implements Cache<Key, Value> {

  private Supplier<DB> dbSupplier;
  private Supplier<Map<Key, Value>> mapSupplier;

  /**
   * The {@link Supplier} should never returned a closed {@link DB}
   */
  public MapDbCache(Supplier<DB> dbSupplier, Supplier<Map<Key, Value>> mapSupplier) {
    this.dbSupplier = dbSupplier;
    this.mapSupplier = mapSupplier;
  }

  @Override
  public void put(Key k, Value v) {
    try {
      if (!dbSupplier.get().getEngine().isReadOnly()) {
        mapSupplier.get().put(k, v);
        dbSupplier.get().commit();
      }
    } catch (Throwable t) {
      // cache failures are ignored
    }
  }

  @Override
  public Value get(Key k) {
    Value v = null;
    try {
      v = mapSupplier.get().get(k);
    } catch (Throwable t) {
      // cache failures are ignored
    }
    // Null stands both for a missing key and for a failed lookup.
    return v;
  }
}
