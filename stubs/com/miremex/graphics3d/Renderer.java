// Stand-in for the editor's 3D preview renderer (com.miremex.graphics3d), which is not in the sources.
package com.miremex.graphics3d;

import com.miremex.objectmodel.elements.geometry.OMRectangle;

import org.eclipse.swt.graphics.Image;

/**
 * A 3D object file as the editor previews it: whether it could be read, and its sizes.
 */
public interface Renderer {

	boolean isValid();

	/** The object's length, width and height along the given axis order, at the given scale. */
	double[] getSizes(int axisOrder, double scale);

	/** The object drawn along the given axis order at the given scale, in the given pose; null while not drawn yet. */
	Image getImage(int axisOrder, double scale, String background, String pose);

	/** Where the drawn object lies in its image, at the given scale. */
	OMRectangle getScaledBounds(int axisOrder, double scale);
}
