package com.miremex.engine.gis;

import com.miremex.engine.AreaUnits;
import com.miremex.engine.Engine;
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

/**
 * Represents the region which consists of one or more GISRegions. 
 * 
 */
public class GISMultiRegion implements IGeographicSearchEntry, Serializable, Iterable<GISRegion> {
	
	private static final long serialVersionUID = 4225187817261873757L;
	
	private final List<GISRegion> regions = new ArrayList<>();
	/**
	 * A negative value means the area is not computed yet. area() then sums the regions and stores
	 * the result.
	 */
	private double cachedArea = -1;
	private String title;

	public GISMultiRegion() {}

	/**
	 * Creates GISMultiRegion with specified name and GISRegions
	 */
	public GISMultiRegion(String name, GISRegion... regions) {
		this.title = name;
		if (regions != null) {
			addAll(Arrays.asList(regions));
		}
	}
	
	/**
	 * Returns the title of GISMultiRegion
	 */
	@Override
	public String getTitle() {
		return title;
	}
	
	/**
	 * Sets the title of GISMultiRegion
	 */
	public void setTitle(String text) {
		this.title = text;
	}

	/**
	 * Returns all regions within GISMultiRegion
	 */
	public List<GISRegion> getRegions() {
		// This is a read-only view. Changes must go through add/remove so the cached area is
		// invalidated.
		return Collections.unmodifiableList(regions);
	}	
	
	/**
	 * Add specified region to GISMultiRegion
	 */
	public boolean add(GISRegion region) {
		boolean result = regions.add(region);
		invalidateArea();
		return result;
	}

	/**
	 * Adds all regions to GISMultiRegion
	 */
	public boolean addAll(Collection<GISRegion> regions) {
		boolean result = this.regions.addAll(regions);
		// Invalidation depends on the argument being non-empty, not on whether the list changed.
		if (!regions.isEmpty()) invalidateArea();
		return result;
	}

	/**
	 * Removes specified region from GISMultiRegion
	 */
	public boolean remove(GISRegion region) {
		boolean result = regions.remove(region);
		if (result) invalidateArea();
		return result;
	}
	
	/**
	 * Removes all regions from GISMultiRegion
	 */
	public boolean removeAll(Collection<GISRegion> regions) {
		boolean result = this.regions.removeAll(regions);
		if (result) invalidateArea();
		return result;
	}
	
	/**
	 * Sets the visibility of each region in GISMultiRegion
	 */
	public void setVisible(boolean visible) {
		for (GISRegion reg : regions) {
			reg.setVisible(visible);
		}
	}
	
	/**
	 * Sets the fill color value for all regions in GISMultiRegion
	 */
	public void setFillColor(Paint paint) {
		for (GISRegion reg : regions) {
			reg.setFillColor(paint);
		}
	}
	
	/**
	 * Sets the border color for all regions in GISMultiRegion
	 */
	public void setLineColor(Paint paint) {
		for (GISRegion reg : regions) {
			reg.setLineColor(paint);
		}
	}
	
	/**
	 * Sets the border line width for all regions in GISMultiRegion
	 */
	public void setLineWidth(double width) {
		for (GISRegion reg : regions) {
			reg.setLineWidth(width);
		}
	}
	
	/**
	 * Sets the border line style for all regions in GISMultiRegion  
	 */
	public void setLineStyle(LineStyle style) {
		for (GISRegion reg : regions) {
			reg.setLineStyle(style);
		}
	}

	/**
	 * Returns iterator which iterates through each region in GISMultiRegion
	 */
	@Override
	public Iterator<GISRegion> iterator() {
		return regions.iterator();
	}

	/**
	 * Returns a region onto which a random point from the multi-region falls with the probability proportional to the region's area
	 */
	public GISRegion randomRegionInside() {
		if(regions != null && regions.size() != 0) {
			// The engine's default generator is taken from the first region's space.
			Engine engine = regions.get(0).getSpace().getEngine();
			return randomRegionInside(engine.getDefaultRandomGenerator());
		}else{
			return null;
		}
	}
	
	/**
	 * Returns a region onto which a random point from the multi-region falls with the probability proportional to the region's area using given random number generator (RNG)
	 */
	public GISRegion randomRegionInside(Random rng) {
		if(regions != null && regions.size() != 0) {
			//the probability of each region should be equal to Area(region)/sum(all areas)
			//generate random value less than total area and accumulate area by region
			//until it is greater than the random value
			//take this region
			double total_area = area();
			// This is a cumulative pick. With areas 2, 3 and 5 (total 10), a draw of 4.2 passes 2
			// and stops at 5, picking the second region.
			double rnd = Utilities.uniform(0, total_area, rng);
			double a = 0;
			for(GISRegion r : regions){
				a += r.area();
				if(a > rnd){
					return r;
				}
			}
			// This is reached when rounding keeps the running sum at or below the draw, or when
			// all areas are zero.
			return regions.get(regions.size() - 1);
		}else{
			return null;
		}
	}

	/**
	 * Returns the area of GISMultiRegion
	 */
	public double area(){
		// A local copy is used so the field is written once, after the full sum.
		double cachedArea = this.cachedArea;
		if(cachedArea < 0) {
			cachedArea = 0;
			for (GISRegion r : regions) {
				cachedArea += r.area();
			}
			this.cachedArea = cachedArea;
		}
		return cachedArea;
	}

	/**
	 * Returns the area of GISMultiRegion in specified units
	 */
	public double area(AreaUnits unit){
		// area() is in square meters and is converted to the requested unit.
		return AreaUnits.SQ_METER.convertTo(area(),unit);
	}

	private void invalidateArea(){
		cachedArea = -1;
	}
}
