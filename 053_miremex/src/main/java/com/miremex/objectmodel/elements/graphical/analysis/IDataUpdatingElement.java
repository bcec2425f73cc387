package com.miremex.objectmodel.elements.graphical.analysis;

import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A data element updated automatically at run time.
 */
public interface IDataUpdatingElement extends OMAbstractGraphicalElement {

    OMRecurringEventProperties getUpdateTimeProperties();

    /** @return whether the element is updated automatically, by its update event */
    boolean isAutoUpdate();

    /** @return whether the element's data is written to the model's log */
    boolean isLogging();
}
