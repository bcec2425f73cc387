package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A polygonal node.
 */
public interface OMPolygonNode extends OMAbstractAreaMarkup {
}
