/*
 * Extends Point with a horizontal and a vertical rotation held in public mutable fields.
 * Constructors and copy methods copy the coordinates through Point and then set both rotations.
 * The latitude and longitude constructor sets only rotation, so verticalRotation stays 0. Setters
 * such as setLocation and setPosition return this, which lets clone(Position) copy into an
 * existing object and return it in one step.
 */
package com.miremex.engine;

/**
 * Three-dimensional point plus rotation coordinates
 */
public class Position extends Point
{
	private static final long serialVersionUID = 4316108441410364051L;
	
	public double rotation;
	
	public double verticalRotation;
	
	public Position()
	{	
	}
	
	public Position(final double x, final double y, final double z, final double rotation, final double verticalRotation)
	{
		super(x, y, z);
		
		this.rotation = rotation;
		this.verticalRotation = verticalRotation;
	}
	
	@MireMexCustomAliasProposal(params={"latitude","longitude","rotation"})
	public Position(final double latitude, final double longitude, final double rotation)
	{
		super(latitude, longitude);
	
		this.rotation = rotation;
	}
	
	public Position(final Point p)
	{
		super(p);
		
		// A plain Point supplies coordinates only, so both rotations stay 0 unless the argument is
		// a Position.
		if(p instanceof Position)
		{
			final Position pos = (Position)p;
			rotation = pos.rotation;
			verticalRotation = pos.verticalRotation;
		}
	}
	
	public Position(final Position pos)
	{
		super(pos);
		
		rotation = pos.rotation;
		verticalRotation = pos.verticalRotation;
	}
	
	public Position(final Point pnt, final double rotation, final double verticalRotation)
	{
		// Calls this(pnt) first, so rotations copied from a Position argument are then overwritten
		// by the explicit values.
		this(pnt);
		
		this.rotation = rotation;
		this.verticalRotation = verticalRotation;
	}
	
	public void setRotation(final double rotation) { this.rotation = rotation; }
	
	public double getRotation() { return rotation; }
	
	public void setVerticalRotation(final double verticalRotation) { this.verticalRotation = verticalRotation; }
	
	public double getVerticalRotation() { return verticalRotation; }
	

	/**
	 * Copies the coordinates through Point, then both rotations, and returns this.
	 */
	public Position setLocation(final Position pos)
	{
		super.setLocation(pos);
		
		rotation = pos.rotation;
		verticalRotation = pos.verticalRotation;
		
		return this;
	}
	
	public Position setPosition(final double x, final double y, final double z, double rotation, double verticalRotation)
	{
		this.setLocation(x, y, z);
		this.rotation = rotation;
		this.verticalRotation = verticalRotation;
		
		return this;
	}
	
	/**
	 * Narrows the return type of Point.clone to Position.
	 */
	@Override public Position clone() { return (Position)super.clone(); }
	
	/**
	 * Copies this position into the given one, or returns a new copy if it is <code>null</code>
	 */
	public Position clone(final Position p)
	{
		if(p != null) return p.setLocation(this);
		else return clone();
	}
	
	@Override public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		// Prints x, y, z, rotation and verticalRotation in that order, separated by commas inside
		// parentheses.
		sb.append("(").append(x).append(", ").append(y).append(", ").append(z);
		sb.append(", ").append(rotation);
		sb.append(", ").append(verticalRotation);
		sb.append(")");
		
		return sb.toString();
	}
}
