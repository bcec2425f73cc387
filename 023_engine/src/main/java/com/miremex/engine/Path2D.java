package com.miremex.engine;

/**
 * A polyline in the plane: an origin and points given relative to it.
 */
public interface Path2D {

	/** X of the origin. */
	double getX();

	/** Y of the origin. */
	double getY();

	int getNPoints();

	/** X of the point relative to the origin. */
	double getPointDx(int index);

	/** Y of the point relative to the origin. */
	double getPointDy(int index);
}
