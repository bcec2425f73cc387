package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A statistics element, over discrete samples or a continuous (time-weighted) value.
 */
public class Statistics extends AbstractDataElement implements OMStatistics {
    private boolean discrete = true;

    public boolean isDiscrete() { return discrete; }
    public void setDiscrete(boolean discrete) { this.discrete = discrete; }
    @CodeField
    @Property("Value Code")
    private String valueCode;
    /** @return the code of the value the statistics collects, or null */
    public String getValueCode() { return valueCode; }
    public void setValueCode(String valueCode) { this.valueCode = valueCode; }
}
