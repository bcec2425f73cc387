package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A network on a GIS map.
 */
public interface OMGISNetwork extends OMAbstractMarkup {
}
