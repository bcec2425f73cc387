/*
 * Fetches a route between two coordinates from an HTTP routing service, turns the XML reply into a
 * flat latitude/longitude array, and builds a curve of line segments from it, with separate route
 * and distance caches for each transport type. findRoute calls findCachedRoute, whose compute step
 * calls fetchRouteStream, buffers the reply, reads its trkpt elements and also stores the track
 * length in the distance cache. findDistance calls fetchRouteStream and parseTrackLength directly
 * when the distance cache has no entry. The serviceAvailable flag is shared by all calls: a failed
 * connection clears it, and a delayed task on a single daemon thread sets it again after five
 * minutes.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;
import com.miremex.engine.markup.GISMarkupSegmentLine;
import com.miremex.engine.presentation.NetworkActivityMonitorService;
import com.miremex.engine.presentation.NetworkConnectionHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

@MireMexInternalAPI
public class BRouterOSMRouteProvider extends AbstractGISRouteProviderWithCache {
	private static final long serialVersionUID = 9162402779658487890L;

	/**
	 * Selects the routing profile sent with each request and forms part of both cache identifiers.
	 */
	private final RouteProviderTransportType transportType;

	/**
	 * Checked before every request. It is cleared on a connection failure and set again by the
	 * task submitted to the executor.
	 */
	private transient boolean serviceAvailable = true;
	/**
	 * Created lazily by getExecutor and only used for the task that re-enables the service.
	 */
	private transient ExecutorService executor;

	/**
	 * Prefix of the route cache identifiers.
	 */
	public static final String bRouteOSMCache = "BRouteOSMCache";

	public BRouterOSMRouteProvider(RouteProviderTransportType transportType) {
		this.transportType = transportType;
	}
	
	@Override
	Optional<Curve<GISMarkupSegment>> findRoute(double lat1, double lon1, double lat2,
			double lon2) {
        // The key is the array of start and end coordinates. A null result from the cache lookup
        // is turned into an empty Optional.
        Optional<double[]> route = findCachedRoute(new double[]{lat1, lon1, lat2, lon2});
        if (route == null) {
            return Optional.empty();
        }
        
        return route.map(points -> {
        	Curve<GISMarkupSegment> r = new Curve<>();
            // Fewer than four values produce a curve with no segments, which is still initialized.
            if (points.length >= 4) {
            	// Each step joins one point to the next. For example, 6 values give two segments:
            	// (p0,p1)→(p2,p3) and (p2,p3)→(p4,p5).
            	for (int i = 0; i < points.length - 2; i += 2) {
            		r.addSegment(new GISMarkupSegmentLine(points[i],     points[i+1],
            				points[i+2], points[i+3]));
            		
            	}
            }
            r.initialize();
            return r;
        });
	}

    @Override
    Optional<double[]> findCachedRoute(final double[] points) {
        // Keyed by the whole array, but only its first and last pairs are used to build the
        // request.
        Optional<double[]> r = null;
        try {
            r = getRouteCacheStore().getOrCompute(points, () -> {
                double lat1 = points[0];
                double lon1 = points[1];
                double lat2 = points[points.length - 2];
                double lon2 = points[points.length - 1];

                // This is null when the service is flagged unavailable or the connection fails,
                // and the compute step then returns null.
                InputStream in = fetchRouteStream(lat1, lon1, lat2, lon2);
                if (in != null) {
                    try {
                        try {
                            // the response is buffered to be parsed twice: for the track points and for the track length
                            ByteArrayOutputStream content = new ByteArrayOutputStream();
                            int read;
                            while ((read = in.read()) != -1) {
                                content.write((char) read);
                            }
                            // Disabling DTDs and external entities stops the parser from resolving
                            // references declared in the reply.
                            XMLInputFactory factory = XMLInputFactory.newInstance();
                            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                            XMLStreamReader parser = factory
                                    .createXMLStreamReader(new ByteArrayInputStream(content.toByteArray()));
                            // The requested start point fills slots 0 and 1, and track points are
                            // appended from slot 2 on. The array grows by 500 values whenever
                            // fewer than two free slots remain.
                            double[] r0 = new double[500]; 
                            r0[0] = lat1;
                            r0[1] = lon1;
                            int cIdx = 2;
                            // The current event is examined before next() is called, so the first
                            // event is also inspected.
                            while (parser.hasNext()) {
                                switch (parser.getEventType()) {
                                case XMLStreamConstants.START_ELEMENT:
                                    switch (parser.getLocalName()) {
                                    case "trkpt":
                                        if (cIdx >= r0.length - 1) r0 = Arrays.copyOf(r0, r0.length + 500);
                                        // The first attribute goes into the odd (longitude) slot
                                        // and the second into the even (latitude) slot, so the
                                        // reply is expected to list longitude before latitude.
                                        r0[cIdx + 1] = Double.valueOf(parser.getAttributeValue(0));
                                        r0[cIdx]     = Double.valueOf(parser.getAttributeValue(1));
                                        cIdx += 2;
                                    break;
                                    }
                                    break;
                                }
                                parser.next();
                            }
                            // cIdx + 2 values leave room for the requested end point. For example,
                            // two track points give cIdx 6 and an 8-value array: start, point,
                            // point, end.
                            double[] tpoints = Arrays.copyOf(r0, cIdx + 2);
                            tpoints[tpoints.length - 2] = lat2;
                            tpoints[tpoints.length - 1] = lon2;

                            // drop the first or last point when it duplicates its neighbour
                            boolean truncateFirstPair = tpoints[0] == tpoints[2] && tpoints[1] == tpoints[3];
                            // With two duplicates in an 8-value array, the kept range is [2, 6),
                            // so 4 values remain. With no track points and identical start and
                            // end, the range becomes [2, 2), which is empty.
                            boolean truncateLastPair = tpoints[tpoints.length - 4] == tpoints[tpoints.length - 2] 
                                    && tpoints[tpoints.length - 3] == tpoints[tpoints.length - 1];
                            if (truncateFirstPair || truncateLastPair) {
                                tpoints = Arrays.copyOfRange(tpoints, 
                                        truncateFirstPair ? 2 : 0,
                                        truncateLastPair ? tpoints.length - 2 : tpoints.length);
                            }
                            // The buffered bytes are read again for the track length, which is
                            // stored as [timestamp, distance] under the same key that findDistance
                            // uses.
                            OptionalDouble distance = parseTrackLength(new ByteArrayInputStream(content.toByteArray()));
                            if (distance.isPresent()) {
                                getDistanceCacheStore().store(points, 
                                        new double[] {System.currentTimeMillis(), distance.getAsDouble()});
                            }
                            return Optional.of(tpoints);
                        } finally {
                            in.close();
                        }
                    } catch (XMLStreamException | IOException e) {
                        // A malformed reply or a read failure makes this route lookup return an
                        // empty Optional.
                        return Optional.empty();
                    }
                }
                return null;
            });
        } catch (Throwable t) {
            // Any throwable from the cache store or the compute step also gives an empty Optional.
            return Optional.empty();
        }
        return r;
    }

	/**
	 * Maps the transport type to the profile name placed in the request. Unlisted types fall back
	 * to the car profile.
	 */
	private String getProfileName() {
        switch (transportType) {
        case CAR:
            return "car-test";
        case BIKE:
            return "fastbike";
        case FOOT:
            return "trekking";
        case RAIL:
            return "rail";
        default:
            return "car-test";
        }
    }

    /**
     * Puts longitude before latitude for each point, followed by the profile name. It returns the
     * open response stream, which the caller must close, or null when the service is flagged
     * unavailable or the connection fails.
     */
    private InputStream fetchRouteStream(double lat1, double lon1, double lat2,
            double lon2) {
        try (NetworkConnectionHandler h = 
                NetworkActivityMonitorService.createNetworkConnectionStatusMonitor()) {
            String request = String.format("http://routing-server.example/cgi-bin/brouter.sh?coords=%f_%f_%f_%f_%s_0", 
                    lon1, lat1, lon2, lat2, getProfileName());
            if (serviceAvailable) {
                try {
                    // %f follows the default locale and may print a decimal comma. Replacing
                    // commas turns 12,500000 into 12.500000 and does not touch the underscore
                    // separators.
                    URLConnection c = new URL(request.replace(',', '.')).openConnection();
                    c.setConnectTimeout(15000);
                    return c.getInputStream();
                } catch (Exception e) {
                    // the service is not asked again for 5 minutes
                    serviceAvailable = false;
                    getExecutor().execute(new Runnable() {
                        
                        @Override
                        public void run() {
                            try {
                                TimeUnit.MINUTES.sleep(5);
                            } catch (InterruptedException e) {
                            } finally {
                                serviceAvailable = true;
                            }
                        }
                    });
                    System.err.println(Messages.routingServiceUnavailable);
                }
            }            
        }
        return null;
    }

    /**
     * Each transport type gets its own cache because the identifier combines the prefix with the
     * type. The distance identifier adds a further suffix.
     */
    @Override
    @MireMexInternalAPI
    public String getRouteCacheId() {
        return bRouteOSMCache + transportType.toString();
    }

    @Override    
    @MireMexInternalAPI
    String getDistanceCacheId() {
        return bRouteOSMCache + transportType.toString() + "distance";
    }

    /**
     * Synchronized so that concurrent failures create only one executor. Its daemon thread does
     * not keep the JVM alive.
     */
    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            });
        }
        return executor;
    }

    @Override
    OptionalDouble findDistance(double lat1, double lon1, double lat2,
            double lon2) {
        // On a cache miss, the route is fetched again and only the track length is read from it.
        return getDistanceCacheStore().getOrCompute(new double[] {lat1, lon1, lat2, lon2},
                () -> parseTrackLength(fetchRouteStream(lat1, lon1, lat2, lon2)));
    }

    /**
     * Returns empty for a null stream, a read failure or no match. The try block closes the stream
     * passed in.
     */
    private OptionalDouble parseTrackLength(InputStream r) {
        if (r == null) return OptionalDouble.empty();

        StringBuilder head = new StringBuilder();
        try (Reader reader = new BufferedReader(new InputStreamReader(r, Charset.forName(StandardCharsets.UTF_8.name())))) {
            int i = 0;
            // only the head of the response is read, the track-length attribute is expected there
            while (i++ < 100) {
                head.append((char)reader.read());
            }
        } catch (IOException e) {
            return OptionalDouble.empty();
        }
        String strHead = head.toString();
        // The first run of digits after the equals sign is used. For example, track-length=1234
        // gives 1234.0, and a value of 12.5 would give 12.0.
        Pattern p = Pattern.compile("track-length\\s*=\\s*(\\d+)");
        Matcher m = p.matcher(strHead);
        if (m.find() && m.groupCount() == 1) {
            return OptionalDouble.of(Double.parseDouble(m.group(1)));
        } else {
            return OptionalDouble.empty();
        }
    }
}
