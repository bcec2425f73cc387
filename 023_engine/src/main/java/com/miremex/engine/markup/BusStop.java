package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents a bus stop located next to a road. Its length is given in meters.
 */
public class BusStop extends AbstractRoadSidePart {
    /**
     * Explicit serialVersionUID keeps serialized stops compatible while the field layout stays the
     * same.
     */
    private static final long serialVersionUID = -8064550826783339219L;

    /** Minimum length of the bus stop, in meters. */
    private final double minLength = 8.0;

    /** Length given in meters. */
    private double length;
    /** Segments along the inner edge of the stop. */
    private List<MarkupSegment> edgeSegments;
    /** Segments along the lane of the stop. */
    private List<MarkupSegment> laneSegments;
    /** Path outlining the entire bus stop. */
    private List<MarkupSegment> outlineSegments;
	/**
	 * Transient, so it is left out of default serialization and is null until setDataSource is
	 * called again.
	 */
	@MireMexCustomSerialization private transient RoadBasicDataSource dataSource;

	/**
	 * Built on the first draw from the segments current at that time, then reused; null means not
	 * built yet.
	 */
	private Path2D fillPath;
	private Path2D linePath;
	
	/** Polyline shape of the outline. */
	@Deprecated
	private ShapePolyLine darkLine = new ShapePolyLine();
	/** Polyline shape of the lane. */
	@Deprecated
	private ShapePolyLine laneLine = new ShapePolyLine();

    /**
     * Despite its name, this only validates length: it reports an error when the stop is shorter
     * than 8 meters. setLength does not call it, so the check runs only through checkOwner.
     */
    private void resetFlags() {
        if (length < minLength) {
            formatError("Error while creating road bus stop: length cannot be less then %s meters.", minLength);
        }
    }

    /**
     * Default constructor.
     */
    public BusStop() {
    }

    /**
     * Creates a bus stop on the given road.
     *
     * @param length Length of the stop in meters.
     */
    public BusStop(Road owner, ShapeDrawMode drawMode, boolean isForward,
                      boolean enabled, double offset, double length) {
        super(owner, drawMode, isForward, enabled, offset);
        this.length = length;
        
        initialize();
    }

    /**
     * For internal use only.
     *
     * @param source Data source containing information about vehicles located in the bus stop.
     */
    @MireMexInternalAPI
    public void setDataSource(RoadBasicDataSource source) {
        // The source can be set once: null is an error, the same instance again is a no-op, and a
        // different one is reported as already set.
        if (source == null) {
            formatError(UiMessages.nullParameter, "dataSource");
        }
        if (source == this.dataSource) {
            // Nothing to do
            return;
        }
        if (this.dataSource != null) {
            formatError(UiMessages.alreadySet, source);
        }
        this.dataSource = source;
    }

    /**
     * Returns the current number of vehicles located in the bus stop. Returns {@code 0} if a data source is not set.
     *
     * @return Current number of vehicles located in the bus stop.
     */
    public int nCars() {
        // Without a source the stop reports no vehicles rather than failing.
        return dataSource == null ? 0 : dataSource.nCars();
    }

    /**
     * Returns list of the current vehicles located in the bus stop. Returns empty list if a data source is not set.
     *
     * @return List of the current vehicles located in the bus stop.
     */
    public List<Agent> getCars() {
        return dataSource == null ? Collections.emptyList() : dataSource.getCars();
    }

    @Override
    void checkOwner() {
        super.checkOwner();
        resetFlags();
    }

    @Override
    protected void prepare(){
        super.prepare();

        // From here on length is in pixels and shadows the meter field, so every distance below is
        // in pixels.
        double length = owner.toPixels(this.length, LengthUnits.METER);
        double laneWidth = roadNetwork.getLaneWidthInPixels();
        // Moves the stop to the other side of the axis for left-hand traffic and for backward
        // stops. Both flips together cancel out.
        double sideDirection = roadNetwork.getDrivingDirection() == RoadConstants.DrivingDirection.RIGHT_HAND ? 1 : -1;
        double signDirection = onForwardSide ? 1 : -1;
        int n = onForwardSide ? road.getForwardLanesCount() : road.getBackwardLanesCount();

        double scaledLaneWidth = sideDirection * signDirection * laneWidth;

        // Offsets from the road axis in lane widths. With n = 2 and a 10 px lane, the edge runs at
        // 15 px and the stop lane at 25 px.
        double edgeOffset = scaledLaneWidth * (n - 0.5);
        double laneOffset = scaledLaneWidth * (n + 0.5);

        // Backward stops extend against the axis. With offset 100 and length 40, forward spans
        // 100..140 and backward spans 60..100.
        double startOffset = onForwardSide ? offset : offset - length;
        double endOffset = startOffset + length;

        edgeSegments = MarkupGeometry.offsetPath(road.getAxisMarkupSegments(), edgeOffset);
        edgeSegments = MarkupGeometry.subPath(edgeSegments, startOffset, endOffset);
        laneSegments = MarkupGeometry.offsetPath(road.getAxisMarkupSegments(), laneOffset);
        laneSegments = MarkupGeometry.subPath(laneSegments, startOffset, endOffset);


        // The outline tapers from the edge line (0..10 px) to the stop lane (15..25 px) with an
        // arc, and mirrors this at the far end.
        List<MarkupSegment> outline = new ArrayList<MarkupSegment>();
        outline.add(MarkupGeometry.arcBetween(
                MarkupGeometry.lineBetween(
                        MarkupGeometry.pointAtLength(edgeSegments, 0d),
                        MarkupGeometry.pointAtLength(edgeSegments, 10d)
                ),
                MarkupGeometry.lineBetween(
                        MarkupGeometry.pointAtLength(laneSegments, 15d),
                        MarkupGeometry.pointAtLength(laneSegments, 25d)
                )
        ));
        // The straight part covers 26 to length − 26 px, so it has positive length only when the
        // stop is longer than 52 px.
        outline.addAll(MarkupGeometry.subPath(laneSegments, 26, length - 26));
        outline.add(MarkupGeometry.arcBetween(
                MarkupGeometry.lineBetween(
                        MarkupGeometry.pointAtLength(laneSegments, length - 25),
                        MarkupGeometry.pointAtLength(laneSegments, length - 15)
                ),
                MarkupGeometry.lineBetween(
                        MarkupGeometry.pointAtLength(edgeSegments, length - 10),
                        MarkupGeometry.pointAtLength(edgeSegments, length)
                )));

        this.outlineSegments = outline;

        buildLineShapes();
    }

    /** Length of the sign, in pixels. */
    public double getLengthInPixels() {
        return owner.toPixels(length, LengthUnits.METER);
    }

    /** Length of the sign in meters. */
    public double getLength() {
        return length;
    }
    
    public double getLength(LengthUnits lengthUnits) {
        return LengthUnits.METER.convertTo(getLength 	(), lengthUnits);
	}
	
	/** Length of the sign in meters. */
    public void setLength(double v) {
        checkNotFrozen();
        length = v;
    }
    
    /** Length of the sign in meters. */
    public void setLength(double v, LengthUnits lengthUnits) {
      setLength(lengthUnits.convertTo(v, LengthUnits.METER));
    }

	@Override
	public void draw(Panel panel, Graphics2D g2d, AffineTransform transform, boolean isHighlighted) {
		if (fillPath == null) {
			fillPath = LineArrowGeometry.createPath(outlineSegments);
		}
		if (linePath == null) {
			linePath = LineArrowGeometry.createPath(laneSegments);
		}
		// The lane band is drawn first so the thin darker outline drawn next stays visible on top
		// of it.
		LineArrowGeometry.drawPath(g2d, linePath, PathDrawingType.PATH_LINE, 
				(float)(roadNetwork.getLaneWidthInPixels()), 
				roadNetwork.getRoadBackgroundColor());
		Color fillColor = UtilitiesColor.darker(roadNetwork.getRoadBackgroundColor(), 0.5);
		LineArrowGeometry.drawPath(g2d, fillPath, PathDrawingType.PATH_LINE, 0.5f, fillColor);
	}

	@Deprecated
	private void buildLineShapes() {
		// These polylines use the same widths and colors as draw(), so the two drawing paths look
		// alike.
		darkLine = MarkupGeometry.toPolyLine(outlineSegments, 0.5, 
				UtilitiesColor.darker(roadNetwork.getRoadBackgroundColor(), 0.5), null);
		laneLine = MarkupGeometry.toPolyLine(laneSegments, 
				roadNetwork.getLaneWidthInPixels(), 
				roadNetwork.getRoadBackgroundColor(), null);
	}

	@Deprecated
	private void drawLines(Panel panel, Graphics2D g2, AffineTransform transform, boolean isHighlighted) {
		laneLine.draw(panel, g2, transform, true);
		darkLine.draw(panel, g2, transform, true);
	}
  
}
