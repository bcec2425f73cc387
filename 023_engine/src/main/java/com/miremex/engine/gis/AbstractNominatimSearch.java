/*
 * Searches place names with the public OpenStreetMap Nominatim service and turns the JSON hits
 * into point, region or multi-region descriptors, then into the caller's element types. Every
 * public search goes through toElements, which calls queryNominatim and passes each descriptor to
 * addElement. addElement then dispatches to the abstract getPoint, getRegion or addMultiRegion.
 * Point and region searches first try a bounded query and repeat it unbounded when the bounded one
 * finds nothing. A null from the query path means the fetch returned no JSON, and the public entry
 * points turn it into an empty list.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.x.JsonFetcher;
import com.miremex.engine.presentation.NetworkActivityMonitorService;
import com.miremex.engine.presentation.NetworkConnectionHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@MireMexInternalAPI
public abstract class AbstractNominatimSearch<E, P extends E, R extends E> implements IGeographicSearch<E, P, R> {

    /**
     * Protected because the type key is read both on each hit and on that hit's geojson object.
     */
    protected static final String typeKey = "type";
    private static final String osmIdKey = "osm_id";
    private final static String polygonType = "Polygon";
    private final static String coordinatesKey = "coordinates";
    private final static String multiPolygonType = "MultiPolygon";
    private final static String geojsonKey = "geojson";
    private final static String displayNameKey = "display_name";
    private final static String lonKey = "lon";
    private final static String latKey = "lat";
    private final static String classKey = "class";
    private final static String polygonGeojsonParam = "&polygon_geojson=1";
    /**
     * Results are capped at 50 per request.
     */
    private final static String searchUrlFormat = "https://nominatim.openstreetmap.org/search.php?q=%s&format=json&limit=50";
    /**
     * Filled in the order left, top, right, bottom: minimum longitude, maximum latitude, maximum
     * longitude, minimum latitude; bounded=1 limits hits to that box.
     */
    private final static String viewboxParam = "&viewbox=%s,%s,%s,%s&bounded=1";

    /**
     * One fetcher per search instance, reused for every query.
     */
    private final JsonFetcher<JSONArray> jsonFetcher = new JsonFetcher<JSONArray>();

    @SuppressWarnings("unchecked")
    @Override
    public List<E> search(final String query, final boolean polygonNeeded,
            final double minLatitude, final double minLongitude, final double maxLatitude,
            final double maxLongitude) {
        // Always bounded and never stopping at the first hit; unlike the point and region
        // searches, this one has no unbounded retry.
        List<E> result = this.toElements(query, polygonNeeded, true, minLatitude, minLongitude, maxLatitude,
                maxLongitude, false);

        return result == null ? (List<E>) Collections.emptyList() : result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<E> search(final String query, final boolean polygonNeeded) {
        // The zero bounds go unused because bounded is false.
        List<E> result = this.toElements(query, polygonNeeded, false, 0, 0, 0, 0, false);

        return result == null ? (List<E>) Collections.EMPTY_LIST : result;
    }

    /**
     * Overridden by the cached subclass; this version queries the service on every call.
     */
    protected List<E> toElements(final String query, final boolean polygonNeeded, final boolean bounded,
            final double minLatitude, final double minLongitude, final double maxLatitude,
            final double maxLongitude, final boolean first) {
        final List<GISMarkupDescriptor> descriptors = this.queryNominatim(query, polygonNeeded, bounded, minLatitude, minLongitude, maxLatitude,
                    maxLongitude, first);
        if (descriptors == null) {
            return null;
        }
        final List<E> elements = new ArrayList<E>();
        for (GISMarkupDescriptor descriptor : descriptors) {
            this.addElement(elements, descriptor);
        }

        return elements;
    }

    /**
     * Points and regions map to one element each. Multi-regions are handed to addMultiRegion,
     * which adds to the list itself. Any other descriptor type is dropped.
     */
    void addElement(final List<E> elements, GISMarkupDescriptor descriptor) {
        if (descriptor instanceof GISPointDescriptor) {
            GISPointDescriptor point = (GISPointDescriptor) descriptor;
            elements.add(this.getPoint(point));
        } else if (descriptor instanceof GISRegionDescriptor) {
            GISRegionDescriptor region = (GISRegionDescriptor) descriptor;
            elements.add(this.getRegion(region));
        } else if (descriptor instanceof GISMultiRegionDescriptor) {
            GISMultiRegionDescriptor multiRegion = (GISMultiRegionDescriptor) descriptor;
            this.addMultiRegion(elements, multiRegion);
        }

    }



    List<GISMarkupDescriptor> queryNominatim(final String query, final boolean polygonNeeded,
            final boolean bounded, final double minLatitude, final double minLongitude,
            final double maxLatitude, final double maxLongitude, final boolean first) {
        List<GISMarkupDescriptor> result = new ArrayList<GISMarkupDescriptor>();
        try {
            String encodedQuery = URLEncoder.encode(query, "UTF-8");
            JSONArray responseJSON = null;
            // The monitor is closed as soon as the fetch returns, before parsing starts.
            try (NetworkConnectionHandler monitor = NetworkActivityMonitorService.createNetworkConnectionStatusMonitor();) {
                StringBuilder urlBuilder = new StringBuilder(String.format(searchUrlFormat, encodedQuery.replaceAll(" ", "+")));
                if (polygonNeeded) {
                    urlBuilder.append(polygonGeojsonParam);
                }
                if (bounded) {
                    // Example: latitudes 10 to 20 and longitudes 30 to 40 append
                    // "&viewbox=30.0,20.0,40.0,10.0&bounded=1".
                    urlBuilder.append(String.format(viewboxParam, String.valueOf(minLongitude),
                            String.valueOf(maxLatitude), String.valueOf(maxLongitude), String.valueOf(minLatitude)));
                }
                responseJSON = this.jsonFetcher.fetchJson(urlBuilder.toString(), 15000);
            }
            
            // A null here (no JSON) makes the public searches return an empty list, and the cached
            // subclass does not store it. An empty JSON array instead yields an empty, non-null
            // list.
            if (responseJSON == null) {
                return null;
            }
            int len = responseJSON.size();
            for (int i = 0; i < len; ++i) {
                JSONObject address = (JSONObject) responseJSON.get(i);
                // Coordinates arrive as strings, and a missing or malformed value throws, which
                // ends the loop.
                double lat = Double.valueOf((String) address.get(latKey));
                double lon = Double.valueOf((String) address.get(lonKey));

                String osmIdStr = (String) address.get(osmIdKey);
                Long osmId = osmIdStr != null ? Long.valueOf(osmIdStr) : null;
                String fullClass = (String) address.get(classKey);
                String className = (String) address.get(typeKey);
                String address_name = (String) address.get(displayNameKey);

                JSONObject geometryJSON = (JSONObject) address.get(geojsonKey);
                // In polygon mode only hits whose geojson type is Polygon or MultiPolygon produce
                // descriptors; other geometry types are skipped without error.
                if (polygonNeeded) {
                    if (geometryJSON == null) {
                        continue;
                    }
                    String type = (String) geometryJSON.get(typeKey);
                    JSONArray coordinates;
                    List<GISRegionDescriptor> subRegions;
                    GISMultiRegionDescriptor region;
                    GISRegionDescriptor simpleRegion;
                    // Each polygon of a multipolygon becomes its own region descriptor sharing the
                    // hit's id, name, class and type, and the multi-region wraps them all.
                    if (type.equals(multiPolygonType)) {
                        subRegions = new ArrayList<GISRegionDescriptor>();
                        coordinates = (JSONArray) geometryJSON.get(coordinatesKey);
                        int polygonsCount = coordinates.size();
                        for (int i1 = 0; i1 < polygonsCount; ++i1) {
                            double[] geoCoordinates = this.toDoubleArray((JSONArray) coordinates.get(i1));
                            subRegions.add(new GISRegionDescriptor(osmId, address_name, "", fullClass, className,
                                    geoCoordinates));
                        }
                        region = new GISMultiRegionDescriptor(osmId, address_name, "", fullClass, className,
                                subRegions);
                        result.add(region);
                        // With first set, the method returns right after the first descriptor is
                        // added, so at most one comes back.
                        if (first) {
                            return result;
                        }
                    } else if (type.equals(polygonType)) {
                        coordinates = (JSONArray) geometryJSON.get(coordinatesKey);
                        simpleRegion = new GISRegionDescriptor(osmId, address_name, "", fullClass, className,
                                this.toDoubleArray(coordinates));

                        result.add(simpleRegion);
                        if (first) {
                            return result;
                        }
                    }
                } else {
                    // Point mode ignores any geometry and keeps the hit's lat and lon.
                    result.add(new GISPointDescriptor(osmId, address_name, "", fullClass, className, lat, lon));
                    if (first) {
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            // on failure, return what was collected so far
        }
        return result;
    }

    public abstract void error(String message);

    public abstract P getPoint(GISPointDescriptor descriptor);

    public abstract R getRegion(GISRegionDescriptor descriptor);

    public abstract void addMultiRegion(final List<E> elements, GISMultiRegionDescriptor descriptor);

    @SuppressWarnings("unchecked")
    @Override
    public List<P> search(String query, double minLatitude, double minLongitude, double maxLatitude,
            double maxLongitude, boolean first) {
        List<E> result = this.toElements(query, false, true, minLatitude, minLongitude, maxLatitude,
                maxLongitude, first);

        if (result == null)
            return Collections.EMPTY_LIST;
        if (result.size() > 0)
            return (List<P>) result;

        result = this.toElements(query, false, false, minLatitude, minLongitude, maxLatitude,
                maxLongitude, first);

        return (List<P>) result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<R> searchRegion(String query, double minLatitude, double minLongitude, double maxLatitude,
            double maxLongitude, boolean first) {
        List<E> result = this.toElements(query, true, true, minLatitude, minLongitude, maxLatitude,
                maxLongitude, first);

        if (result == null)
            return Collections.EMPTY_LIST;
        if (result.size() > 0)
            return (List<R>) result;

        result = this.toElements(query, true, false, minLatitude, minLongitude, maxLatitude,
                maxLongitude, first);

        return (List<R>) result;
    }

    /**
     * Reads only the first ring of a GeoJSON polygon, the outer boundary. It flattens that ring
     * into latitude, longitude pairs, swapping GeoJSON's longitude-first order. Example: [[[30,
     * 10], [40, 20]]] gives {10, 30, 20, 40}.
     */
    protected final double[] toDoubleArray(JSONArray polygonJSON) {
        JSONArray coordinates = (JSONArray) polygonJSON.get(0);
        int coordinatesSize = coordinates.size();
        double[] coordinatesArray = new double[coordinatesSize * 2];
        for (int i1 = 0; i1 < coordinatesSize; ++i1) {
            JSONArray arr = (JSONArray) coordinates.get(i1);
            double x = ((Number) arr.get(0)).doubleValue();
            double y = ((Number) arr.get(1)).doubleValue();
            coordinatesArray[2 * i1] = y;
            coordinatesArray[2 * i1 + 1] = x;
        }
        return coordinatesArray;
    }

}
