/*
 * Adds the array overlay icon to a model element whose "Array" property is Boolean true; other
 * objects and elements with a false or missing value get no overlay.
 */
package com.miremex.decorators;

import com.miremex.ImageManager;
import com.miremex.objectmodel.elements.AbstractModelElement;

import org.eclipse.jface.viewers.IDecoration;

/**
 * Decorator with the array icon
 */
public class ArrayDecorator extends BaseDecorator {

    public void decorate(Object element, IDecoration decoration) {
        if (element instanceof AbstractModelElement) {
            Boolean array = (Boolean) ((AbstractModelElement)element).getPropertyValue("Array");
            // A null value is treated like false.
            if (array != null && array.equals(true)) {
                decoration.addOverlay(
                        imageManager.findImage("array", ImageManager.ImageType.DECORATION));
            }
        }
    }
}
