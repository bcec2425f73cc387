/*
 * Holds the single MapDB file database shared by the GIS caches, plus the named maps opened in it.
 * getDatabase opens the encrypted file once per JVM under a synchronized lock. The file sits in a
 * cache folder below the directory named by the CacheDirectory_xjal system property, or below the
 * working directory when that property is unset. The other methods create or reopen named tile,
 * route and Nominatim maps in a database passed in.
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
public class MireMexMapDB {
    public static final String databaseFolder ="cache";
    public static final String databaseName = "giscache";
    public static final String nominatimSearchCache = "NominatimSearchCache";
    public static final String CACHE_PATH = "CacheDirectory_xjal";
    private static transient DB database;

    public static synchronized DB getDatabase() {
        if(database == null) {
            String cachePath = System.getProperty(CACHE_PATH);
            // An unset property gives a relative cache folder. A set path gets a trailing
            // separator, so "/tmp" leads to "/tmp/cache".
            if(cachePath == null){
                cachePath = "";
            } else if (!cachePath.endsWith(File.separator)) {
                cachePath += File.separator;
            }

            File folderFile = new File(cachePath + databaseFolder);
            // mkdirs also creates any missing parent folders of the cache folder.
            if(!folderFile.exists()) {
                folderFile.mkdirs();
            }
            File databaseFile = new File(folderFile, databaseName);
            try {
                database = DBMaker.newFileDB(databaseFile).closeOnJvmShutdown().encryptionEnable("CACHE_PASSWORD_PLACEHOLDER").make();
            } catch (Error e) {
                database = DBMaker.newFileDB(databaseFile).closeOnJvmShutdown().encryptionEnable("CACHE_PASSWORD_PLACEHOLDER").readOnly().make();
            }
        }
        return database;
    }

    public static HTreeMap<int[], byte[]> getTileCache(DB database, String cacheName) {
        // makeOrGet returns the existing map when one of this name exists; the array hasher hashes
        // keys by content rather than by array identity.
        return database.createHashMap(cacheName)
                .hasher(Hasher.INT_ARRAY)
                .keySerializer(Serializer.INT_ARRAY)
                .valueSerializer(Serializer.BYTE_ARRAY)
                .counterEnable().makeOrGet();
    }

    public static BTreeMap<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> getNominatimSearchCache(final DB database) {
        return database.createTreeMap(MireMexMapDB.nominatimSearchCache)
                .valuesOutsideNodesEnable()
                .keySerializer(new BTreeKeySerializer.Tuple5KeySerializer<Boolean, Boolean, Boolean, Integer, String>(null, null, null, null, null, null, null, null, null))
                .counterEnable()
                .makeOrGet();
    }

    public static HTreeMap<double[], double[]> getRouteCache(final DB database, final String cacheName) {
        return database.createHashMap(cacheName)
                .hasher(Hasher.DOUBLE_ARRAY)
                .keySerializer(Serializer.DOUBLE_ARRAY)
                .valueSerializer(Serializer.DOUBLE_ARRAY)
                .counterEnable().makeOrGet();
    }
}
