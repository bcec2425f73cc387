package com.miremex.util;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.Collection;

/**
 * Makes rasterizers of object-model elements.
 */
public class OMRasterizerFactory {

	private OMRasterizerFactory() {
	}

	/**
	 * @param elements the elements to draw
	 * @param container the container whose coordinates the image is in
	 * @param selectionOnly unused by the elements drawn so far (a GIS map)
	 */
	public static OMRasterizer createRasterizer(Collection<? extends AbstractModelElement> elements, AbstractContainerElement container, boolean selectionOnly) {
		return new OMRasterizer(elements);
	}
}
