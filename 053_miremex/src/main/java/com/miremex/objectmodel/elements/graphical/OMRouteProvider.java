package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.IEngineClassPresenter;

/**
 * A provider of routes over a GIS map.
 */
public interface OMRouteProvider extends OMAbstractGraphicalElement, IEngineClassPresenter {
}
