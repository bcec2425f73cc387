/*
 * Turns a search string into markups through a Nominatim-style HTTP service. searchMarkups first
 * tries to read the query as coordinates and, if that works, runs a reverse lookup; otherwise it
 * runs a forward text search, optionally bounded by a box and optionally asking for polygon
 * outlines. Both paths build GISMarkupDescriptor lists from the JSON replies through addResult.
 * addDescriptor then hands each descriptor to the abstract getPoint, getRegion or addMultiRegion,
 * so subclasses choose the output types. The server comes from the system property
 * miremex.geocodingServer, read on each request, or else the public default.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.gis.JsonFetcher;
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
 * Base class implementation for a OSM Nominatim search service.
 *
 * NOTICE: this class is part of the engine, its API can be changed at any
 * time.
 */
@MireMexInternalAPI
public abstract class AbstractNominatimSearch<E, P extends E, R extends E> implements IGeographicSearch<E, P, R> {

    /**
     * Used for both the result objects and their geojson member, since each carries a type field.
     */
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
     * The encoded query fills %s, and limit=50 caps the matches per request.
     */
    private static final String searchUrlFormat = "/search.php?q=%s&format=json&limit=50";
    /**
     * Filled with Locale.ROOT below, so the coordinates always use a decimal point whatever the
     * default locale.
     */
    private static final String reverseUrlFormat = "/reverse?format=json&lat=%f&lon=%f&zoom=%d&addressdetails=1";
    /**
     * The geocoding server; the setting miremex.geocodingServer names another one.
     */
    private static final String serverSetting = "miremex.geocodingServer";
    private static final String defaultServer = "https://nominatim.openstreetmap.org";

    /**
     * Filled in the order minimum longitude, maximum latitude, maximum longitude, minimum
     * latitude; bounded=1 asks the service to keep results inside the box.
     */
    private static final String viewboxParam = "&viewbox=%s,%s,%s,%s&bounded=1";
    private static final Long nullId = null;
    private static final String unknownPointName = "<unknown point>";
    private static final String nodeType = "node";
    private static final String nodeCategory = "node";
    private static final int minZoom = 1, maxZoom = 18;
    private static final double minLatitude = -90.0, maxLatitude = 90.0;
    private static final double minLongitude = -180.0, maxLongitude = 180.0;
    private static final double halfTurnDegrees = 180.0;
    private static final double fullTurnDegrees = 360.0;

    /**
     * Forward search replies are arrays and reverse replies are single objects, so there is one
     * fetcher for each shape.
     */
    private final JsonFetcher<JSONArray> jsonArrayFetcher = new JsonFetcher<>();
    private final JsonFetcher<JSONObject> jsonObjectFetcher = new JsonFetcher<>();

    @Override
    public List<E> search(String query, boolean polygon, double minLatitude, double minLongitude, double maxLatitude, double maxLongitude)
    {
        // A box search here never stops at the first match.
        List<E> result = searchMarkups(query, polygon, true, minLatitude, minLongitude, maxLatitude, maxLongitude, false);
        return result != null ? result : Collections.emptyList();
    }

    @Override
    public List<E> search(String query, boolean polygon)
    {
        // The zero box matters only for coordinate queries: computeZoom then sees empty ranges,
        // giving kLat = kLon = 1, so the reverse lookup uses zoom 18.
        List<E> result = searchMarkups(query, polygon, false, 0.0, 0.0, 0.0, 0.0, false);
        return result != null ? result : Collections.EMPTY_LIST;
    }

    protected List<E> searchMarkups(String query, boolean polygon, boolean viewbox, double minLatitude, double minLongitude, double maxLatitude, double maxLongitude, boolean first)
    {
        List<GISMarkupDescriptor> result;
        Optional<GISCoordinates> optionalPoint = null;
        try
        {
            // A ParseException and an empty Optional both mean the query is treated as text.
            optionalPoint = GISCoordinates.parse(query);
        }
        catch (ParseException ex)
        {
            optionalPoint = Optional.empty();
        }
        if (optionalPoint.isPresent())
        {
            // Coordinate queries always pass polygon as false, so they yield point descriptors
            // even when outlines were requested.
            result = fetchByCoordinates(optionalPoint.get(), false, viewbox, minLatitude, minLongitude, maxLatitude, maxLongitude, first);
        }
        else
        {
            result = queryText(query, polygon, viewbox, minLatitude, minLongitude, maxLatitude, maxLongitude, first);
        }
        // Only queryText returns null, when the fetcher gives nothing; the null is passed up so
        // public callers can tell no reply from no matches.
        if (result == null)
        {
            return null;
        }
        List<E> outputMarkerList = new ArrayList<>();
        for (GISMarkupDescriptor desc : result)
        {
            this.addDescriptor(outputMarkerList, desc);
        }
        return outputMarkerList;
    }

    void addDescriptor(List<E> outputMarkerList, GISMarkupDescriptor desc) {
        // A descriptor of any other type adds nothing to the output.
        if (desc instanceof GISPointDescriptor)
        {
            outputMarkerList.add(this.getPoint((GISPointDescriptor)desc));
        }
        else if (desc instanceof GISRegionDescriptor)
        {
            outputMarkerList.add(this.getRegion((GISRegionDescriptor)desc));
        }
        else if (desc instanceof GISMultiRegionDescriptor)
        {
            this.addMultiRegion(outputMarkerList, (GISMultiRegionDescriptor)desc);
        }
    }

    /**
     * Returns null when the fetch yields nothing and an empty list when the reply has no usable
     * items. If any step throws, it returns the items gathered so far, because the catch below
     * absorbs every exception.
     */
    List<GISMarkupDescriptor> queryText(String query, boolean polygon, boolean viewbox, double minLatitude, double minLongitude, double maxLatitude, double maxLongitude, boolean first)
    {
        List<GISMarkupDescriptor> result = new ArrayList<>();
        try
        {
            String encoded = URLEncoder.encode(query, "UTF-8");
            try (NetworkConnectionHandler connectionHandler = NetworkActivityMonitorService.createNetworkConnectionStatusMonitor()) {
                StringBuilder urlString = new StringBuilder(String.format(System.getProperty(serverSetting, defaultServer) + searchUrlFormat, encoded.replace(' ', '+')));
                if (polygon) {
                    urlString.append(polygonGeojsonParam);
                }
                if (viewbox) {
                    // String.valueOf keeps the numbers free of the default locale, unlike %f.
                    urlString.append(String.format(viewboxParam, String.valueOf(minLongitude), String.valueOf(maxLatitude), String.valueOf(maxLongitude), String.valueOf(minLatitude)));
                }
                Optional<JSONArray> jsonArray = jsonArrayFetcher.fetch(urlString.toString(), 15000);
                if (jsonArray == null || !jsonArray.isPresent()) {
                    return null;
                }
                for (int i = 0; i < jsonArray.get().size(); ++i) {
                    JSONObject obj = (JSONObject)jsonArray.get().get(i);
                    // Latitude and longitude are read from each item, whether given as numbers or
                    // as text.
                    this.addResult(result, obj, toDouble(obj.get(latKey)), toDouble(obj.get(lonKey)), polygon);
                    // In polygon mode an item without geojson adds nothing, so first stops only
                    // after an item that actually produced a descriptor.
                    if (first && result.size() > 0) {
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {
            // a failed request yields the results collected so far
        }
        return result;
    }

    /**
     * Never returns null. Only the box bounds are used here, to pick the zoom for the reverse
     * lookup.
     */
    List<GISMarkupDescriptor> fetchByCoordinates(GISCoordinates gc, boolean polygon, boolean viewbox, double minLatitude, double minLongitude, double maxLatitude, double maxLongitude, boolean first)
    {
        List<GISMarkupDescriptor> result = new ArrayList<>();
        double lat = gc.getLatitude();
        double lon = gc.getLongitude();
        int zoom = computeZoom(minLatitude, minLongitude, maxLatitude, maxLongitude);
        try
        {
            try (NetworkConnectionHandler connectionHandler = NetworkActivityMonitorService.createNetworkConnectionStatusMonitor()) {
                String url = String.format(Locale.ROOT, System.getProperty(serverSetting, defaultServer) + reverseUrlFormat, lat, lon, zoom);
                Optional<JSONObject> jsonObj = jsonObjectFetcher.fetch(url, 15000);
                // A missing reply, or one carrying an error member, yields a placeholder point
                // named <unknown point> with a null id at the queried coordinates.
                if (jsonObj == null || !jsonObj.isPresent() || jsonObj.get().get(errorKey) != null)
                {
                    result.add(new GISPointDescriptor(nullId, unknownPointName, "", nodeType, nodeCategory, lat, lon));
                }
                else
                {
                    // The queried coordinates, not those in the reply, become the point's
                    // position.
                    this.addResult(result, jsonObj.get(), lat, lon, polygon);
                }
            }
        }
        catch (Exception ex) {
            // a failed request yields the results collected so far
        }
        return result;
    }

    /**
     * Clamps the box to the world and measures, for each axis, the share of the world range the
     * box does not cover. It then multiplies the geometric mean of the two shares by 18, rounds
     * it, and keeps at least 1. Example: latitudes 0..45 and longitudes 0..90 give kLat = kLon =
     * 0.75, a square root of 0.75 and 13.5, which rounds to 14. The whole world gives 0, which is
     * raised to 1.
     */
    private static int computeZoom(double minLatitude, double minLongitude, double maxLatitude, double maxLogitude) {
        minLatitude = Math.max(minLatitude, -90.0);
        maxLatitude = Math.min(maxLatitude, 90.0);
        minLongitude = Math.max(minLongitude, -180.0);
        maxLogitude = Math.min(maxLogitude, 180.0);
        double kLat = 1.0 - (maxLatitude - minLatitude) / 180.0;
        double kLon = 1.0 - (maxLogitude - minLongitude) / 360.0;
        return Math.max(1, Math.round((float)(Math.sqrt(Math.abs(kLat) * Math.abs(kLon)) * 18.0)));
    }

    void addResult(List<GISMarkupDescriptor> result, JSONObject obj, double lat, double lon, boolean polygon)
    {
        // osm_id goes through Long.valueOf, so non-numeric text throws NumberFormatException and
        // the caller's catch absorbs it; a missing id stays null.
        String osmId = toStringOrNull(obj.get(osmIdKey));
        Long id = osmId != null ? Long.valueOf(osmId) : null;
        String cl = toStringOrNull(obj.get(classKey));
        String type = toStringOrNull(obj.get(typeKey));
        String name = toStringOrNull(obj.get(displayNameKey));
        JSONObject geojson = (JSONObject)obj.get(geojsonKey);
        if (polygon)
        {
            // In polygon mode a result without geojson is skipped, and geojson types other than
            // Polygon and MultiPolygon add nothing.
            if (geojson == null)
            {
                return;
            }
            String geojsonType = toStringOrNull(geojson.get(typeKey));
            // Each polygon of a MultiPolygon keeps only its outer ring and becomes one region. All
            // of these regions share the result's id, name, class and type and sit inside one
            // multi-region descriptor.
            if (geojsonType.equals(multiPolygonType)) {
                ArrayList<GISRegionDescriptor> list = new ArrayList<GISRegionDescriptor>();
                JSONArray coords = (JSONArray)geojson.get(coordinatesKey);
                for (int i = 0; i < coords.size(); ++i) {
                    JSONArray item = (JSONArray)coords.get(i);
                    double[] outerRingCoords = this.parseRing(item);
                    list.add(new GISRegionDescriptor(id, name, "", cl, type, outerRingCoords));
                }
                result.add(new GISMultiRegionDescriptor(id, name, "", cl, type, list));
            }
            else if (geojsonType.equals(polygonType))
            {
                JSONArray coords = (JSONArray)geojson.get(coordinatesKey);
                double[] outerRingCoords = this.parseRing(coords);
                result.add(new GISRegionDescriptor(id, name, "", cl, type, outerRingCoords));
            }
        }
        else
        {
            // Point mode uses the lat and lon passed in by the caller.
            result.add(new GISPointDescriptor(id, name, "", cl, type, lat, lon));
        }
    }

    public abstract void error(String message);

    /**
     * Subclass hooks that turn descriptors into output markups; addMultiRegion may add any number
     * of elements to the list.
     */
    public abstract P getPoint(GISPointDescriptor descriptor);

    public abstract R getRegion(GISRegionDescriptor descriptor);

    public abstract void addMultiRegion(List<E> list, GISMultiRegionDescriptor descriptor);

    /**
     * Tries a bounded search first and repeats it without the box only when that returns an empty
     * list; a null first answer gives an empty list with no retry. With polygon false, both
     * searchMarkups paths here produce only point descriptors, which getPoint converts.
     */
    @Override
    public List<P> search(String query, double minLatitude, double minLongitude, double maxLatitude, double maxLongitude, boolean first)
    {
        List<E> result = searchMarkups(query, false, true, minLatitude, minLongitude, maxLatitude, maxLongitude, first);
        if (result == null)
        {
            return Collections.EMPTY_LIST;
        }
        if (result.size() > 0)
        {
            return (List<P>)result;
        }
        result = searchMarkups(query, false, false, minLatitude, minLongitude, maxLatitude, maxLongitude, first);
        return result != null ? (List<P>)result : Collections.EMPTY_LIST;
    }

    /**
     * Uses the same bounded-then-unbounded retry as the point search, but requests polygon
     * outlines.
     */
    @Override
    public List<R> searchRegion(String query, double minLatitude, double minLongitude, double maxLatitude, double maxLongitude, boolean first)
    {
        List<E> result = searchMarkups(query, true, true, minLatitude, minLongitude, maxLatitude, maxLongitude, first);
        if (result == null)
        {
            return Collections.EMPTY_LIST;
        }
        if (result.size() > 0)
        {
            return (List<R>)result;
        }
        result = searchMarkups(query, true, false, minLatitude, minLongitude, maxLatitude, maxLongitude, first);
        return result != null ? (List<R>)result : Collections.EMPTY_LIST;
    }

    /**
     * Reads only element 0 of a GeoJSON polygon, its outer ring, so any holes are dropped. The two
     * values of each position are stored swapped in a flat array: positions [10, 20] and [30, 40]
     * become {20, 10, 40, 30}.
     */
    protected final double[] parseRing(JSONArray coords)
    {
        JSONArray outer = (JSONArray)coords.get(0);
        double[] outerRingCoords = new double[outer.size() * 2];
        for (int j = 0; j < outer.size(); ++j)
        {
            JSONArray coord = (JSONArray)outer.get(j);
            double lat = toDouble(coord.get(0));
            double lon = toDouble(coord.get(1));
            outerRingCoords[j * 2] = lon;
            outerRingCoords[j * 2 + 1] = lat;
        }
        return outerRingCoords;
    }

    private static String toStringOrNull(Object object) {
        return object != null ? object.toString() : null;
    }

    private static double toDouble(Object object) {
        // A null value has no text form, so Double.parseDouble throws, and the fetching methods'
        // catch absorbs that.
        return object instanceof Number ? ((Number)object).doubleValue() : Double.parseDouble(toStringOrNull(object));
    }

}
