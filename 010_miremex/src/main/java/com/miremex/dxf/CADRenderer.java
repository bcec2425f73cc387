package com.miremex.dxf;

import java.util.List;

/**
 * A CAD drawing file as the model-file converters see it.
 */
public interface CADRenderer {
	/**
	 * @return whether the file could be read as a drawing
	 */
	boolean isValid();

	/**
	 * @return the number of figures on the given layers
	 */
	long getElementNumber(List<String> layers);
}
