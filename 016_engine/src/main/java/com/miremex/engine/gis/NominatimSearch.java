/*
 * Turns descriptors found by the cached search superclass into engine markup: point descriptors
 * become titled GISPoint objects, and region descriptors become GISRegion objects with the default
 * colors and a dashed line of width 2. searchMultiRegion runs a lookup bounded by a box, repeats
 * it without bounds when nothing is found, and wraps each result into a GISMultiRegion.
 * precisionInMeters controls whether region outlines are simplified first.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.GISNode;
import com.miremex.engine.markup.GISPoint;
import com.miremex.engine.markup.GISRegion;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.UtilitiesColor;

import java.util.ArrayList;
import java.util.List;

@MireMexInternalAPI
public class NominatimSearch extends AbstractCachedNominatimSearch<GISNode, GISPoint, GISRegion> {

    private static final long serialVersion = 6823128966916504537L;
    /**
     * 0 means outlines are kept with all their points.
     */
    private int precisionInMeters = 0;

    public NominatimSearch(final ShapeGISMap markupRoot, final String poolName) {
        super(markupRoot, poolName);
    }

    @Override
    public GISPoint getPoint(final GISPointDescriptor descriptor) {
        final GISPoint pt = new GISPoint(this.getMap(), false, descriptor.getLatitude(), descriptor.getLongitude());
        pt.setTitle(descriptor.getName());
        return pt;
    }

    @Override
    public GISRegion getRegion(final GISRegionDescriptor descriptor) {
        // Only the drawn outline is simplified; the area argument below is computed from the
        // descriptor's unsimplified coordinates.
        final double[] coords = this.precisionInMeters == 0 ?
				descriptor.getCoords() : SharedUtils.getSimplifiedPointList(descriptor.getCoords(), this.precisionInMeters,null);
		// regions with fewer than three points are replaced by a three-point region
		final double[] triangleBased = coords.length < 6 ? SharedUtils.get3PointBasedRegion(descriptor.getCoords()) : coords;

        return new GISRegion(this.getMap(), false,
				triangleBased,
                UtilitiesColor.defaultGisFillColor,
                UtilitiesColor.defaultGisLineColor,
                2,
                LineStyle.LINE_STYLE_DASHED,
                descriptor.getName(),
                SharedUtils.getGISRegionArea(descriptor.getCoords())
        );
    }

    /**
     * Flattens a multiregion descriptor into separate GISRegion entries in the caller's list
     * instead of grouping them.
     */
    @Override
    public final void addMultiRegion(final List<GISNode> result,
                               final GISMultiRegionDescriptor descriptor) {
        for (final GISRegionDescriptor r : descriptor.getRegionDescriptors()) {
            result.add(this.getRegion(r));
        }
    }

    @Override
    public void error(final String message) {
        // Errors are only printed to standard error.
        System.err.println(message);
    }

    public void setPrecisionInMeters(int precisionInMeters) {
        this.precisionInMeters = precisionInMeters;
    }

    public List<GISMultiRegion> searchMultiRegion(String text, double startLat, double startLon,
                                                  double endLat, double endLon, boolean isPolygonsNeeded) {
        final List<GISMultiRegion> result = new ArrayList<>();
        // When the bounded lookup returns null, the result stays empty; when it returns an empty
        // list, the lookup is repeated with the bounding-box flag off and zero coordinates.
        List<GISMarkupDescriptor> regions = lookupCached(text, true, true,
                startLat, startLon, endLat, endLon, isPolygonsNeeded);
        if(regions != null){
            if(regions.size() == 0){
                regions = lookupCached(text, true, false,
                        0, 0, 0, 0, isPolygonsNeeded);
                if(regions == null)
                    return result;
            }
            // Descriptors that are neither region nor multiregion descriptors give null and are
            // dropped.
            for(GISMarkupDescriptor descriptor : regions){
                GISMultiRegion multiRegion = this.toMultiRegion(descriptor);
                if(multiRegion != null)
                    result.add(multiRegion);
            }
        }
        return result;
    }

    /**
     * A single region descriptor becomes a one-element multiregion; both kinds take their title
     * from the descriptor name, and any other kind gives null.
     */
    private GISMultiRegion toMultiRegion(GISMarkupDescriptor descriptor){
        GISMultiRegion result = null;
        if(descriptor instanceof GISRegionDescriptor){
            result = new GISMultiRegion();
            result.setTitle(descriptor.getName());
            result.add(this.getRegion((GISRegionDescriptor)descriptor));
        } else if(descriptor instanceof GISMultiRegionDescriptor){
            GISMultiRegionDescriptor descriptorMulti = (GISMultiRegionDescriptor) descriptor;
            result = new GISMultiRegion();
            result.setTitle(descriptor.getName());
            for (GISRegionDescriptor r : descriptorMulti.getRegionDescriptors()) {
                result.add(this.getRegion(r));
            }
            return result;
        }
        return result;
    }
}
