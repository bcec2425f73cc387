package com.miremex.engine;

/**
 * A polyline in the plane: a base point (x, y) and the points given relative to it.
 */
public interface Path2D {

	double getX();

	double getY();

	int getNPoints();

	/**
	 * X of the point with the given index, relative to {@link #getX()}.
	 */
	double getPointDx(int index);

	/**
	 * Y of the point with the given index, relative to {@link #getY()}.
	 */
	double getPointDy(int index);
}
