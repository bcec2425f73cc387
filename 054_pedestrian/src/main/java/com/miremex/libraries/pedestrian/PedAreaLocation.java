package com.miremex.libraries.pedestrian;

/**
 * An area of a ground (its outline a closed polyline): pedestrians going to it aim at a point
 * drawn inside it and have arrived once inside.
 */
class PedAreaLocation extends GroundLocation
{
	private static final long serialVersionUID = 1L;

	private final PolyLine outline;

	PedAreaLocation(PedGround_xjal ground, PolyLine outline)
	{
		super(ground);
		this.outline = outline;
	}

	final PolyLine getOutline()
	{
		return outline;
	}

	/**
	 * A point drawn uniformly inside the area (drawn in its bounds until one falls inside).
	 */
	@Override
	public PedPoint2D getPoint(PedSettings s, PedPoint2D p)
	{
		double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
		for (PedPoint2D v : outline.getVertices())
		{
			minX = Math.min(minX, v.x);
			minY = Math.min(minY, v.y);
			maxX = Math.max(maxX, v.x);
			maxY = Math.max(maxY, v.y);
		}
		if (p == null)
		{
			p = new PedPoint2D();
		}
		for (int i = 0; i < 10000; i++)
		{
			p.set(s.uniform(minX, maxX), s.uniform(minY, maxY));
			if (GeometryHelper.containsPoint(outline, p))
			{
				return p;
			}
		}
		p.set(GeometryHelper.centroid(outline));
		return p;
	}

	/** The centroid of the area's outline */
	final PedPoint2D getCenterPoint()
	{
		return GeometryHelper.centroid(outline);
	}

	/** The area's size, in square meters */
	final double getArea()
	{
		return GeometryHelper.area(outline);
	}

	@Override
	public boolean contains(PedPoint2D p)
	{
		return GeometryHelper.containsPoint(outline, p);
	}

	@Override
	public boolean contains(PedPoint2D p, double d)
	{
		return contains(p) || distanceSq(p) <= d * d;
	}

	/** Squared distance to the outline; 0 inside */
	@Override
	public double distanceSq(PedPoint2D p)
	{
		if (contains(p))
		{
			return 0;
		}
		return PolylineDistance.distanceSq(outline, p);
	}

	@Override
	public boolean intersects(PedPoint2D p0, PedPoint2D p1)
	{
		return contains(p0) || contains(p1) || PolylineDistance.crosses(outline, p0, p1);
	}
}
