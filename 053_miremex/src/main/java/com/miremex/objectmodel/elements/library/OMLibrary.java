package com.miremex.objectmodel.elements.library;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IModule;

/**
 * A library of a model.
 */
public interface OMLibrary extends OMAbstractModelElement, IModule {
}
