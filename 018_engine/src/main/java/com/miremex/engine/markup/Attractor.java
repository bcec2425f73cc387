package com.miremex.engine.markup;

import com.miremex.engine.Position;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * A class which defines attractors in moving agent area nodes.
 * Attractor creates a control point inside the Area Node figure for agents
 * which are trying to reach a certain destination
 */
public class Attractor extends AbstractMarkupSubunit<AreaNode> {

    /**
     * Offsets are relative to the parent node's origin, so an attractor follows its node when it
     * moves.
     */
    protected final double relativeX;
    protected final double relativeY;
    protected final double orientation;

    private static final long serialVersionUID = -4030795472455605411L;
	private final static Ellipse2D.Double markerShape = new Ellipse2D.Double(-3,-3, 6,6);

    public Attractor(double relX, double relY, double direction){
        relativeX = relX;
        relativeY = relY;
        orientation = direction;
    }

    public double getRelativeX() {
        return this.relativeX;
    }

    public double getRelativeY() {
        return this.relativeY;
    }

    public double getX(){
        return parent.getX() + relativeX;
    }

    public double getY(){
        return parent.getY() + relativeY;
    }

    public double getZ(){
        // The height comes from the parent's slope plane at this offset, so the attractor sits on
        // the slope.
        return parent.getSlopeZ(relativeX, relativeY);
    }

    /**
     * This get method returns the angle, a direction, in which pedestrian should face
     * before he reaches the current attractor.
     * @return angle of attractor orientation in radians
     */
    public double getOrientation()
    {
        return orientation;
    }

    void drawMarker(Graphics2D g)
    {
    	g.translate(relativeX, relativeY);
    	g.draw(markerShape);
    	// Rotation is applied only when needed and undone below, together with the translation, so
    	// the caller's transform is left as it was.
    	if(orientation != 0.0)
        {
        	g.rotate(orientation);	
        }
    	// The tick starts at the marker's radius of 3 and shows the orientation.
    	g.drawLine(0, -3, 0, -7);
    	
    	if(orientation != 0.0)
        {
        	g.rotate(-orientation);
        }
    	g.translate(-relativeX, -relativeY);
    }
    
    public Position getPosition(Position store)
    {
    	// A null store makes this allocate a new Position. Otherwise the given object is filled
    	// and returned.
    	if(store == null)
    	{
    		store = new Position();
    	}
    	store.setLocation(getX(), getY(), getZ());
    	store.rotation = orientation;
    	store.verticalRotation = Double.NaN;
    	return store;
    }
}
