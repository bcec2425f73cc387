package com.miremex.engine;

/**
 * A polyline in space: a {@link Path2D} whose points also have z, relative to the base z plus
 * its z offset.
 */
public interface Path3D extends Path2D {

	double getZ();

	/**
	 * Offset added to {@link #getZ()} (e.g. the height of the level the path stands on).
	 */
	double getZOffset();

	/**
	 * Z of the point with the given index, relative to the base z.
	 */
	double getPointDz(int index);
}
