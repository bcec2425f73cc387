package com.miremex.objectmodel.elements.graphical.analysis.data;

/**
 * A statistics element, over discrete samples or a continuous (time-weighted) value.
 */
public class Statistics extends AbstractDataElement {
    private boolean discrete = true;

    public boolean isDiscrete() { return discrete; }
    public void setDiscrete(boolean discrete) { this.discrete = discrete; }
}
