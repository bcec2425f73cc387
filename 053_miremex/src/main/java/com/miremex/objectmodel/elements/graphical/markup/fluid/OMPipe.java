package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.elements.graphical.IPolylineModel;

/**
 * A pipe of a fluid network: a polyline the fluid flows along.
 */
public interface OMPipe extends OMAbstractFluidMarkup, IPolylineModel {
}
