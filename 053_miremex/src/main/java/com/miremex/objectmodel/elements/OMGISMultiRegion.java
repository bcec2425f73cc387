package com.miremex.objectmodel.elements;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A GIS element made of several regions.
 */
public interface OMGISMultiRegion extends OMAbstractGraphicalElement, IEngineClassPresenter {
}
