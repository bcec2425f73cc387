/*
 * Base for GIS segments stored as start and end points (x, y). setStartNextTo chains a segment
 * onto the one before by copying that segment's end as its own start, so consecutive segments
 * share endpoints. Start and end can change only before initialization, since both setters require
 * the segment not to be initialized.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.Point;

public abstract class GISMarkupSegment extends AbstractMarkupSegment {

    /**
     * Serial version id
     */
    private static final long serialVersionUID = -6867202907922458019L;
    double startX, startY, endX, endY;

    GISMarkupSegment() {
    }

    GISMarkupSegment(double startX, double startY, double endX, double endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    @Override
    public final void setStartNextTo(IMarkupSegment prevSegment) {
        // The cast requires the previous segment to be a GISMarkupSegment too; any other segment
        // type throws ClassCastException.
        GISMarkupSegment gisMarkupSegment = (GISMarkupSegment)prevSegment;
        setStart(gisMarkupSegment.endX, gisMarkupSegment.endY);
    }

    public final void setStart(double x, double y) {
        requireNotInitialized();
        this.startX = x;
        this.startY = y;
    }

    public final void setEnd(double x, double y) {
        requireNotInitialized();
        this.endX = x;
        this.endY = y;
    }

    @Override
    public void setStart(Point p) {
        setStart(p.x, p.y);
    }

    @Override
    public void setEnd(Point p) {
        setEnd(p.x, p.y);
    }

    @Override
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double length() {
        return super.length();
    }

}
