// Stand-in for the editor's 3D preview renderer (com.miremex.graphics3d), which is not in the sources.
package com.miremex.graphics3d;

/**
 * A 3D object file as the editor previews it: whether it could be read, and its sizes.
 */
public interface Renderer {

	boolean isValid();

	/** The object's length, width and height along the given axis order, at the given scale. */
	double[] getSizes(int axisOrder, double scale);
}
