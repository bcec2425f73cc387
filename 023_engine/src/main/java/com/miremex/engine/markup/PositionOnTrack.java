/*
 * Marks one point on a railway track. The track and an offset along it are stored, and checkOwner
 * resolves them into x, y and rotation through the track's getPositionAtOffset. The getters and
 * contains read those resolved values. draw renders a small circle with two short strokes at that
 * point. The aggregator is taken from the track.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;

/**
 * Railway markup element which positions itself exactly on the specified track
 * at the specified offset.
 */
public class PositionOnTrack extends AbstractRailwayMarkup {

    private static final long serialVersionUID = 8506143208882019538L;

    @MireMexCustomSerialization
    private transient RailwayTrack track;
    /**
     * Coordinates and rotation resolved from the track at the offset by checkOwner.
     */
    private double x;
    private double y;
    /**
     * Distance along the track, valid from 0 to track.length() inclusive.
     */
    private double offset;
    private double rotation;

    private Paint color = UtilitiesColor.markupDefaultPointOnTrack;

    public PositionOnTrack() {
    }

    public PositionOnTrack(Agent owner, ShapeDrawMode drawMode, boolean disabled, Paint color, RailwayTrack track, double offset) {
        super(owner, drawMode, disabled);
        this.color = color;
        setPointOnTrack(track, offset);
        initialize();
    }

    /**
     * On error the marker is recolored red, replacing the color given at construction.
     */
    @Override
    void prepareError() {
        setColor(UtilitiesColor.red);
    }

    /**
     * Allowed only before the element is frozen. The position itself is resolved later, in
     * checkOwner.
     */
    public void setPointOnTrack(RailwayTrack track, double offset) {
        checkNotFrozen();
        if (track == null) {
            error("Argument 'track' is null");
        }
        this.track = track;
        this.offset = offset;
    }

    @Override
    void checkOwner() {
        super.checkOwner();
        if (track == null) {
            error("Paremeter 'track' is not specified");
        }
        // Both ends are accepted: 0 and exactly the track length.
        if (offset < 0 || offset > track.length()) {
            error(String.format("Parameter 'offset' should be in the range [%s, %s]", 0, track.length()));
        }
        Position r = track.getPositionAtOffset(offset, new Position());
        x = r.x;
        y = r.y;
        rotation = r.rotation;
    }

    public RailwayTrack getTrack() {
        checkFrozen();
        return track;
    }

    @Override
    protected AbstractMarkupAggregator<?> getAggregator() {
        return getTrack().getAggregator();
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getOffset() {
        checkFrozen();
        return offset;
    }

    /**
     * Converts the stored offset into the given units through the space.
     */
    public double getOffset(LengthUnits units) {
        checkFrozen();
        return getSpace().toLengthUnits(getOffset(), units);
    }

    public double getX() {
        checkFrozen();
        return x;
    }

    public double getY() {
        checkFrozen();
        return y;
    }

    public Paint getColor() {
        return color;
    }

    public void setColor(Paint color) {
        this.color = color;
    }

    @Override
    public boolean contains(double dx, double dy) {
        // Matches only the exact resolved point, with no tolerance.
        if (dx == this.x && dy == this.y) {
            return true;
        }
        return false;
    }

    @Override
    public void draw(Panel panel, Graphics2D g, AffineTransform g2World, boolean ignoreDrawMode) {
        if (!checkEnabled(ignoreDrawMode)) {
            return;
        }

        // Draws a circle of radius 3 at the point. It also draws two segments of length 8 going
        // opposite ways from the point, in the frame rotated by the resolved rotation.
        double radius = 3;
        LineArrowGeometry.drawOval(panel, g, g2World, x, y, 0, 1, 1, color, null, radius, radius, 1, LineStyle.LINE_STYLE_SOLID);

        float dr = 8;
        LineArrowGeometry.drawLine(panel, g, g2World, x, y, rotation, 1, 1, color, 0, dr, 1, LineStyle.LINE_STYLE_SOLID);
        LineArrowGeometry.drawLine(panel, g, g2World, x, y, rotation, 1, 1, color, 0, -dr, 1, LineStyle.LINE_STYLE_SOLID);
    }
}
