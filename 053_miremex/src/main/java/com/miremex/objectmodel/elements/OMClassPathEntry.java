package com.miremex.objectmodel.elements;

/**
 * An entry of the model's class path.
 */
public interface OMClassPathEntry extends OMAbstractModelElement {
}
