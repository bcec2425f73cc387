package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A text file.
 */
public interface OMTextFile extends OMAbstractGraphicalElement, IEngineClassPresenter {
}
