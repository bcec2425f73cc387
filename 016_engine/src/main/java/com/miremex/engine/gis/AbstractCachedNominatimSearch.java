/*
 * Caches forward text searches of the Nominatim base class in the shared MapDB database, so a
 * repeated query with the same options is answered without the network. searchMarkups sends every
 * query through lookupCached, which builds a tuple key, asks a MapDbCache and calls queryText only
 * on a miss, storing any non-null answer. The cache, its B-tree and the database handle are
 * transient and opened lazily through chained getters, so a deserialized instance rebuilds them on
 * next use.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.Cache;
import com.miremex.engine.internal.gis.MapDbCache;
import com.miremex.engine.presentation.ShapeGISMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mapdb.BTreeMap;
import org.mapdb.DB;
import org.mapdb.Fun;

/**
 * NOTICE: this class is part of the engine, its API can be changed at any
 * time.
 */
@MireMexInternalAPI
public abstract class AbstractCachedNominatimSearch<E, P extends E, R extends E> extends AbstractNominatimSearch<E, P, R> {
    /**
     * Key parts are the polygon flag, the viewbox flag, the first flag, a box hash (0 without a
     * viewbox) and the raw query text; values are the descriptors before conversion to E.
     */
    private transient Cache<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> tupleCache;
    private transient DB db;
    private transient BTreeMap<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> searchCache;
    @MireMexCustomSerialization
    private transient ShapeGISMap gisMap;
    private String cacheName;

    public AbstractCachedNominatimSearch(ShapeGISMap map, String cacheName) {
        gisMap = map;
        this.cacheName = cacheName;
    }

    ShapeGISMap getMap() {
        return gisMap;
    }

    /**
     * Unlike the base method, the query is not tried as a coordinate pair first, so coordinate
     * text also goes to the forward search.
     */
    @Override
    protected List<E> searchMarkups(String query, boolean polygon, boolean viewbox, double minLat, double minLon, double maxLat, double maxLon, boolean first) {
        List<GISMarkupDescriptor> result = lookupCached(query, polygon, viewbox, minLat, minLon, maxLat, maxLon, first);
        if (result == null) {
            return null;
        }
        List<E> outputMarkerList = new ArrayList<>();
        for (GISMarkupDescriptor desc : result) {
            addDescriptor(outputMarkerList, desc);
        }
        return outputMarkerList;
    }

    List<GISMarkupDescriptor> lookupCached(String query, boolean polygon, boolean viewbox, double minLat, double minLon, double maxLat, double maxLon, boolean first) {
        // Without a viewbox the box slot is 0, so calls that differ only in box bounds share one
        // entry; with a viewbox the four bounds are reduced to Arrays.hashCode, so identical boxes
        // hit the same entry.
        Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String> tuple = Fun.t5(polygon, viewbox, first, viewbox ? Arrays.hashCode(new double[]{minLat, minLon, maxLat, maxLon}) : 0, query);
        List<GISMarkupDescriptor> result =  null;
        result = getTupleCache().get(tuple);
        if(result == null) {
            result = queryText(query, polygon, viewbox, minLat, minLon, maxLat, maxLon, first);
            // A null answer is not stored, so the next identical call asks the service again.
            if (result == null) {
                return null;
            }
            getTupleCache().put(tuple, result);
        }
        return result;
    }

    private BTreeMap<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> getSearchCache() {
        if(searchCache == null) {
            searchCache = MireMexMapDB.getNominatimSearchCache(getDb());
        }
        return searchCache;
    }

    private Cache<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> getTupleCache() {
        if(tupleCache == null) {
            // The database and the search tree are passed as suppliers instead of being opened
            // here, and each one resolves through the lazy getters below.
            tupleCache = new MapDbCache<>(()-> getDb(), ()-> getSearchCache());
        }
        return tupleCache;
    }

    private DB getDb() {
        if(this.db == null) {
            this.db = MireMexMapDB.getDatabase();
        }
        return this.db;
    }
}
