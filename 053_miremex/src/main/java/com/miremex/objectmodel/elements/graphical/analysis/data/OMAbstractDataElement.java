package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A data set or statistics element.
 */
public interface OMAbstractDataElement extends OMAbstractGraphicalElement, IEngineClassPresenter {
}
