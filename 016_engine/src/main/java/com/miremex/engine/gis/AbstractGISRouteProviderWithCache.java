/*
 * Gives route providers two persistent caches in the shared MapDB database, one for route geometry
 * and one for distances, both keyed by double arrays. Each store is built on first request by
 * wrapping a MapDbCache in a timed cache. That MapDbCache receives suppliers for the database and
 * for the hash map named by getRouteCacheId or getDistanceCacheId, and these open lazily through
 * the private getters. All cache fields are transient, so after deserialization they are rebuilt
 * on next use.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.gis.MapDbCache;
import com.miremex.engine.internal.gis.TimedArrayCache;
import com.miremex.engine.internal.gis.TimedDoubleCache;

import java.util.Optional;

import org.mapdb.DB;
import org.mapdb.HTreeMap;

@MireMexInternalAPI
public abstract class AbstractGISRouteProviderWithCache extends AbstractGISRouteProvider {
    private static final long serialVersionUID = -623747323098097832L;

    /**
     * Each id names a hash map opened with makeOrGet, so an id not used before starts with an
     * empty map, and a reused id reopens the stored one.
     */
    @MireMexInternalAPI
    public abstract String getRouteCacheId();
    @MireMexInternalAPI
    abstract String getDistanceCacheId();

    private transient TimedDoubleCache distanceCacheStore;
    private transient TimedArrayCache routeCacheStore;
    private transient DB db;
    private transient HTreeMap<double[], double[]> routeCache;
    private transient HTreeMap<double[], double[]> distanceCache;

    TimedArrayCache getRouteCacheStore() {
        if(routeCacheStore == null) {
            MapDbCache<double[], double[]> cache = new MapDbCache<>(() -> getDb(), () -> openRouteCache());
            routeCacheStore = new TimedArrayCache(cache);
        }
        return routeCacheStore;
    }

    TimedDoubleCache getDistanceCacheStore() {
        if(distanceCacheStore == null) {
            MapDbCache<double[], double[]> cache = new MapDbCache<>(() -> getDb(), () -> openDistanceCache());
            distanceCacheStore = new TimedDoubleCache(cache);
        }
        return distanceCacheStore;
    }

    private HTreeMap<double[], double[]> openRouteCache() {
        if(routeCache == null) {
            routeCache = MireMexMapDB.getRouteCache(getDb(), getRouteCacheId());
        }
        return routeCache;
    }

    private HTreeMap<double[], double[]> openDistanceCache() {
        if(distanceCache == null) {
            distanceCache = MireMexMapDB.getDistanceCache(getDb(), getDistanceCacheId());
        }
        return distanceCache;
    }

    private DB getDb() {
        if(db == null) {
            db = MireMexMapDB.getDatabase();
        }
        return db;
    }

    abstract Optional<double[]> findCachedRoute(double[] coordinates);
}
