/*
 * Groups several regions so they can be styled, shown, measured and sampled as one search entry.
 * Style and visibility setters pass the value to every member. area() sums the member areas and
 * caches the total until a membership change resets it. randomRegionInside picks a member with
 * probability proportional to its area.
 */
package com.miremex.engine.gis;

import com.miremex.engine.AreaUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.GISRegion;
import com.miremex.engine.presentation.LineStyle;

import java.awt.Paint;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class GISMultiRegion implements IGeographicSearchEntry, Serializable, Iterable<GISRegion>
{
   private static final long	serialVersionUID	= 4225187817261873757L;
   private final List<GISRegion>	regions				= new ArrayList<GISRegion>();
   /**
    * Cached total in square meters, -1 meaning not computed. Only the add and remove methods here
    * reset it, so area changes inside a member region are not seen until then.
    */
   private double containedAreaInSquareMeters = -1;

   private String title;

   public GISMultiRegion()
   {
      super();
   }

   /**
    * A null varargs array leaves the group empty.
    */
   public GISMultiRegion(String title, GISRegion... regions)
   {
      this.title = title;
      if(regions != null) this.addAll(Arrays.asList(regions));
   }

   @Override
   public String getTitle()
   {
      return title;
   }

   public void setTitle(String title)
   {
      this.title = title;
   }

   /**
    * Read-only view; changes must go through add and remove so the area cache is reset.
    */
   public List<GISRegion> getRegions()
   {
      return Collections.unmodifiableList(regions);
   }

   public boolean add(GISRegion region)
   {
      boolean result = regions.add(region);
      invalidateArea();
      return result;
   }

   public boolean addAll(Collection<GISRegion> otherRegions)
   {
      boolean result = regions.addAll(otherRegions);
      // Adding nothing keeps the cached area valid.
      if(!otherRegions.isEmpty())invalidateArea();
      return result;
   }

   public boolean remove(GISRegion region)
   {
      boolean result = regions.remove(region);
      if(result) invalidateArea();
      return result;
   }

   public boolean removeAll(Collection<GISRegion> otherRegions)
   {
      boolean result = regions.removeAll(otherRegions);
      if(result) invalidateArea();
      return result;
   }

   public void setVisible(boolean isVisible)
   {
      for (GISRegion entity : regions)
      {
         entity.setVisible(isVisible);
      }
   }

   public void setFillColor(Paint fillColor)
   {
      for (GISRegion entity : regions)
      {
         entity.setFillColor(fillColor);
      }
   }

   public void setLineColor(Paint lineColor)
   {
      for (GISRegion entity : regions)
      {
         entity.setLineColor(lineColor);
      }
   }

   public void setLineWidth(double width)
   {
      for (GISRegion entity : regions)
      {
         entity.setLineWidth(width);
      }
   }

   public void setLineStyle(LineStyle style)
   {
      for (GISRegion entity : regions)
      {
         entity.setLineStyle(style);
      }
   }

   @Override
   public Iterator<GISRegion> iterator()
   {
      return regions.iterator();
   }

   public GISRegion randomRegionInside()
   {
      if (regions == null || regions.size() == 0)
      {
         return null;
      }
      // Takes the engine's random generator through the first region's space.
      return randomRegionInside(regions.get(0).getSpace().getEngine().getDefaultRandomGenerator());
   }

   public GISRegion randomRegionInside(Random rand)
   {
      if (regions == null || regions.size() == 0)
      {
         return null;
      }
      // Draws a value between 0 and the total area and walks the cumulative sums: with areas 10
      // and 30 and a draw of 25, the sum 10 is not above it, and 40 is, so the second region is
      // picked.
      double random = Utilities.uniform(0, area(), rand);
      double sqM = 0;
      for (GISRegion r : regions)
      {
         sqM += r.area();
         if (sqM > random)
         {
            return r;
         }
      }
      // Covers draws that no cumulative sum exceeds, such as one equal to the total.
      return regions.get(regions.size() - 1);
   }


   public double area()
   {
      if (containedAreaInSquareMeters < 0)
      {
         double sqM = 0;
         for (GISRegion r : regions)
         {
            sqM += r.area();
         }
         containedAreaInSquareMeters = sqM;
         return sqM;
      }
      else
      {
         return containedAreaInSquareMeters;
      }
   }

   public double area(AreaUnits units)
   {
      return AreaUnits.SQ_METER.convertTo(area(), units);
   }

   private void invalidateArea(){
      containedAreaInSquareMeters = -1;
   }

}
