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

/**
 * Access to the default database.
 */
@MireMexInternalAPI
public class MireMexMapDB {

	public static final String databaseFolder = "cache";
	public static final String databaseName = "giscache";
	public static final String nominatimSearchCache = "NominatimSearchCache";
	public static final String CACHE_PATH = "CacheDirectory_xjal";

	private static transient DB database;
	
	/***
	 * Returns the default database.
	 */
	public static synchronized DB getDatabase() {
		if (database == null) {
			// The property is optional. When it is unset, the cache folder is relative to the
			// working directory. Otherwise a trailing separator is ensured before appending the
			// folder.
			String dir = System.getProperty(CACHE_PATH);
			if (dir == null) {
				dir = "";
			}
			else {
				if (!dir.endsWith(File.separator)) {
					dir = dir + File.separator;
				}
			}

			File folder = new File(dir + databaseFolder);
			if (!folder.exists()) {
				// mkdirs also creates any missing parent folders.
				folder.mkdirs();
			}
			File file = new File(folder, databaseName);
			try {
				database = DBMaker.newFileDB(file).closeOnJvmShutdown().encryptionEnable("cache-password-placeholder").make();
			} catch (Error e) { // fall back to opening the db in read-only mode
				database = DBMaker.newFileDB(file).closeOnJvmShutdown().encryptionEnable("cache-password-placeholder").readOnly().make();
			}
		}
		return database;
	}
	
	/**
	 * Returns HashMap (Tile cache created from named HashMap) of int[] - byte[] with specified name from 
	 * the database. Keys are unique 3 dimensional labels of tiles as an array of 3 ints.
	 * If any, content from existing HashMap represented with the same name is used.
	 * 
	 * @param db  Database to take HashMap from.
	 * @param name  Name of tile cache.
	 * @return Tile cache.
	 */
	public static HTreeMap<int[], byte[]> getTileCache(DB db, String name) {
		// Java arrays hash by identity, so INT_ARRAY hashing and serialization are needed for
		// lookups by content. makeOrGet reuses an existing map of the same name.
		return db.createHashMap(name).hasher(Hasher.INT_ARRAY).keySerializer(Serializer.INT_ARRAY)
				.valueSerializer(Serializer.BYTE_ARRAY).counterEnable().makeOrGet();
	}
	
	/**
	 * Returns BTreeMap (Cache for nominatim online searches), used with the database. 
	 * If any, content of BTreeMap is used.
	 * 
	 * @param db  Database to take BTreeMap from.
	 * @return Nominatim cache.
	 */
	public static BTreeMap<Fun.Tuple5<Boolean,Boolean,Boolean,Integer,String>,List<GISMarkupDescriptor>> getNominatimSearchCache(DB db) {
		// List values are stored outside tree nodes. An existing map of this name is reused with
		// its contents.
		return db.createTreeMap(nominatimSearchCache).valuesOutsideNodesEnable()
			.keySerializer(new BTreeKeySerializer.Tuple5KeySerializer<Boolean,Boolean,Boolean,Integer,String>(null,
					null, null, null, null,
					null, null, null, null))
			.counterEnable().makeOrGet();
	}
	
	/**
	 * Returns HashMap (Cache for online routes) of double[] - double[] with specified name from 
	 * the database.
	 *
	 * @param db  Database to take HashMap from.
	 * @param name  Name of route cache.
	 * @return Route cache.
	 */
	public static HTreeMap<double[], double[]> getRouteCache(DB db, String name) {
		// DOUBLE_ARRAY hashing makes route keys match by content rather than by array identity.
		return db.createHashMap(name).hasher(Hasher.DOUBLE_ARRAY).keySerializer(Serializer.DOUBLE_ARRAY)
				.valueSerializer(Serializer.DOUBLE_ARRAY).counterEnable().makeOrGet();
	}
}
