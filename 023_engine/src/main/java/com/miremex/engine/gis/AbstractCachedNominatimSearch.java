/*
 * Puts a result cache in front of the Nominatim lookup: toElements asks queryCached, which answers
 * from a key-value store or, on a miss, queries the service and stores any non-null result. The
 * store is chosen on first use from the map's presentation mode. Outside applet mode it is backed
 * by the shared MapDB database, and in applet mode by a PersistentMap named by cacheName. The
 * store, database and tree-map handles are transient, so after deserialization their getters
 * rebuild them lazily.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.KeyValueStore;
import com.miremex.engine.internal.x.DbBackedCache;
import com.miremex.engine.internal.x.PersistentMap;
import com.miremex.engine.presentation.Presentation;
import com.miremex.engine.presentation.ShapeGISMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mapdb.BTreeMap;
import org.mapdb.DB;
import org.mapdb.Fun;

@MireMexInternalAPI
public abstract class AbstractCachedNominatimSearch<E, P extends E, R extends E> extends AbstractNominatimSearch<E, P, R> {

    /**
     * The store queryCached reads and writes; getCache creates it on first use.
     */
    private transient KeyValueStore<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> searchCache;
    private transient DB database;
    private transient BTreeMap<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> nominatimCache;
    @MireMexCustomSerialization
    private transient ShapeGISMap gisMap;
    private String cacheName;

    public AbstractCachedNominatimSearch(final ShapeGISMap gisMap, final String cacheName) {
        this.gisMap = gisMap;
        this.cacheName = cacheName;
    }

    ShapeGISMap getGisMap() {
        return this.gisMap;
    }

    @Override
    protected List<E> toElements(final String query, final boolean polygonNeeded, final boolean bounded,
            final double minLatitude, final double minLongitude, final double maxLatitude,
            final double maxLongitude, final boolean first) {
        final List<GISMarkupDescriptor> descriptors = this.queryCached(query, polygonNeeded, bounded, minLatitude, minLongitude, maxLatitude, maxLongitude, first);
        if (descriptors == null) {
            return null;
        }
        final List<E> elements = new ArrayList<E>();
        for (GISMarkupDescriptor descriptor : descriptors) {
            this.addElement(elements, descriptor);
        }

        return elements;
    }

    List<GISMarkupDescriptor> queryCached(final String query, final boolean polygonNeeded, final boolean bounded,
            final double minLatitude, final double minLongitude, final double maxLatitude,
            final double maxLongitude, final boolean first) {
        // The key combines the three flags, a hash of the bounds and the query text. Unbounded
        // searches put 0 in the hash slot, so all unbounded lookups of one query share an entry
        // whatever bounds were passed. Bounds enter the key only through Arrays.hashCode of the
        // four values.
        Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String> key = Fun.t5(polygonNeeded, bounded, first,
                bounded ? Arrays.hashCode(new double[] { minLatitude, minLongitude, maxLatitude, maxLongitude }) : 0,
                query);
        List<GISMarkupDescriptor> descriptors = this.getCache().get2(key);
        if (descriptors == null) {
            descriptors = queryNominatim(query, polygonNeeded, bounded, minLatitude, minLongitude, maxLatitude,
                    maxLongitude, first);
            // A null result is not stored, so the next identical search calls the service again;
            // an empty list is stored like any other.
            if (descriptors == null) {
                return null;
            }

            this.getCache().put2(key, descriptors);
        }

        return descriptors;
    }

    private BTreeMap<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> getSearchCache() {
        if (this.nominatimCache == null) {
            this.nominatimCache = MireMexMapDB.getNominatimSearchCache(this.getDatabase());
        }
        return nominatimCache;
    }

    @SuppressWarnings("resource")
    private KeyValueStore<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> getCache() {
        if (this.searchCache == null) {
            // A missing presentable or presentation counts as non-applet mode and selects the
            // database-backed store.
            if (this.gisMap.getPresentable() == null || this.gisMap.getPresentable().getPresentation() == null
                    || this.gisMap.getPresentable().getPresentation().getMode() != Presentation.Mode.MODE_APPLET) {
                // The database and tree map are handed over as suppliers, so getCache itself opens
                // neither.
                this.searchCache = new DbBackedCache<>(() -> this.getDatabase(), () -> this.getSearchCache());
            } else {
                // Applet mode keeps entries in a PersistentMap tied to the presentable, using
                // cacheName and the shared Nominatim map name.
                this.searchCache = new PersistentMap<>(
                        this.gisMap.getPresentable(),
                        cacheName,
                        MireMexMapDB.nominatimSearchCache, null);
            }
        }
        return this.searchCache;
    }

    /**
     * The handle is fetched once from MireMexMapDB and reused.
     */
    private DB getDatabase() {
        if (this.database == null) {
            this.database = MireMexMapDB.getDatabase();
        }
        return this.database;
    }

}
