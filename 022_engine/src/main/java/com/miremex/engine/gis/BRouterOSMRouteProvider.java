/*
 * Fetches a route between two points from a BRouter web service, parses the track points in the
 * XML reply into a flat coordinate array and turns it into a curve of line segments. getCurve
 * calls calculateRoute, which asks the route cache first and opens a connection through
 * openRouteStream only on a miss. A failed connection clears the shared serviceAvailable flag, and
 * a background daemon thread sets it again five minutes later. Requests made in that window return
 * no route without touching the network.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;
import com.miremex.engine.markup.GISMarkupSegmentLine;
import com.miremex.engine.presentation.NetworkActivityMonitorService;
import com.miremex.engine.presentation.NetworkConnectionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class BRouterOSMRouteProvider extends AbstractGISRouteProviderWithCache {

	private static final long serialVersionUID = 9162402779658487890L;

	private final RouteProviderTransportType transportType;
	/**
	 * Cleared when a connection fails and set again by the executor's delayed task; while false,
	 * openRouteStream sends no request.
	 */
	private transient boolean serviceAvailable = true;
	/**
	 * Created lazily by getExecutor; being transient, it is null after deserialization and is
	 * built again on first use.
	 */
	private transient ExecutorService executor;

	private static final String cacheNamePrefix = "BRouteOSMCache";

	public BRouterOSMRouteProvider(Presentable presentable, String name, RouteProviderTransportType transportType) {
		super(presentable, name);
		this.transportType = transportType;
	}

	@Override
	Curve<GISMarkupSegment> getCurve(double x1, double y1, double x2, double y2) {
		Curve<GISMarkupSegment> curve = new Curve<>();
		double[] coords = calculateRoute(new double[] { x1, y1, x2, y2 });
		// at least two points are required
		if (coords != null && coords.length >= 4) {
			// Each neighbouring pair of points becomes one segment, so 3 points (6 values) give
			// segments 0-1 and 1-2; stopping at length - 2 keeps i + 3 in range.
			for (int i = 0; i < coords.length - 2; i = i + 2) {
				curve.addSegment(new GISMarkupSegmentLine(coords[i], coords[i + 1], coords[i + 2], coords[i + 3]));
			}
		}
		// When no route was found, the empty curve is returned without being initialized.
		if (curve.getSegmentCount() == 0) {
			return curve;
		}
		curve.initialize();
		return curve;
	}

	@Override
	double[] calculateRoute(double[] coords) {
		// Anything thrown by the cache or the lambda is caught by the outer catch, and the method
		// returns null.
		try {
			return getRouteCache().getOrCalculate(coords, () -> {
				try(final NetworkConnectionHandler status = NetworkActivityMonitorService.createNetworkConnectionStatusMonitor()) {
					try {
						String urlTemplate = "http://brouter.routing.example/cgi-bin/brouter.sh?coords=%f_%f_%f_%f_%s_0";
						final double x1 = coords[0];
						final double y1 = coords[1];
						// The destination is always the last pair, whatever the array length.
						final double x2 = coords[coords.length - 2];
						final double y2 = coords[coords.length-1];
						InputStream inputFromURL = openRouteStream(x1, y1, x2, y2, urlTemplate);
						// Null means the service is marked unavailable or the connection could not
						// be opened.
						if (inputFromURL == null) {
							return null;
						}
						try {
							final XMLInputFactory factory = XMLInputFactory.newInstance();
							factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
							final XMLStreamReader stax = factory.createXMLStreamReader(inputFromURL);
							// The buffer starts at 500 values and grows by 500 when full; rp is
							// the next free index and stays even.
							double[] xy = new double[500];
							int rp = 0;

							xy[rp++] = x1;
							xy[rp++] = y1;
							while (stax.hasNext()) {
								if (stax.isStartElement()) {
									switch (stax.getLocalName()) {
										case "trkpt": {
											if (rp >= xy.length) {
												xy = Arrays.copyOf(xy, rp + 500);
											}
											// The attributes are stored in swapped order:
											// attribute 0 goes to the odd slot and attribute 1 to
											// the even slot.
											xy[rp + 1] = Double.valueOf(stax.getAttributeValue(0));
											xy[rp] = Double.valueOf(stax.getAttributeValue(1));
											rp += 2;
											break;
										}
									}
								}
								stax.next();
							}
							// Trims the unused slots and adds two for the destination, so the
							// array holds the start, the track points, then the destination.
							xy = Arrays.copyOf(xy, rp + 2);
							xy[xy.length - 2] = x2;
							xy[xy.length - 1] = y2;

							// Drops the start if the first track point repeats it, and the
							// destination if the last one does. For example, start (1,2), track
							// (1,2),(3,4) and end (5,6) turn [1,2,1,2,3,4,5,6] into [1,2,3,4,5,6].
							boolean s = xy[0] == xy[2] && xy[1] == xy[3];
							boolean e = xy[xy.length - 4] == xy[xy.length - 2] && xy[xy.length - 3] == xy[xy.length - 1];
							if (s || e) {
								xy = Arrays.copyOfRange(xy, s ? 2 : 0, e ? xy.length - 2 : xy.length);
							}
							return Optional.of(xy);
						} finally {
							inputFromURL.close();
						}
					} catch (XMLStreamException | IOException e) {
						//just skip it.
						return Optional.empty();
					}
				}
			});
		} catch (Throwable t) {
			return null;
		}
	}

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

	private InputStream openRouteStream(double x1, double y1, double x2, double y2, String urlTemplate) {
		// The template receives y before x for each point, followed by the profile name.
		String requestURL = String.format(urlTemplate, y1, x1, y2, x2, getProfileName());
		if (!serviceAvailable) {
			return null;
		}
		try {
			// %f formats with the default locale, so any decimal commas are turned into dots
			// before the URL is built.
			URLConnection connection = new URL(requestURL.replaceAll(",",".")).openConnection();
			connection.setConnectTimeout(15000);
			return connection.getInputStream();
		} catch (Exception ex) {
			// Marks the service down, then schedules a task that waits five minutes. The task
			// restores the flag in finally, so an interrupt restores it too.
			serviceAvailable = false;
			getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					try {
						TimeUnit.MINUTES.sleep(5);
					} catch (InterruptedException e) {
						return;
					} finally {
						serviceAvailable = true;
					}
				}
			});
			System.err.println(Messages.routingServiceUnavailable);
			return null;
		}
	}

	@MireMexInternalAPI
	@Override
	public String getCacheId() {
		// Appending the transport type gives each type its own cache.
		return new StringBuilder(cacheNamePrefix).append(transportType.toString()).toString();
	}

	/**
	 * Being synchronized, concurrent failures create only one executor; its daemon thread doesn't
	 * keep the JVM running.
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
}
