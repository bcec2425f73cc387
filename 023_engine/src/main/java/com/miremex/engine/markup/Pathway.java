/*
 * Holds a pedestrian route as an ordered list of line segments. The list accepts additions until
 * checkOwner rejects an empty list and wraps it as unmodifiable; after that, addSegment turns the
 * resulting exception into an error. Drawing stacks three layers: a black dashed line through the
 * segment midpoints, a translucent shadow polygon, and then the solid segment lines in the pathway
 * color. contains always answers false.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * This class defines a pedestrian pathway made of line segments.
 */
public class Pathway extends AbstractGroundMarkup implements GroundMarkup {

    private static final long serialVersionUID = -8836002237402545997L;

	private List<MarkupSegmentLine> segments;

    private Color lineColor = UtilitiesColor.markupDefaultPedestrian;

    private static final Stroke solidStroke = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

    private static final Stroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4, new float[] {5,5}, 0 );

    private static final Color shadowColor = new Color(128,128,128, 70);

    public Pathway() {
        segments = new ArrayList<>();
    }

    /**
     * Create pathway object with given parameters.
     * 
     * @param ownerAgent -- owner agent
     * @param drawMode -- mode for 3D visualization
     * @param visible -- is visible
     * @param lineColor -- line color
     * @param segments -- line segments (at least 1 required)
     */
    public Pathway(Agent ownerAgent, ShapeDrawMode drawMode, boolean visible, Color lineColor, MarkupSegmentLine... segments) {
        super(ownerAgent, drawMode, visible);
        this.lineColor = lineColor;
        
        this.segments = new ArrayList<>(segments.length);
        for (MarkupSegmentLine segment : segments) {
            addSegment(segment);
        }
        initialize();
    }
    
    @Override
    void prepareError() {
        setLineColor(UtilitiesColor.red);
    }
    
    /**
     * Adds a segment to the pathway.
     */
    public void addSegment(MarkupSegmentLine segment) {
        // Each segment must already be initialized before it is added.
        segment.requireInitialized();
        try {
            segments.add(segment);
        } catch (UnsupportedOperationException uoe) {
            error(UiMessages.UNMODIFIABLE_SEGMENT_LIST);
        }
    }
    
    @Override
    void checkOwner() {
        super.checkOwner();
        if (segments.isEmpty()) {
            error(UiMessages.EMPTY_SEGMENT_LIST);
        }
        // Wrapping the list freezes its contents, so the segment list is fixed from here on.
        segments = Collections.unmodifiableList(segments);
    }

    /**
     * Returns all segments.
     */
    public List<MarkupSegmentLine> getSegments() {
    	// The returned list is read-only, because freezing only happens after checkOwner has
    	// wrapped it.
    	checkFrozen();
        return segments;
    }
    
    /**
     * Returns the number of segments.
     */
    public int getSegmentCount() {
        return segments.size();
    }
    
    /**
     * Returns the segment with number {@code num}.
     */
    public MarkupSegment getSegment(int num) {
        // No frozen check is made; an index outside 0..count-1 fails in the list itself.
        return segments.get(num);
    }

    /**
     * Gets the pathway line color.
     * @return The line color of this geometry line.
     */
    public Color getLineColor() {
        return lineColor;
    }

    /**
     * Sets pathway line color.
     * @param lineColor -- line color
     */
    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    @Override
    public boolean contains(double x, double y) {
    	// A pathway is never hit-tested as containing a point.
    	return false;
    }

    @Override
	public void draw(Panel p, Graphics2D g, AffineTransform transform, boolean dimmed) {
        checkFrozen();
        if (!checkEnabled(dimmed)) {
            return;
        }
        if (lineColor == null) return;
        LineArrowGeometry.applyTransform(g, transform);
        Path2D path = new Path2D.Double();
        g.setColor(Color.black);
        // Dashed lines.
        g.setStroke(dashedStroke);
        boolean first = true;
        // Runs a polyline through each segment's midpoint. For the segments (0,0)-(10,0) and
        // (10,0)-(10,10), it goes from (5,0) to (10,5). A single segment gives only a moveTo, so
        // no dashed line appears.
        for (MarkupSegmentLine s : segments) {
            if (first) {
                first = false;
    			path.moveTo(midX(s), midY(s));
    		}
    		else {
                path.lineTo(midX(s), midY(s));
    		}
        }
        g.draw(path);
        // Shadow.
        
        g.setColor(shadowColor);
        path.reset();
        first = true;
        // The shadow outline runs forward through the segment starts and then backward through the
        // segment ends. For the same example that gives (0,0), (10,0), (10,10), (10,0), then
        // closes.
        for (MarkupSegmentLine s : segments) {
            if (first) {
                first = false;
    			path.moveTo(s.startX, s.startY);
    		}
    		else {
    		    path.lineTo(s.startX, s.startY);
    		}
        }
       
        for (ListIterator<MarkupSegmentLine> iterator = segments.listIterator(segments.size()); iterator.hasPrevious();) {
            MarkupSegmentLine seg = iterator.previous();
            path.lineTo(seg.endX, seg.endY);
        }
        
        path.closePath();
        g.fill(path);

        // Solid lines.
        g.setColor(lineColor);
        g.setStroke(solidStroke);
        Line2D.Double line = new Line2D.Double();
        for (MarkupSegmentLine s : segments) {
            line.setLine(s.startX, s.startY, s.endX, s.endY);
            g.draw(line);
        }
    }

    private double midX(MarkupSegmentLine s) {
        return (s.startX+s.endX)/2;
    }

    private double midY(MarkupSegmentLine s) {
        return (s.startY+s.endY)/2;
    }
}
