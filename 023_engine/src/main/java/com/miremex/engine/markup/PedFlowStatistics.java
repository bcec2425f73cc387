package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

/**
 * Represents a pedestrian flow meter; its statistics come from the assigned data source.
 *
 */
public class PedFlowStatistics extends AbstractGroundMarkup implements GroundMarkup {

    private static final long serialVersionUID = -5644504854285254364L;

	private PedFlowStatisticsDataSource dataSource;

    /**
     * The default end point (100,100) gives the default meter a diagonal line from the origin.
     */
    protected double startX, startY, endX = 100, endY = 100;
    protected Color color = UtilitiesColor.markupDefaultPedestrian;
    protected FlowStatisticsDirection direction = FlowStatisticsDirection.FLOW_STATISTICS_LEFT;

    /**
     * length and angle are derived once in checkOwner. The point setters are only allowed before
     * freezing, so these values stay consistent with the end points.
     */
    protected double length;
    protected double angle;

    /**
     * The arrowhead x coordinates are shared. The offsets place the arrow 6 to 12 pixels on the
     * negative-y (left) or positive-y (right) side of the line.
     */
    private static final int arrowLeftShape[] = {-4, 0, 4};
    private static final int arrowLeftOffsets[] = {-6, -12, -6};
    private static final int arrowRightOffsets[] = {6, 12, 6};
    private static final Stroke dashedStroke = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4, new float[]{6,2}, 0 );
    private static final Stroke solidStroke = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

    public PedFlowStatistics() {
    }

    /**
     * Creates a PedFlowStatistics with given parameters
     *
     * @param agent          agent the markup element attached to
     * @param drawMode       markup 2D and 3D visibility parameters
     * @param isEnabled        is visible
     * @param startX         flow meter one end X coordinate
     * @param startY         flow meter one end Y coordinate
     * @param endX           flow meter another end X coordinate
     * @param endY           flow meter another end Y coordinate
     * @param direction      in which direction pedestrian flow is measured
     * @param color          flow meter color
     */
    public PedFlowStatistics(Agent agent, ShapeDrawMode drawMode, boolean isEnabled, double startX, double startY, double endX, double endY, FlowStatisticsDirection direction, Color color) {
        super(agent, drawMode, isEnabled);
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.direction = direction;
        this.color = color;
        initialize();
    }

    @Override
    void prepareError() {
        setColor(UtilitiesColor.red);
    }
    
    /**
     * Gets flow meter one end X coordinate.
     */
    public final double getStartX() {
        return startX;
    }

    /**
     * Gets flow meter one end Y coordinate.
     */
    public final double getStartY() {
        return startY;
    }
    
    /**
     * Gets flow meter another end X coordinate.
     */
    public final double getEndX() {
        return endX;
    }

    /**
     * Gets flow meter another end Y coordinate.
     */
    public final double getEndY() {
        return endY;
    }

    /**
     * Sets flow meter one end point.
     */
    public void setStartPoint(double x, double y) {
        checkNotFrozen();
        this.startX = x;
        this.startY = y;
    }

    /**
     * Sets flow meter another end point.
     */
    public void setEndPoint(double x, double y) {
        checkNotFrozen();
        this.endX = x;
        this.endY = y;
    }

    /**
     * Gets the flow meter direction
     */
    public FlowStatisticsDirection getDirection() {
        return direction;
    }
    
    /**
     * Sets the flow meter direction
     */
    public void setDirection( FlowStatisticsDirection direction ) {
        checkNotFrozen();
        this.direction = direction;
    }

    /**
     * Sets data source for this object. Only one data source is allowed.
     * 
     * @param dataSource - the data source.
     * 
     */
    public void setDataSource( PedFlowStatisticsDataSource dataSource ) {
        // A null source is reported. Passing the current source again does nothing. Setting a
        // different source once one is set is reported as a replacement.
        if ( dataSource == null )
            formatError( UiMessages.NULL_PARAMETER, "dataSource" );

        if ( dataSource == this.dataSource ) 
            return;

        if ( this.dataSource != null )
            formatError( UiMessages.DATA_SOURCE_REPLACED, dataSource );

        this.dataSource = dataSource;
    }
    
    /**
     * Do not use. Intended for internal use.
     */
    @MireMexInternalCodegenAPI
    public void onDestroy(){
        // Without a source, traffic, intensity and countPeds return 0 and reset does nothing.
        dataSource = null;
    }
    
    /**
     * Gets the total pedestrian traffic flow.
     */
    public double traffic() {
        return dataSource != null ? dataSource.traffic() : 0;
    }

    /**
     * Gets the pedestrian flow intensity.
     */
    public double intensity() {
        return dataSource != null ? dataSource.intensity() : 0;
    }

    /**
     * Resets the statistics of the data source.
     */
    public void reset() {
        if ( dataSource != null ) {
            dataSource.reset();
        }
    }
    
    public long countPeds(){
        return dataSource != null ? dataSource.countPeds() : 0;
    }
    
     /**
     * Calculates the length and angle from the start and end points.
     */
    @Override
    void checkOwner() {
        super.checkOwner();
        // For start (0,0) and end (30,40): angle = atan2(40, 30) ≈ 0.927 rad and length = 50.
        angle = Math.atan2(endY-startY, endX-startX);
        length = Utilities.getDistance(startX, startY, endX, endY);
    }
    
    /**
     * Sets marker color.
     */
    public void setColor(Color color) {
        this.color = color;
    }
    
    /**
     * Gets marker color.
     */
    public Color getColor() {
        return this.color;
    }

    /**
     * Calculates if markup element contains (x,y) point.
     *
     * @param x coordinate to lookup
     * @param y coordinate to lookup
     * @return <code>true</code> if point (x, y) placed on this markup element, <code>false</code> - otherwise.
     */
    @Override
    public boolean contains(double x, double y) {
    	// Hit test with a squared-distance tolerance of 1e-8, that is, 1e-4 pixel from the
    	// segment.
    	if (Utilities.getDistanceFromPointToSegmentSq(startX, startY, endX, endY, x, y) < 1e-8)
    		return true;
    	return false;
    }
    
    
    @Override
    public void draw(Panel panel, Graphics2D g, AffineTransform transform, boolean isEnabled) {
    	checkFrozen();
    	if (!checkEnabled(isEnabled)) return;
        if (color == null) return;
        // Drawing happens in a frame rotated to the meter with its origin at the start point, so
        // the line runs along x from 0 to length.
        LineArrowGeometry.applyTransformAt(g, transform, startX, startY, angle);
        Rectangle clip = LineArrowGeometry.clipRectangle(g);
        if (clip != null &&
                !clip.intersects(-2, -12, length + 2, 12)) {
            return;
        }
        // line itself
        LineArrowGeometry.applyColor(g, color);
        g.setStroke(dashedStroke);
        Line2D.Double line = LineArrowGeometry.lineCache.get();
        line.setLine(0, 0, length, 0);
        g.draw( line );
        g.setStroke(solidStroke);
        // start
        g.drawLine(0, -3, 0, 3);
        // end
        g.translate(length, 0);
        g.drawLine(0, -3, 0, 3);
        g.translate(-length/2, 0);
        g.drawLine(0, -12, 0, 12);
        // arrows
        switch (direction) {
            // BOTH draws the right arrow and then falls through to draw the left one too.
            case FLOW_STATISTICS_BOTH:
                g.drawPolyline(arrowLeftShape, arrowRightOffsets, arrowLeftShape.length);
            case FLOW_STATISTICS_LEFT:
                g.drawPolyline(arrowLeftShape, arrowLeftOffsets, arrowLeftShape.length);
                break;
            case FLOW_STATISTICS_RIGHT:
                g.drawPolyline(arrowLeftShape, arrowRightOffsets, arrowLeftShape.length);
                break;
        }
    }
}
