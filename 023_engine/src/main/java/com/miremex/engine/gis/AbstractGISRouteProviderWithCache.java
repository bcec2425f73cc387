/*
 * Gives route providers a lazily created cache that maps double arrays to double arrays, backed
 * according to the presentation mode. Outside applet mode, or when no presentable or presentation
 * is set, a DbBackedCache wraps a MapDB map named by getCacheId in the shared database. In applet
 * mode a PersistentMap is built with an ordering comparator. Cache and database handles are
 * transient and rebuilt on demand, while cacheName survives serialization.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.KeyValueStore;
import com.miremex.engine.internal.x.DbBackedCache;
import com.miremex.engine.internal.x.PersistentMap;
import com.miremex.engine.presentation.Presentation;

import java.util.Comparator;

import org.mapdb.DB;
import org.mapdb.HTreeMap;

@MireMexInternalAPI
public abstract class AbstractGISRouteProviderWithCache extends AbstractGISRouteProvider {

    private static final long serialVersionUID = -623747323098097832L;

    private transient KeyValueStore<double[], double[]> cache;
    private transient DB database;
    private String cacheName;

    @MireMexCustomSerialization
    private transient Presentable presentable;
    private transient HTreeMap<double[], double[]> routeCache;

    public AbstractGISRouteProviderWithCache(Presentable presentable, String cacheName) {
        this.presentable = presentable;
        this.cacheName = cacheName;
    }


    @MireMexInternalAPI
    public abstract String getCacheId();

    /**
     * The store is built on the first call and reused after that; a deserialized instance builds
     * it again.
     */
    KeyValueStore<double[], double[]> getCache() {
        if (this.cache == null) {
            if (this.presentable == null || this.presentable.getPresentation() == null
                    || this.presentable.getPresentation().getMode() != Presentation.Mode.MODE_APPLET) {
                this.cache = new DbBackedCache<>(() -> this.getDatabase(), () -> this.getRouteCache());
            } else {
                this.cache = createCache();
            }
        }
        return this.cache;
    }

    private KeyValueStore<double[], double[]> createCache() {
        return new PersistentMap<double[], double[]>(
                this.presentable,
                this.cacheName,
                this.getCacheId(), new Comparator<double[]>() {
                    // Returns the sign of the first differing element: comparing {1, 2} with {1,
                    // 3} gives d = -1 at index 1 and returns -1. Equal arrays run to the end with
                    // d still 0 and return 0. The caller passes only arrays of equal length.
                    private int compareDoubleArrays(double[] a, double[] b) {
                        int index = 0;
                        double epsilon = 0.0;

                        double d;
                        for (d = 0; index < a.length; ++index) {
                            d = a[index] - b[index];
                            if (d != 0) {
                                if (d > epsilon) {
                                    return 1;
                                }
                                return -1;
                            }
                        }
                        return d == 0 ? 0 : d > epsilon ? 1 : -1;
                    }

                    @Override
                    public int compare(double[] o1, double[] o2) {
                        // Keys of other lengths (routes through waypoints) are ordered by length first.
                        if (o1.length != o2.length) {
                            return Integer.compare(o1.length, o2.length);
                        }
                        return this.compareDoubleArrays(o1, o2);

                    }
                });
    }


    private HTreeMap<double[], double[]> getRouteCache() {

        if (this.routeCache == null) {
            // makeOrGet in MireMexMapDB reopens an existing map of this name, so providers with
            // the same cache id share entries.
            this.routeCache =
                    MireMexMapDB.getRouteCache(this.getDatabase(), this.getCacheId());
        }
        return this.routeCache;
    }

    private DB getDatabase() {
        if (this.database == null) {
            this.database = MireMexMapDB.getDatabase();
        }
        return this.database;
    }

}
