/*
 * Holds the one MapDB file database shared by the GIS caches and creates the named collections
 * inside it. getDatabase opens the database on the first call, under a lock, in a cache folder
 * below the directory given by the CacheDirectory_xjal system property. createDB makes that folder
 * and opens an encrypted file that closes at JVM shutdown; if the writable open fails with an
 * Error, it opens the file read-only instead. Each static factory opens a named map with
 * makeOrGet, so the first call creates it and later calls reuse the stored one.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.io.File;
import java.util.List;

import org.mapdb.BTreeKeySerializer;
import org.mapdb.BTreeMap;
import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.Fun;
import org.mapdb.HTreeMap;
import org.mapdb.Hasher;
import org.mapdb.Serializer;

@MireMexInternalAPI
@SuppressWarnings("WeakerAccess")
public class MireMexMapDB {

    static final boolean debugEnabled = false;
    public static final String databaseFolder = "cache";
    public static final String databaseName = "giscache";
    public static final String nominatimSearchCache = "NominatimSearchCache";
    public static final String CACHE_PATH = "CacheDirectory_xjal";
    private static transient DB database;

    public synchronized static DB getDatabase() {
        if(database == null) {
            // With the property unset, the path is the relative cache folder in the working
            // directory; a value of dir becomes dir, then the separator, then cache.
            String cacheDirectory = System.getProperty(CACHE_PATH);
            if (cacheDirectory == null) {
                cacheDirectory = "";
            }
            else if (!cacheDirectory.endsWith(File.separator))
            {
                cacheDirectory = cacheDirectory + File.separator;
            }

            final File folder = new File(cacheDirectory + databaseFolder);
            // The result is kept in a static field, so later calls return the same database even
            // if the property changes.
            database = createDB(folder);
        }
        return database;
    }

    public static DB createDB(File folder) {
        if(!folder.exists()) {
            // mkdirs also creates any missing parent folders; a failed creation is not reported here.
            folder.mkdirs();
        }
        File databaseFile = new File(folder, databaseName);
        try {
            return DBMaker.newFileDB(databaseFile)
                    .closeOnJvmShutdown()
                    .encryptionEnable("CACHE_PASSWORD_PLACEHOLDER")
                    .make();
        } catch (Error e) {
            return DBMaker.newFileDB(databaseFile)
                    .closeOnJvmShutdown()
                    .encryptionEnable("CACHE_PASSWORD_PLACEHOLDER")
                    .readOnly()
                    .make();
        }
    }

    private static MireMexMapDB instance;

    /**
     * The caches of the shared database ({@link #getDatabase()}).
     */
    public static synchronized MireMexMapDB instance() {
        if (instance == null) {
            instance = new MireMexMapDB();
        }
        return instance;
    }

    /**
     * The tile cache of the given source in the shared database.
     */
    public MapDBCache<int[], byte[]> getTileCache(String id) {
        // Each call wraps the same named map of the shared database in a new MapDBCache.
        DB db = getDatabase();
        return new MapDBCache<>(db, getTileCache(db, id));
    }

    public static HTreeMap<int[], byte[]> getTileCache(DB db, String id) {
        // Java arrays use identity equals and hashCode, so the INT_ARRAY hasher is what lets two
        // keys with equal contents find the same entry; counterEnable keeps an entry count.
        return db.createHashMap(id)
                .hasher(Hasher.INT_ARRAY)
                .keySerializer(Serializer.INT_ARRAY)
                .valueSerializer(Serializer.BYTE_ARRAY)
                .counterEnable()
                .makeOrGet();
    }

    public static BTreeMap<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> getNominatimSearchCache(DB db) {
        // A B-tree keyed by the search tuple, with values stored outside the tree nodes and an
        // entry count kept.
        return db.createTreeMap(nominatimSearchCache)
                .valuesOutsideNodesEnable()
                .keySerializer(new BTreeKeySerializer.Tuple5KeySerializer(null, null, null, null, null, null, null, null, null))
                .counterEnable()
                .makeOrGet();
    }

    public static HTreeMap<double[], double[]> getRouteCache(DB db, String id) {
        return db.createHashMap(id)
                .hasher(Hasher.DOUBLE_ARRAY)
                .keySerializer(Serializer.DOUBLE_ARRAY)
                .valueSerializer(Serializer.DOUBLE_ARRAY)
                .counterEnable()
                .makeOrGet();
    }

    public static HTreeMap<double[], double[]> getDistanceCache(DB db, String id) {
        // Uses the same layout and array hasher as the route cache; only the name passed as id
        // separates the two maps.
        return db.createHashMap(id)
                .hasher(Hasher.DOUBLE_ARRAY)
                .keySerializer(Serializer.DOUBLE_ARRAY)
                .valueSerializer(Serializer.DOUBLE_ARRAY)
                .counterEnable()
                .makeOrGet();
    }
}
