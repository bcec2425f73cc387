package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import java.util.List;

/**
 * A pedestrian service with a line.
 */
public interface OMServiceWithLine extends OMAbstractServiceUnit {
    ServiceWithLineTypeEnum getServiceType();

    /** @return the services the line leads to */
    List<? extends OMAbstractServiceUnit> getServices();

}
