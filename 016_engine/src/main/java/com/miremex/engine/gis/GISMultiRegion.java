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

/**
 * Object consisting of multiple GIS regions.
 *
 */
public class GISMultiRegion implements IGeographicSearchEntry, Serializable, Iterable<GISRegion>{
    private static final long serialVersionUID = 4225187817261873757L;
    private final List<GISRegion> regions;
    /**
     * Sum of the nested regions' areas in square meters. A negative value means it is not computed
     * yet, so every change to the region list must call invalidateCachedArea.
     */
    private double cachedArea;
    
    private String title;
    
    /**
     * Creates the multiregion object
     */
    public GISMultiRegion() {
        this.regions = new ArrayList<GISRegion>();
        // -1 marks the cache as stale, so the first area() call computes the sum.
        this.cachedArea = -1.0d;
    }
    
    /**
     * Creates new multiregion object, consisting of given regions
     * @param title title of the multiregion
     * @param regions nested regions for the multiregion
     */
    public GISMultiRegion(final String title, final GISRegion... regions) {
        this();
        this.title = title;
        if (regions != null) {
            // A null varargs array leaves the multiregion empty. Adding through addAll also resets
            // the cached area.
            this.addAll(Arrays.asList(regions));
        }
    }
    
    /**
     * @return the object's title
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Sets the object's title
     * @param title the object's title
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * Returns the list of regions of this MultiRegion
     * @return the list of all GISRegions of which this GMultiRegion is composed
     */
    public List<GISRegion> getRegions() {
        // Read-only view, so the list can only change through add/remove, which keep the cached
        // area in step.
        return Collections.unmodifiableList(regions);
    }   
    
    /**
     * adds a GISRegion to this MultiRegion
     * @param region the GISRegion to be added
     * @return true if this collection changed as a result of the call (as per the Java Collections framework contract)
     */
    public boolean add(final GISRegion region) {
        boolean result = regions.add(region);
        invalidateCachedArea();
        return result;
    }   
    
    /**
     * adds a list of GISRegions to this MultiRegion
     * @param regions the GISRegions of which this MultiRegion is composed
     * @return true if this collection changed as a result of the call (as per the Java Collections framework contract)
     */
    public boolean addAll(final Collection<GISRegion> regions) {
        boolean result = this.regions.addAll(regions);
        // Nothing was added, so the cached area stays valid.
        if (!regions.isEmpty()) {
            invalidateCachedArea();
        }
        return result;
    }

    /**
     * removes a GISRegion from this MultiRegion
     * @param region the GISRegion to be removed
     * @return true if this collection changed as a result of the call (as per the Java Collections framework contract)
     */
    public boolean remove(final GISRegion region) {
        boolean result =  regions.remove(region);
        if (result) {
            invalidateCachedArea();
        }
        return result;
    }
    
    /**
     * removes a list of GISRegions from this MultiRegion
     * @param regions the regions in sequence comprising this MultiRegion
     * @return true if this collection changed as result of the call
     */
    public boolean removeAll(final Collection<GISRegion> regions) {
        boolean result =  this.regions.removeAll(regions);
        if (result) {
            invalidateCachedArea();
        }
        return result;
    }
    
	/**
	 * Sets this MultiRegion visible or invisible depending on the given parameter
	 * @param visible boolean defining if this MultiRegion should be visible
	 */
	public void setVisible(boolean visible){
		for (GISRegion r : regions) {
		    r.setVisible(visible);
        }
	}
	
    /**
     * Sets the color with which this whole MultiRegion(all nested 
     * regions)is drawn 
     * @param color the color with which this whole MultiRegion is drawn 
     */
    public void setFillColor(final Paint color){
        for (GISRegion r : regions) {
            r.setFillColor(color);
        }
    }
    
    /**
     * Sets the color of the border line
     * @param lineColor the color of the border line
     */
    public void setLineColor(final Paint lineColor){
        for (GISRegion r : regions) {
            r.setLineColor(lineColor);
        }
    }
    
    /**
     * Sets the width of the border line
     * @param lineWidth the line width in drawing units
     */
    public void setLineWidth(double lineWidth){
        for (GISRegion r : regions) {
            r.setLineWidth(lineWidth);
        }
    }

    /**
     * Sets the line style with which the region's border is drawn
     * @param lineStyle the style with which the region's border is drawn
     */
    public void setLineStyle(LineStyle lineStyle){
        for (GISRegion r : regions) {
            r.setLineStyle(lineStyle);
        }
    }

    /**
     * Gets the area of this MultiRegion in square meters
     * @return the area of this MultiRegion
     */
    public double area(){
    	// An empty multiregion caches 0.0, which is not negative, so it is not recomputed until
    	// the list changes.
    	if (cachedArea < 0.0d) {
    		double regionsAreaSum = 0.0d;
    		for (GISRegion r : regions) {
    			regionsAreaSum += r.area();
    		}
    		cachedArea = regionsAreaSum;
    		return regionsAreaSum;
    	} else {
    		return cachedArea;
    	}    	
    }

    /**
     * Gets the area of this MultiRegion
     * @param aUnits the area units
     * @return the area of this MultiRegion in the specified units
     */
    public double area(final AreaUnits aUnits){
    	// area() returns square meters, hence the conversion from SQ_METER.
    	return AreaUnits.SQ_METER.convertTo(area(), aUnits);
    }
    
    /**
     * Returns iterator containing all regions of this multi region.
     */
    @Override
    public Iterator<GISRegion> iterator() {
        return regions.iterator();
    }

    /**
     * Generates and returns random region according to its area.
     * @return random wrapped region
     */
    public GISRegion randomRegionInside() {
    	if (regions == null || regions.size() == 0) {
			return null;
		}
		// Uses the engine's default random generator, reached through the first region's space.
		// The empty check above keeps get(0) in range.
		return randomRegionInside(regions.get(0).getSpace().getEngine().getDefaultRandomGenerator());
	}
    
	public GISRegion randomRegionInside(Random r) {
		if (regions == null || regions.size() == 0) {
			return null;
		}

		// Area-weighted pick. For areas 2, 3 and 5 (total 10), a threshold of 4.2 passes the
		// running total 2 and stops at 5, so the second region is returned.
		double threshold = Utilities.uniform(0, this.area(), r);

		double grandTotal = 0.0;
		for (GISRegion region : regions) {
			double currentArea = region.area();
			grandTotal += currentArea;
			if (grandTotal > threshold) {
				return region;
			}
		}

		// Reached only if the running sum never exceeds the threshold, for example through
		// rounding. The last region is then the result.
		return regions.get(regions.size() - 1);
	}   
    
    /**
     * Must follow every change to the region list.
     */
    private void invalidateCachedArea() {
    	cachedArea = -1.0d;
    }
}
