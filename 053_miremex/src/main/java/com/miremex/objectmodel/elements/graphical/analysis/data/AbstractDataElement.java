/*
 * Gives the data elements their shared update settings: an auto update flag, a logging flag and
 * recurring update timing. Both flags start false. The timing object is created once for each
 * element and returned as is, so callers change it in place.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;
import com.miremex.objectmodel.elements.graphical.event.RecurringEventProperties;

/**
 * A data set, statistics or histogram data element.
 */
public abstract class AbstractDataElement extends AbstractGraphicalElement implements IOutput, OMAbstractDataElement, IDataUpdatingElement {
    private boolean autoUpdate;
    private boolean logging;
    /**
     * Final, so callers set it up through the returned reference and cannot replace it.
     */
    private final RecurringEventProperties updateTimeProperties = new RecurringEventProperties();
    @Override public boolean isAutoUpdate() { return autoUpdate; }
    public void setAutoUpdate(boolean autoUpdate) { this.autoUpdate = autoUpdate; }
    @Override public boolean isLogging() { return logging; }
    public void setLogging(boolean logging) { this.logging = logging; }
    @Override public RecurringEventProperties getUpdateTimeProperties() { return updateTimeProperties; }
}
