package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.codegen.IEngineClassPresenter;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A service point of a pedestrian service.
 */
public interface OMServicePoint extends OMAbstractModelElement, IEngineClassPresenter {
}
