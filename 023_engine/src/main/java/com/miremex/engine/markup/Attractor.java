/*
 * Holds one point with an orientation, stored as an offset from its owning AreaNode. World x, y
 * and z are computed from the owner on each call, so they follow the owner's position and slope
 * plane. The owner is set when the area adds the attractor, and every coordinate getter needs it.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Position;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

public class Attractor
    extends AbstractMarkupSubunit<AreaNode>
{
    private static final long serialVersionUID = -4030795472455605411L;
    protected final double relativeX;
    protected final double relativeY;
    protected final double orientation;
    private static final Ellipse2D.Double MARKER_SHAPE;
    
    public Attractor(final double relativeX, final double relativeY, final double orientation) {
        this.relativeX = relativeX;
        this.relativeY = relativeY;
        this.orientation = orientation;
    }
    
    public double getRelativeX() {
        return this.relativeX;
    }
    
    public double getRelativeY() {
        return this.relativeY;
    }
    
    public double getX() {
        return this.owner.getX() + this.relativeX;
    }
    
    public double getY() {
        return this.owner.getY() + this.relativeY;
    }
    
    public double getZ() {
        // Passes the offsets rather than world coordinates, because computeZ expects offsets.
        return this.owner.computeZ(this.relativeX, this.relativeY);
    }
    
    public double getOrientation() {
        return this.orientation;
    }
    
    /**
     * Draws in the owner's local frame. It shifts to the offset, draws the circle, then a tick
     * from 3 to 7 units above the center turned by the orientation, and undoes each transform in
     * reverse order.
     */
    void drawMarker(final Graphics2D graphics2D) {
        graphics2D.translate(this.relativeX, this.relativeY);
        graphics2D.draw(Attractor.MARKER_SHAPE);
        if (this.orientation != 0.0) {
            graphics2D.rotate(this.orientation);
        }
        final int radius = 3;
        graphics2D.drawLine(0, -radius, 0, -(radius + 4));
        if (this.orientation != 0.0) {
            graphics2D.rotate(-this.orientation);
        }
        graphics2D.translate(-this.relativeX, -this.relativeY);
    }
    
    /**
     * Fills the given position, or a new one when it is null; the vertical rotation is set to NaN.
     */
    public Position getPosition(final Position position) {
        final Position target = (position != null) ? position : new Position();
        target.setLocation(this.getX(), this.getY(), this.getZ());
        target.rotation = this.orientation;
        target.verticalRotation = Double.NaN;
        return target;
    }
    
    static {
        // Circle of radius 3 centered on the origin, matching the radius used for the tick in
        // drawMarker.
        MARKER_SHAPE = new Ellipse2D.Double(-3.0, -3.0, 6.0, 6.0);
    }
}
