package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A connection to an external database.
 */
public interface OMDatabase extends OMAbstractGraphicalElement, IEngineClassPresenter {
}
