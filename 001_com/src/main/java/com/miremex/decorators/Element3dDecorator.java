/*
 * Adds the 3d overlay icon to animation layer elements whose draw mode is set to show in 3D; any
 * other object stays undecorated.
 */
package com.miremex.decorators;

import com.miremex.ImageManager;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import org.eclipse.jface.viewers.IDecoration;

public class Element3dDecorator extends BaseDecorator {

	/**
	 * @see com.miremex.decorators.BaseDecorator#decorate(java.lang.Object, org.eclipse.jface.viewers.IDecoration)
	 */
	@Override
	public void decorate(Object element, IDecoration decoration) {
		// The instanceof test runs first, so the cast and the draw-mode lookup happen only for
		// animation layer elements.
		if (element instanceof AbstractAnimationLayerElement && ModelUtilities.getDrawMode((AbstractAnimationLayerElement)element).isShowIn3D()) {
			decoration.addOverlay(imageManager.findImage("3d", ImageManager.ImageType.DECORATION));
		}
	}
}
