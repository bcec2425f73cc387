package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * A pedestrian service with an area.
 */
public interface ServiceWithArea extends OMAbstractServiceUnit {
}
