package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * A pedestrian service with a line.
 */
public interface OMServiceWithLine extends OMAbstractServiceUnit {
    ServiceWithLineTypeEnum getServiceType();

}
