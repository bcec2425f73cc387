package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;

@MireMexInternalAPI
public abstract class GISCurve extends AbstractNetworkCurve<GISMarkupSegment> {

    /**
     * Serial version id.
     */
    private static final long serialVersionUID = 4838948544744300141L;

    public void lineTo(double x, double y) {
        checkNotInitialized();
        GISMarkupSegmentLine segment;

        segment = new GISMarkupSegmentLine();
        addSegment2(segment);
            
        // The end must be set and the segment initialized in this order, because setEnd is
        // rejected once the segment is initialized. The curve itself must not be initialized yet
        // either.
        segment.setEnd(x, y);
        segment.initialize();
        segments.add(segment);
    }

    /**
     * Marks the beginning of a new segment at specified starting point.
     *
     * @param x x coordinate
     * @param y y coordinate
     */
    public void startDrawing(double x, double y) {
        checkNotInitialized();
        // start point stored as x, y, z
        cumulativeLengths = new double[] {x, y, 0};
    }

    @Override
    public void startDrawing(Point p) {
        startDrawing(p.x, p.y);
    }

    @Override
    public void lineTo(Point p) {
        lineTo(p.x, p.y);
    }

}
