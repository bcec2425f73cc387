/*
 * Adds the constant overlay icon to a model element whose "Constant" property is Boolean true;
 * objects that are not model elements get nothing.
 */
package com.miremex.decorators;

import com.miremex.ImageManager;
import com.miremex.objectmodel.elements.AbstractModelElement;

import org.eclipse.jface.viewers.IDecoration;

/**
 * Decorator with the constant icon
 */
public class ConstantDecorator extends BaseDecorator {

    public void decorate(Object element, IDecoration decoration) {
        if (element instanceof AbstractModelElement) {
            Boolean constant = (Boolean) ((AbstractModelElement)element).getPropertyValue("Constant");
            // Null and false both leave the element without the overlay.
            if (constant != null && constant.equals(true)) {
                decoration.addOverlay(
                        imageManager.findImage("constant", ImageManager.ImageType.DECORATION));
            }
        }
    }
}
