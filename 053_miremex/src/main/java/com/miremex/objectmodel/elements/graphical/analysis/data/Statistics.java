package com.miremex.objectmodel.elements.graphical.analysis.data;

/**
 * A statistics element, over discrete samples or a continuous (time-weighted) value.
 */
public class Statistics extends AbstractDataElement implements OMStatistics {
    private boolean discrete = true;

    public boolean isDiscrete() { return discrete; }
    public void setDiscrete(boolean discrete) { this.discrete = discrete; }
    private String valueCode;
    /** @return the code of the value the statistics collects, or null */
    public String getValueCode() { return valueCode; }
    public void setValueCode(String valueCode) { this.valueCode = valueCode; }
}
