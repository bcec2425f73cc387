package com.miremex.engine.gis;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.CacheMap;
import com.miremex.engine.internal.cache.AppletCache;
import com.miremex.engine.internal.cache.DatabaseCache;
import com.miremex.engine.presentation.Presentation;
import com.miremex.engine.presentation.ShapeGISMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mapdb.BTreeMap;
import org.mapdb.DB;
import org.mapdb.Fun;

/**
 * Generic cache-based implementation of search using OpenStreetMap's Nominatim geocoding engine
 * 
 * @param <E> Main type (either {@link GISPoint} or {@link GISPolygon}.
 * @param <P> Point type if class hierarchy for <E> is used (otherwise unused)
 * @param <R> Region type if class hierarchy for <E> is used (otherwise unused)
 */
@MireMexInternalAPI
public abstract class AbstractCachedNominatimSearch<E, P extends E, R extends E> extends AbstractNominatimSearch<E, P, R> {

	/** Fun.Tuple5<isRegion, isBoundedRegion, isFirstOnly, windowHash, geographicQuery> */
	private transient CacheMap<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> searchCache;
	/**
	 * Transient fields are rebuilt lazily on first use, so a deserialized instance reopens its
	 * caches on demand. gisMap is restored through custom serialization.
	 */
	private transient DB database;
	private transient BTreeMap<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> nominatimCache;
	@MireMexCustomSerialization
	private transient ShapeGISMap gisMap;
	private String cacheName;

	public AbstractCachedNominatimSearch(ShapeGISMap gisMap, String cacheName) {
		this.gisMap = gisMap;
		this.cacheName = cacheName;
	}
	
	/**
	 * Returns parent ShapeGISMap.
	 * 
	 * @return Parent ShapeGISMap.
	 */
	ShapeGISMap getGISMap() {
		return gisMap;
	}

	/**
	 * Implements search in cache and its filling if needed.
	 * 
	 * @param geographicQuery  Geographic location to search
	 * @param polygon  True if results suppose to describe regions, false otherwise.
	 * @param bounded  If bounded is true, then both of (south-west, north-east) are 
	 *                 respected leading to limitation number of result. Otherwise, default 
	 *                 value of spatially important reference point is used.
	 * @param firstOnly  If true then request returns a maximum of 1 result.
	 * @param swLatitude
	 * @param swLongitude
	 * @param neLatitude
	 * @param neLongitude
	 * @return Result of geographic search.
	 */
	@Override
	protected List<E> searchInternal(String geographicQuery, boolean polygon, boolean bounded, double swLatitude, double swLongitude,
									 double neLatitude, double neLongitude, boolean firstOnly) {
		// Unlike the base class, every query goes through the cache to forwardSearch. A null (no
		// response) is passed through, and the public search methods turn it into an empty list.
		List<GISMarkupDescriptor> results = getCachedMarkups(geographicQuery, polygon, bounded,
				swLatitude, swLongitude, neLatitude, neLongitude, firstOnly);
		if (results == null) {
			return null;
		}
		List<E> entities = new ArrayList<>();
		for (GISMarkupDescriptor markup: results) {
			addDescriptor(entities, markup);
		}
		return entities;
	}

	List<GISMarkupDescriptor> getCachedMarkups(String geographicQuery, boolean makeRegions, boolean bounded,
						double swLatitude, double swLongitude, double neLatitude, double neLongitude, boolean firstOnly) {
		// Unbounded searches use 0 as the window hash, so one entry serves a query whatever
		// coordinates are passed. Bounded searches key on the content hash of the four window
		// doubles.
		Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String> cacheKey = Fun.t5(
				makeRegions, bounded, firstOnly,
				bounded ? Arrays.hashCode(new double[]{swLatitude, swLongitude, neLatitude, neLongitude}) : 0,
				geographicQuery
		);
		List<GISMarkupDescriptor> results = getSearchCache().get(cacheKey);
		// Only a miss triggers a network request. An empty list is a valid cached answer and is
		// stored.
		if (results == null) {
			results = forwardSearch(geographicQuery, makeRegions, bounded, swLatitude, swLongitude, neLatitude, neLongitude, firstOnly);
			// A null (no response) is not stored, so the next identical call retries the request.
			if (results == null) {
				return null;
			}
			getSearchCache().put(cacheKey, results);
		}
		return results;
	}

	private BTreeMap<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> getNominatimCache() {
		if (nominatimCache == null) {
			nominatimCache = MireMexMapDB.getNominatimSearchCache(openDatabase());
		}
		return nominatimCache;
	}

	private CacheMap<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> getSearchCache() {
		// Applet presentations keep results in an AppletCache under cacheName. Everything else
		// uses a DatabaseCache over the shared MapDB file, whose suppliers delay opening the
		// database until the cache needs it.
		if (searchCache == null) {
			if (gisMap.getPresentable() != null &&
				gisMap.getPresentable().getPresentation() != null &&
				gisMap.getPresentable().getPresentation().getMode() == Presentation.Mode.MODE_APPLET)
			{
				searchCache = new AppletCache<>(gisMap.getPresentable(), this.cacheName, MireMexMapDB.nominatimSearchCache, null);
			}
			else {
				searchCache = new DatabaseCache<>(() -> openDatabase(), () -> getNominatimCache());
			}
		}
		return searchCache;
	}

	private DB openDatabase() {
		// Opened once per instance; MireMexMapDB hands back one process-wide database.
		if (database == null) {
			database = MireMexMapDB.getDatabase();
		}
		return database;
	}
}
