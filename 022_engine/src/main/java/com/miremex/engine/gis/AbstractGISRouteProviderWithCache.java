package com.miremex.engine.gis;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.CacheMap;
import com.miremex.engine.internal.GISUtils;
import com.miremex.engine.internal.cache.AppletCache;
import com.miremex.engine.internal.cache.DatabaseCache;
import com.miremex.engine.internal.cache.RouteCache;
import com.miremex.engine.presentation.Presentation;

import java.util.Comparator;

import org.mapdb.DB;
import org.mapdb.HTreeMap;

/**
 * Abstract base class for (possibly web-based) route providers with implemented hash cache for route.
 *
 */
@MireMexInternalAPI
public abstract class AbstractGISRouteProviderWithCache extends AbstractGISRouteProvider {

	private static final long serialVersionUID = -623747323098097832L;

	private transient RouteCache routeCache;
	private transient DB database;
	private String cacheName;
	@MireMexCustomSerialization
	private transient Presentable presentable;
	private transient HTreeMap<double[], double[]> hashCache;

	public AbstractGISRouteProviderWithCache(Presentable presentable, String cacheName){
		this.presentable = presentable;
		this.cacheName = cacheName;
	}

	@MireMexInternalAPI
	public abstract String getCacheId();

	/**
	 * Built once. Applet mode keeps routes in an AppletCache, other modes in the shared MapDB;
	 * either one is wrapped in a RouteCache.
	 */
	RouteCache getRouteCache(){
		if(routeCache == null){
			CacheMap<double[], double[]> cache;
			if(presentable != null 
					&& presentable.getPresentation() != null 
					&& presentable.getPresentation().getMode() == Presentation.Mode.MODE_APPLET) {
				cache = createAppletRouteCache();
			}else {
				cache = new DatabaseCache<>(() -> openDatabase(), () -> getHashCache());
			}
			routeCache = new RouteCache(cache);
		}

		return routeCache;
	}

	private CacheMap<double[], double[]> createAppletRouteCache() {
		// double[] has no value ordering of its own, so the applet cache gets a comparator. Keys of
		// other lengths (routes through waypoints) are ordered by length, otherwise the first
		// differing element decides the order.
		return new AppletCache<>(presentable, this.cacheName, getCacheId(), new Comparator<double[]>() {

			public int compareArrays(double[] a1, double[] a2) {
		        double diff = 0;
		        for (int i = 0; i < a1.length; i++) {
		        	diff = a1[i] - a2[i];
					if (diff != 0) {
						return diff > 0 ? 1 : -1;
					}
		        }
	        	return 0;
		    }
			
			@Override
			public int compare(double[] o1, double[] o2) {
				if (o1.length != o2.length) {
					return Integer.compare(o1.length, o2.length);
				}
				return compareArrays(o1, o2);
			}
		});
	}

	private HTreeMap<double[], double[]> getHashCache() {
		if(hashCache == null){
			// Named by getCacheId, so each provider kind keeps its own route map inside the shared
			// database.
			hashCache = MireMexMapDB.getRouteCache(openDatabase(), getCacheId());
		}

		return hashCache;
	}

	private DB openDatabase() {
		if(database == null){
			database = MireMexMapDB.getDatabase();
		}

		return database;
	}

	abstract double[] findRoutePoints(double[] geoPoints);

	/**
	 * Returns the distance in meters from a GeoPoint1 (x1,y1) to GeoPoint2 (x2,y2).
	 *
	 * @param x1 Latitude of start point
	 * @param y1 Longitude of start point
	 * @param x2 Latitude of end point
	 * @param y2 Longitude of end point
	 * @return Distance in meters
	 */
	@Override
	public double getDistance(double x1, double y1, double x2, double y2) {
		// Routes are flat lat/lon pairs. A result of 6 values is 3 points and 2 legs, and their
		// distances are summed. A null result or fewer than 4 values (under two points) falls back
		// to the direct distance between the endpoints. The total passes through convertDistance
		// in both cases.
		double answer = 0;
		double[] curve = findRoutePoints(new double[]{x1, y1, x2, y2});
		if(curve != null && curve.length >= 4) {
			for(int i = 0; i < curve.length/2 - 1; i++) {
				answer += GISUtils.distance(
					curve[2 * i], curve[2 * i + 1],
					curve[2 * i + 2], curve[2 * i + 3]
				);
			}
		}
		else {
			answer = GISUtils.distance(x1, y1, x2, y2);
		}
		return GISUtils.convertDistance(answer);
	}
}
