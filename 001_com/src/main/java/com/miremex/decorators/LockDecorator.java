/*
 * Adds the lock overlay icon to a model element whose "Lock Shape" property is Boolean true; null,
 * false or non-model objects get none.
 */
package com.miremex.decorators;

import com.miremex.ImageManager;
import com.miremex.objectmodel.elements.AbstractModelElement;

import org.eclipse.jface.viewers.IDecoration;

/**
 * Decorator with the lock icon
 */
public class LockDecorator extends BaseDecorator {

    public void decorate(Object element, IDecoration decoration) {
        if (element instanceof AbstractModelElement) {
            Boolean lock = (Boolean) ((AbstractModelElement)element).getPropertyValue("Lock Shape");
            // Null and false both leave the element undecorated.
            if (lock != null && lock.equals(true)) {
                decoration.addOverlay(
                        imageManager.findImage("lock", ImageManager.ImageType.DECORATION));
            }
        }
    }
}
