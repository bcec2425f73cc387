package com.miremex.objectmodel.elements.graphical.markup;

/**
 * An attractor inside an area.
 */
public interface OMAttractor extends OMAbstractMarkup {
}
