package com.miremex.engine;

/**
 * A polyline in space: a {@link Path2D} whose points also have Z relative to the origin.
 */
public interface Path3D extends Path2D {

	/** Z of the origin. */
	double getZ();

	/** Z added to the origin, as for shapes placed above their group. */
	double getZOffset();

	/** Z of the point relative to the origin. */
	double getPointDz(int index);
}
