/*
 * Adds a fixed position to the markup descriptor; the constructor takes latitude before longitude.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public class GISPointDescriptor extends GISMarkupDescriptor
{

   private static final long	serialVersionUID	= 5836623637499188330L;
   private final double			latitide;

   private final double			longitude;

   /**
    * This latitude-first order is the reverse of the longitude-first route methods, so callers
    * must not swap the last two arguments.
    */
   public GISPointDescriptor(Long id, String name, String address, String clazz, String type,
      double latitide, double longitude)
   {
      super(id, name, address, clazz, type);
      this.latitide = latitide;
      this.longitude = longitude;
   }

   public double getLatitude()
   {
      return latitide;
   }

   public double getLongitude()
   {
      return longitude;
   }

}
