package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A view area of a diagram.
 */
public interface OMViewArea extends OMAbstractGraphicalElement, IEngineClassPresenter {
}
