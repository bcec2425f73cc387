/*
 * Finds routes between two points through a routing web service and turns them into line-segment
 * curves or route lengths in meters. computeRoute and getDistance both call fetchRoute. fetchRoute
 * checks the inherited cache first; on a miss it opens a stream through openRouteStream and parses
 * the XML reply into a flat array of longitude/latitude pairs, framed by the start and end points.
 * A connection failure disables requests for five minutes. Meanwhile fetchRoute returns null
 * without caching, and callers fall back to an empty curve or the straight distance.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegmentLine;
import com.miremex.engine.presentation.NetworkActivityMonitorService;
import com.miremex.engine.presentation.NetworkConnectionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class BRouterOSMRouteProvider extends AbstractGISRouteProviderWithCache
{
   private static final long	serialVersionUID		= 9162402779658487890L;
   /**
    * Picks the routing profile written into the request URL and, through getCacheId, the cache the
    * routes go into.
    */
   private final RouteProviderTransportType			transportType;

   /**
    * Cleared after a connection failure and set again by an executor task five minutes later;
    * while false, openRouteStream returns null without connecting.
    */
   private transient boolean				enabled			= true;
   private transient ExecutorService		executor;

   private static final String cacheName2 = "BRouteOSMCache";	//$NON-NLS-1$
   public BRouterOSMRouteProvider(Presentable model, String name2, RouteProviderTransportType transportType)
   {
      super(model, name2);
      this.transportType = transportType;
   }

   /**
    * Each consecutive point pair becomes one segment: 6 values (3 points) give segments at i = 0
    * and i = 2. A null array or fewer than 4 values yields an empty curve, which is left
    * uninitialized.
    */
   @Override
   Curve computeRoute(double lonFrom, double latFrom, double lonTo, double latTo)
   {
      Curve curve = new Curve();
      double[] polyLines = fetchRoute(lonFrom, latFrom, lonTo, latTo);
      if (polyLines != null && polyLines.length >= 4)
      {
         for (int i = 0; i < polyLines.length - 2; i += 2)
         {
            GISMarkupSegmentLine segment = new GISMarkupSegmentLine(polyLines[i], polyLines[i + 1],
               polyLines[i + 2], polyLines[i + 3]);
            curve.addSegment(segment);
         }
      }
      if (! (curve.getSegmentCount() == 0))
      {

         curve.initialize();
      }
      return curve;
   }

   /**
    * Sums great-circle lengths in radians between consecutive route points and converts to meters
    * once at the end; without a usable route it returns the straight distance between the two
    * ends.
    */
   @Override
   public double getDistance(double lonFrom, double latFrom, double lonTo, double latTo)
   {
      double[] polyLines = fetchRoute(lonFrom, latFrom, lonTo, latTo);
      if (polyLines == null || polyLines.length < 4)
      {
         return EngineUtils.radiansToMeters(EngineUtils.greatCircleDistance(lonFrom, latFrom, lonTo, latTo));
      }
      double distanceInRadians = 0;
      for (int i = 0; i < polyLines.length / 2 - 1; i++)
      {
         distanceInRadians += EngineUtils.greatCircleDistance(polyLines[i * 2],
            polyLines[i * 2 + 1], polyLines[i * 2 + 2], polyLines[i * 2 + 3]);
      }
      return EngineUtils.radiansToMeters(distanceInRadians);
   }

   private double[] fetchRoute(double lonFrom, double latFrom, double lonTo, double latTo)
   {

      double[] result = null;
      double[] cacheKey = new double[] { lonFrom, latFrom, lonTo, latTo };
      // A failing cache lookup is treated as a miss and leads to a fresh request.
      try
      {
         result = (double[]) getCache().get(cacheKey);
      }
      catch (Throwable e1)
      {
      }
      if (result == null)
      {

         try (NetworkConnectionHandler connectionHandler = NetworkActivityMonitorService.createNetworkConnectionStatusMonitor())
         {

            InputStream is = openRouteStream(lonFrom, latFrom, lonTo, latTo, "http://brouter.example/cgi-bin/brouter.sh?coords=%f_%f_%f_%f_%s_0"); //$NON-NLS-1$
            // A null stream means requests are disabled or the connection failed; nothing is
            // cached then, so a later call tries again.
            if (is != null)
            {
               try
               {
                  try
                  {
                     XMLInputFactory newFactory = XMLInputFactory.newInstance();
                     newFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                     XMLStreamReader reader = newFactory.createXMLStreamReader(is);
                     // Room for 250 points, with the start point in slots 0 and 1; resultPos and
                     // the array length both stay even, so slot resultPos + 1 is in range after
                     // the growth check.
                     result = new double[500];
                     result[0] = lonFrom;
                     result[1] = latFrom;
                     int resultPos = 2;
                     while (reader.hasNext())
                     {
                        if (reader.isStartElement())
                        {
                           switch (reader.getLocalName())
                           {
                              case "": //$NON-NLS-1$
                                 if (resultPos >= result.length)
                                 {
                                    result = Arrays.copyOf(result, resultPos + 500);
                                 }
                                 // Attribute 0 goes into the latitude slot and attribute 1 into
                                 // the longitude slot, keeping the array's longitude-then-latitude
                                 // order.
                                 result[resultPos + 1] = Double.valueOf(reader.getAttributeValue(0));
                                 result[resultPos] = Double.valueOf(reader.getAttributeValue(1));
                                 resultPos += 2;
                                 break;
                           }
                        }
                        reader.next();
                     }
                     result = Arrays.copyOf(result, resultPos + 2);
                     result[result.length - 2] = lonTo;
                     result[result.length - 1] = latTo;
                     // A parsed first or last point equal to the added start or end point is
                     // dropped so no zero-length segment results: start (10, 50) followed by a
                     // parsed (10, 50) makes the copy begin at index 2. With nothing parsed and
                     // start equal to end, both flags hold and the result is empty.
                     boolean removeFirstStub = result[0] == result[2] && result[1] == result[3];
                     boolean removeLastStub = result[result.length - 4] == result[result.length - 2]
                        && result[result.length - 3] == result[result.length - 1];
                     if (removeFirstStub || removeLastStub)
                     {
                        result = Arrays.copyOfRange(result, removeFirstStub ? 2
                           : 0, removeLastStub ? result.length - 2 : result.length);
                     }
                  }
                  finally
                  {
                     is.close();
                  }
               }
               catch (XMLStreamException e)
               {
                  // A broken reply is cached as an empty array, so the request is not repeated and
                  // callers fall back as they do when there is no route.
                  result = new double[0];
               }
               catch (IOException e1)
               {
                  result = new double[0];
               }
               getCache().put(cacheKey, result);
            }
         }

      }
      return result;
   }

   /**
    * Types not listed in the switch fall through to the final return.
    */
   private String transportCode()
   {
      switch (transportType)
      {
         case CAR:
            return "";	//$NON-NLS-1$
         case BIKE:
            return "fastbike";	//$NON-NLS-1$
         case FOOT:
            return "trekking";	//$NON-NLS-1$
         case RAIL:
            return "rail";	//$NON-NLS-1$
      }
      return "";	//$NON-NLS-1$
   }

   private InputStream openRouteStream(double lonFrom, double latFrom, double lonTo, double latTo, String urlTemplate)
   {

      // Each pair is sent latitude first, the reverse of the array order; %f follows the default
      // locale and may write decimal commas, which the URL line below turns into points.
      String url = String.format(urlTemplate, latFrom, lonFrom, latTo, lonTo, transportCode());

      if (!enabled)
      {
         return null;
      }

      try
      {
         URLConnection connection = new URL(url.replaceAll(",", ".")).openConnection();	//$NON-NLS-1$//$NON-NLS-2$
         connection.setConnectTimeout(15000);

         return connection.getInputStream();
      }
      catch (Exception e)
      {
         // Requests stay off for five minutes; the finally block re-enables them even if the sleep
         // is interrupted.
         enabled = false;
         getExecutor().execute(new Runnable()
         {
            @Override
            public void run()
            {
               try
               {
                  TimeUnit.MINUTES.sleep(5);
               }
               catch (InterruptedException e)
               {

               }
               finally
               {
                  enabled = true;
               }
            }
         });
         System.err.println(UiMessages.connectionErrorMessage);
         return null;
      }
   }

   @Override
   @MireMexInternalAPI
   public String getCacheId()
   {
      // Adds the transport type so each type keeps a separate route cache.
      return cacheName2 + transportType.toString();
   }

   private ExecutorService getExecutor()
   {
      if (executor == null)
      {
         executor = Executors.newSingleThreadExecutor();
      }
      return executor;
   }

}
