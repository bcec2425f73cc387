package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.cache.JsonFetcher;
import com.miremex.engine.presentation.NetworkActivityMonitorService;
import com.miremex.engine.presentation.NetworkConnectionHandler;

import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Generic online implementation of search using OpenStreetMap's Nominatim geocoding engine
 * 
 * @param <E> Main type (either GISPoint or GISPolygon.
 * @param <P> Point type if class hierarchy for <E> is used (otherwise unused)
 * @param <R> Region type if class hierarchy for <E> is used (otherwise unused)
 */
@MireMexInternalAPI
public abstract class AbstractNominatimSearch<E,P extends E,R extends E> implements IGeographicSearch<E, P, R> {

	protected static final String typeKey = "type";
	
	private static final String osmIdKey = "osm_id";
	private static final String errorKey = "error";
	private static final String polygonType = "Polygon";
	private static final String coordinatesKey = "coordinates";
	private static final String multiPolygonType = "MultiPolygon";
	private static final String geojsonKey = "geojson";
	private static final String displayNameKey = "display_name";
	private static final String lonKey = "lon";
	private static final String latKey = "lat";
	private static final String classKey = "class";
	private static final String polygonGeojsonParam = "&polygon_geojson=1";

	/**
	 * Forward search returns at most 50 results. viewboxParam adds bounded=1 so results are
	 * confined to the box.
	 */
	private static final String searchUrlFormat  = "http://nominatim.openstreetmap.org/search.php?q=%s&format=json&limit=50";
	private static final String reverseUrlFormat = "http://nominatim.openstreetmap.org/reverse?format=json&lat=%f&lon=%f&zoom=%d&addressdetails=1";
	private static final String viewboxParam     = "&viewbox=%s,%s,%s,%s&bounded=1";

	/**
	 * The placeholder point from a failed reverse lookup has no OSM id.
	 */
	private static final Long noOsmId = null;
	private static final String unknownPointName = "<unknown point>";
	private static final String nodeType = "node";
	private static final String nodeClass = "node";
	
	/**
	 * Reverse-lookup zoom is kept within 1..18.
	 */
	private static final int minZoomLevel = 1;
	private static final int maxZoomLevel = 18;
	private static final double minLatitude = -90, maxLatitude = 90;
	private static final double minLongitude = -180, maxLongitude = 180;
	private static final double latSpan = maxLatitude - minLatitude;
	private static final double lonSpan = maxLongitude - minLongitude;

	private final JsonFetcher<JSONArray> arrayFetcher = new JsonFetcher<>();
	private final JsonFetcher<JSONObject> objectFetcher = new JsonFetcher<>();

	/** Method to respond to an error */
	public abstract void error(String message);

	/**
	 * Returns point type of class hierarchy for <E> (if such is used) from {@link GISPointDescriptor}.
	 * 
	 * @param point
	 * @return
	 */
	public abstract P getPoint(GISPointDescriptor point);

	/**
	 * Returns region type of class hierarchy for <E> (if such is used) from {@link GISRegionDescriptor}
	 * 
	 * @param polygon
	 * @return
	 */
	public abstract R getRegion(GISRegionDescriptor polygon);

	/**
	 * Adds list of regions of class hierarchy for <E> (if such is used) to <code> List<E> </code> from
	 * {@link GISMultiRegionDescriptor}
	 * 
	 * @param points
	 * @param multiPolygon
	 */
	public abstract void addMultiRegion(List<E> points, GISMultiRegionDescriptor multiPolygon);

	/**
	 * Searches points by a geographic location. Window of search defines by 
	 * (southWest, northEast) points.
	 * 
	 * @param geographicQuery  Geographic location to search
	 * @param makeRegions  True if results suppose to describe regions, false otherwise.
	 * @param swLatitude  South west latitude point
	 * @param swLongitude  South west longitude point
	 * @param neLatitude  North east latitude point
	 * @param neLongitude  North east longitude point
	 * @return Search results.
	 */
	@Override
	public List<E> search(String geographicQuery, boolean makeRegions, double swLatitude, double swLongitude, double neLatitude,
						  double neLongitude) {

		// Bounded search. A null (no response) becomes an empty list.
		List<E> result = searchInternal(geographicQuery, makeRegions, true, swLatitude, swLongitude, neLatitude, neLongitude, false);
		if (result == null) return Collections.emptyList();
		return result;
	}

	@Override
	public List<E> search(String geographicQuery, boolean makeRegions){
		// Unbounded search: the window arguments are zeros and are ignored by forwardSearch.
		final List<E> result = searchInternal(geographicQuery, makeRegions, false, 0, 0, 0, 0, false);
		return result == null ? Collections.EMPTY_LIST : result;
	}

	protected List<E> searchInternal(String geographicQuery, boolean makeRegions, boolean bounded,
									 double swLatitude, double swLongitude, double neLatitude,
									 double neLongitude, boolean fistOnly) {
		// check if it's coordinates query
		List<GISMarkupDescriptor> results;
		// A query that parses as coordinates goes to reverse search. A parse failure is ignored
		// and the query is treated as text. Reverse search always runs in point mode, whatever
		// makeRegions says.
		Optional<GISCoordinates> coordinates = Optional.empty();
		try {
			coordinates = GISCoordinates.parse(geographicQuery);
		}catch (ParseException ignored){}

		if(coordinates.isPresent()) {
			results = reverseSearch(coordinates.get(), false, bounded,
					swLatitude, swLongitude, neLatitude, neLongitude, fistOnly);
		}else{
			results = forwardSearch(geographicQuery, makeRegions, bounded,
					swLatitude, swLongitude, neLatitude, neLongitude, fistOnly);
		}

		if (results == null) {
			return null;
		}
		List<E> entities = new ArrayList<>();
		for (GISMarkupDescriptor markup: results) {
			addDescriptor(entities, markup);
		}
		return entities;
	}

	/**
	 * Descriptors of any other type are dropped silently. A multi-region may add several entries.
	 */
	void addDescriptor(List<E> list, GISMarkupDescriptor markupPrototype) {
		if (markupPrototype instanceof GISPointDescriptor) {
			list.add(getPoint((GISPointDescriptor)markupPrototype));
		}
		else if (markupPrototype instanceof GISRegionDescriptor) {
			list.add(getRegion((GISRegionDescriptor)markupPrototype));
		}
		else if (markupPrototype instanceof GISMultiRegionDescriptor) {
			addMultiRegion(list, (GISMultiRegionDescriptor)markupPrototype);
		}
	}

	/**
	 * Filters, parses and sends request via nominatim openstreet engine makes
	 * response a {@link GISMarkupDescriptor} list, to show how they have been parsed in future.
	 *
	 * @param geographicQuery  Geographic query to send via nominatim openstreet
	 * @return Search results as GISMarkupDescriptors
	 */
	List<GISMarkupDescriptor> forwardSearch(String geographicQuery, boolean makeRegions, boolean bounded,
							  double swLatitude, double swLongitude, double neLatitude, double neLongitude, boolean firstOnly) {
		List<GISMarkupDescriptor> result = new ArrayList<>();
		String encodedQuery;

		try {
		    // An encoding failure yields an empty list, not null.
		    encodedQuery = URLEncoder.encode(geographicQuery, "UTF-8").replaceAll(" ", "+"); // fix ASCII encode
		} catch (Exception e) {
			return result;
		}

		try (final NetworkConnectionHandler ns = NetworkActivityMonitorService.createNetworkConnectionStatusMonitor()) {
			StringBuilder urlBuilder = new StringBuilder(String.format(searchUrlFormat, encodedQuery));
			if (makeRegions) {
				urlBuilder.append(polygonGeojsonParam);
			}
			if (bounded) {
				// The viewbox order is swLon, neLat, neLon, swLat. String.valueOf keeps a '.'
				// decimal separator whatever the default locale.
				urlBuilder.append(String.format(viewboxParam, String.valueOf(swLongitude), String.valueOf(neLatitude),
						String.valueOf(neLongitude), String.valueOf(swLatitude)));
			}

			// The timeout is 15 seconds. A missing response returns null, which callers treat as
			// "no answer", unlike an empty list, which means "no matches".
			Optional<JSONArray> jo = arrayFetcher.fetch(urlBuilder.toString(), 15 * 1000);
			if (jo != null && jo.isPresent()) {
				for (int i = 0; i < jo.get().size(); i++) {
					JSONObject jo1 = (JSONObject)jo.get().get(i);
					// Nominatim returns lat/lon as JSON strings, hence the parse.
					double lat = Double.valueOf((String)jo1.get(latKey));
					double lon = Double.valueOf((String)jo1.get(lonKey));
					parseResult(result, jo1, lat, lon, makeRegions);

					// If required, we may return only the first result
					if (firstOnly && result.size() > 0) break;
				}
			}
			else {
				// An exception while parsing an element leaves the descriptors already added in
				// the returned list.
				return null;
			}

		} catch (Exception e) {
			// errors are ignored, the results collected so far are returned
		}

		return result;
	}

	/**
	 * Filters, parses and sends request via nominatim openstreet engine makes
	 * response a {@link GISMarkupDescriptor} list, to show how they have been parsed in future.
	 *
	 * @param point  Geographic point to send via nominatim openstreet
	 * @return Search results as GISMarkupDescriptors
	 */
	List<GISMarkupDescriptor> reverseSearch(GISCoordinates point, boolean makeRegions, boolean bounded, double swLatitude,
							  double swLongitude, double neLatitude, double neLongitude, boolean firstOnly) {
		List<GISMarkupDescriptor> result = new ArrayList<>();
		double lat = point.getLatitude();
		double lon = point.getLongitude();
		int zoom = computeZoomLevel(swLatitude, swLongitude, neLatitude, neLongitude);

		try (NetworkConnectionHandler ns = NetworkActivityMonitorService.createNetworkConnectionStatusMonitor()) {
			// Locale.ROOT keeps '.' in the %f coordinates.
			String url = String.format(Locale.ROOT, reverseUrlFormat, lat, lon, zoom);
			Optional<JSONObject> jo = objectFetcher.fetch(url, 15 * 1000);
			// A missing response or an error field yields one placeholder point at the queried
			// coordinates. This method never returns null.
			if (jo != null && jo.isPresent() && jo.get().get(errorKey) == null) {
				parseResult(result, jo.get(), lat, lon, makeRegions);
			}
			else {
				result.add(new GISPointDescriptor(noOsmId, unknownPointName, "", nodeClass, nodeType, lat, lon));
			}
		} catch (Exception e) {
			// errors are ignored, the results collected so far are returned
		}

		return result;
	}

	/**
	 * Clamps the window to the valid range and takes the fraction of the world left uncovered on
	 * each axis. The geometric mean of those fractions is scaled to 18, rounded, and kept at least
	 * 1. For a 45° by 90° window: 0.75 * 0.75 = 0.5625, sqrt gives 0.75, times 18 is 13.5, which
	 * rounds to 14. The all-zero window of an unbounded search gives 18, and the whole world gives
	 * 1.
	 */
	private static int computeZoomLevel(
			double swLatitude, double swLongitude, double neLatitude, double neLongitude
	) {
		// make sure latitude and longitude are within the supported range
		double limSwLat = Math.max(swLatitude, minLatitude);
		double limNeLat = Math.min(neLatitude, maxLatitude);
		double limSwLon = Math.max(swLongitude, minLongitude);
		double limNeLon = Math.min(neLongitude, maxLongitude);

		// compute and round the appropriate zoom level
		double invLatSpanFrac = 1 - (limNeLat - limSwLat) / latSpan;
		double invLonSpanFrac = 1 - (limNeLon - limSwLon) / lonSpan;
		double scale = Math.abs(invLatSpanFrac * invLonSpanFrac);
		scale = Math.sqrt(scale) * maxZoomLevel;

		return Math.max(minZoomLevel, Math.round((float)scale));
	}

	void parseResult(List<GISMarkupDescriptor> result, JSONObject jo, double lat, double lon, boolean makeRegions) {
		// osm_id arrives as a string and becomes null when absent.
		Long osmId = Optional.ofNullable((String)jo.get(osmIdKey)).map(Long::valueOf).orElse(null);
		String classV = (String)jo.get(classKey);
		String type = (String)jo.get(typeKey);
		String displayName = (String)jo.get(displayNameKey);

		JSONObject jom = (JSONObject)jo.get(geojsonKey);
		// In region mode, results without geojson or with a geometry other than Polygon or
		// MultiPolygon add nothing. Point mode always adds exactly one point.
		if (makeRegions) {
			if (jom == null) return;
			String polygonType = (String)jom.get(typeKey);
			// Each polygon of a MultiPolygon becomes its own region, grouped under one
			// multi-region descriptor.
			if (polygonType.equals(multiPolygonType)) {
				List<GISRegionDescriptor> list = new ArrayList<>();
				JSONArray array = (JSONArray)jom.get(coordinatesKey);
				for (int i = 0; i < array.size(); i++) {
					JSONArray array1 = (JSONArray)array.get(i);
					list.add(new GISRegionDescriptor(osmId, displayName, "", classV, type, parseCoordinates(array1)));
				}
				result.add(new GISMultiRegionDescriptor(osmId, displayName, "", classV, type, list));
			}
			else if (polygonType.equals(AbstractNominatimSearch.polygonType)) {
				JSONArray array = (JSONArray)jom.get(coordinatesKey);
				result.add(new GISRegionDescriptor(osmId, displayName, "", classV, type, parseCoordinates(array)));
			}
		}
		else {
			result.add(new GISPointDescriptor(osmId, displayName, "", classV, type, lat, lon));
		}
	}

	@Override
	public List<P> search(String geographicQuery, double swLatitude, double swLongitude, 
			double neLatitude, double neLongitude, boolean firstOnly) {
		// Tries the window first and falls back to an unbounded search only when the window gives
		// an empty list. A null (no response) returns empty without a retry. The cast relies on
		// point mode producing only point descriptors.
		final List<P> resultByCoordinates = (List<P>) searchInternal(
				geographicQuery, false, true, 
				swLatitude, swLongitude, neLatitude, neLongitude, firstOnly
		);
		if (resultByCoordinates == null) {
			return Collections.EMPTY_LIST;
		} else if (resultByCoordinates.size() > 0) {
			return resultByCoordinates;
		}

		return (List<P>) searchInternal(
				geographicQuery, false, false, 
				swLatitude, swLongitude, neLatitude, neLongitude, firstOnly
		);
	}

	@Override
	public List<R> searchRegion(String geographicQuery,
			double swLatitude, double swLongitude, double neLatitude, double neLongitude, boolean firstOnly) {
		// The same bounded-then-unbounded fallback applies to regions.
		List<R> result = (List<R>) searchInternal(geographicQuery, true, true,
				swLatitude, swLongitude, neLatitude, neLongitude, firstOnly);
		if (result == null) {
			return Collections.EMPTY_LIST;
		}

		return result.size() > 0 ? result :
				(List<R>) searchInternal(geographicQuery, true, false,
				swLatitude, swLongitude, neLatitude, neLongitude, firstOnly);
	}

	/**
	 * GeoJSON stores [lon, lat]. The output is flat lat,lon pairs taken from the first ring only,
	 * so holes are ignored. For example, [[[10,50],[11,51]]] gives {50,10,51,11}.
	 */
	protected final double[] parseCoordinates(JSONArray coordinates) {
		JSONArray array1 = (JSONArray)coordinates.get(0);
		double[] result = new double[array1.size() * 2];
		for (int j = 0; j < result.length / 2; j++) {
			JSONArray array2 = (JSONArray)array1.get(j);
			double lat = ((Number)array2.get(0)).doubleValue();
			result[2 * j] = ((Number)array2.get(1)).doubleValue();
			result[2 * j + 1] = lat;
		}
		return result;
	}
}
