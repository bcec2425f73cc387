package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * A group of pedestrian services.
 */
public interface OMServices extends OMAbstractServiceUnit {
}
