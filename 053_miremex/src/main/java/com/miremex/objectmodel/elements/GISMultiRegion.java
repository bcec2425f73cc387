package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Several regions of a GIS map taken as one. Multi-regions are ordered by name (then by id), so
 * sorted maps of them keep a fixed order.
 */
public class GISMultiRegion extends AbstractGraphicalElement implements OMGISMultiRegion, Comparable<GISMultiRegion> {

    private List<GISRegion> regions = new ArrayList<>();

    /**
     * @return the regions; shown to the user as "GIS regions" (OMGISMultiRegionBeanInfo)
     */
    public List<GISRegion> getRegions() {
        return regions;
    }

    public void setRegions(List<GISRegion> regions) {
        this.regions = regions;
    }

    @Override
    public int compareTo(GISMultiRegion other) {
        int byName = String.valueOf(getName()).compareTo(String.valueOf(other.getName()));
        return byName != 0 ? byName : Long.compare(getId(), other.getId());
    }
    private String title;
    /** @return the title the region is shown under */
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
