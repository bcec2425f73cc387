/*
 * Routes and distances come from a web routing service that answers in GeoJSON. The four
 * coordinates form the key for getOrCompute on the route or distance store. The lambda passed to
 * it requests the service. A route response also yields a distance, which is written to the
 * distance store under the same key. findRoute turns the route's flat coordinate array into a
 * Curve of straight segments. Both cache ids combine transport type and routing method, so
 * differently configured providers keep separate entries.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;
import com.miremex.engine.markup.GISMarkupSegmentLine;
import com.miremex.engine.presentation.NetworkActivityMonitorService;
import com.miremex.engine.presentation.NetworkConnectionHandler;

import java.util.Optional;
import java.util.OptionalDouble;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@MireMexInternalAPI
public class YoursOSMRouteProvider extends JSONRouteProvider {

    private final RouteProviderTransportType transportType;
    private final RoutingMethod routingMethod;

    private static final long serialVersionUID = 9162402779658487890L;

    /**
     * cache from http://www.yournavigation.org/
     */
    public static final String yoursOSMcache = "YoursOSMCache";

    public YoursOSMRouteProvider(RouteProviderTransportType transportType, RoutingMethod routingMethod){
        this.transportType = transportType;
        this.routingMethod = routingMethod;
    }

    @Override
    Optional<Curve<GISMarkupSegment>> findRoute(double lat1, double lng1, double lat2, double lng2){
        return findCachedRoute(new double[]{lat1, lng1, lat2, lng2}).map(route -> {
            Curve<GISMarkupSegment> c = new Curve<GISMarkupSegment>();
            // Joins consecutive coordinate pairs. E.g. a six-value array gives i=0 and i=2, so two
            // segments. The bound keeps route[i+3] inside the array.
            for(int i = 0; i < route.length - 2; i+=2){
                GISMarkupSegmentLine l = new GISMarkupSegmentLine(route[i], route[i+1], route[i+2], route[i+3]);
                c.addSegment(l);
            }
            // Called once, after every segment has been added.
            c.initialize();
            return c;
        });
    }

    @Override
    Optional<double[]> findCachedRoute(double[] coordinates) {
        return getRouteCacheStore().getOrCompute(coordinates, () -> {
            Optional<JSONObject> jsonResponse = requestRoute(coordinates);
            // A null response is passed on as null here, while a present but unusable response
            // becomes Optional.empty().
            if(jsonResponse == null){
                return null;
            }
            if(jsonResponse.isPresent()){
                OptionalDouble distance = parseDistance(jsonResponse.get());
                if(distance.isPresent()){
                    // Stores {current time in millis, distance} under the same coordinates, so the
                    // route request also fills the distance cache.
                    getDistanceCacheStore().store(coordinates, new double[]{System.currentTimeMillis(), distance.getAsDouble()});
                }

                JSONArray coords = (JSONArray) jsonResponse.get().get("coordinates");
                if(coords != null && !coords.isEmpty()){
                    // Start and end points come from the first and last pairs of the key.
                    return Optional.of(parseRoute(coordinates[0], coordinates[1], coordinates[coordinates.length-2], coordinates[coordinates.length-1], coords));
                }
            }
            return Optional.empty();
        });
    }

    private Object getRoutingMethodParam(){
        // Sent as the fast flag: "0" for SHORTEST, "1" for any other method.
        return routingMethod == RoutingMethod.SHORTEST ? "0" : "1";
    }

    private String getVehicleParam(){
        // Any transport type besides CAR, BIKE and FOOT falls back to "motorcar".
        switch (transportType) {
            case CAR:
                return "motorcar";
            case BIKE:
                return "bicycle";
            case FOOT:
                return "foot";
            default:
                return "motorcar";
        }
    }
    
    @Override
    @MireMexInternalAPI
    public String getRouteCacheId(){
        return yoursOSMcache+transportType.toString()+routingMethod.toString();
    }
    
    @Override
    @MireMexInternalAPI
    String getDistanceCacheId(){
        // Matches the route id plus a "distance" suffix, so the two stores never share an id.
        return yoursOSMcache+transportType.toString()+routingMethod.toString()+"distance";
    }  

    @Override
    OptionalDouble findDistance(double lat1, double lng1, double lat2, double lng2) {
        double[] coordinates = new double[]{lat1, lng1, lat2, lng2};
        return getDistanceCacheStore().getOrCompute(coordinates, () -> {
            Optional<JSONObject> jsonResponse = requestRoute(coordinates);
            // A null response gives an empty distance here, not null.
            if(jsonResponse == null){
                return OptionalDouble.empty();
            }
            if(jsonResponse.isPresent()){
                return parseDistance(jsonResponse.get());
            }

            return OptionalDouble.empty();
        });
    }

    private OptionalDouble parseDistance(JSONObject response) {
        try{
            // Reads properties.distance as a string and multiplies it by 1000, e.g. "1.5" gives
            // 1500.0. A missing field, a non-string or unparseable text gives empty.
            return OptionalDouble.of(Double.valueOf((String)((JSONObject)response.get("properties")).get("distance"))*1000);
        }catch (Exception e){
            return OptionalDouble.empty();
        }
    }

    Optional<JSONObject> requestRoute(double[] coordinates){
        // Only the first and last pairs are used, so points between them are ignored.
        double lat1 = coordinates[0];
        double lng1 = coordinates[1];
        double lat2 = coordinates[coordinates.length-2];
        double lng2 = coordinates[coordinates.length-1];
        // Keeps a network activity monitor open for the fetch, which gets the endpoints, vehicle
        // and fast flag as query parameters, with 20000 as its limit.
        try(NetworkConnectionHandler nch = NetworkActivityMonitorService.createNetworkConnectionStatusMonitor()){
            return openDistanceCache().fetch(String.format("http://www.yournavigation.org/api/1.0/gosmore.php?format=geojson&flat=%s&flon=%s&tlat=%s&tlon=%s&v=%s&fast=%s", lat1, lng1, lat2, lng2, getVehicleParam(), getRoutingMethodParam()), 20000);
        }
    }

}
