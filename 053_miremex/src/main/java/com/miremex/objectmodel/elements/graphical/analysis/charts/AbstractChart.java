/*
 * Holds the settings every chart shares: the item expression list, the replication flag and code,
 * code strings for position and size, a fixed size, the chart area, legend, labels, colors, update
 * event settings and a logging flag. Subclasses add their own data lists on top of these. The list
 * and the part objects are created once per chart and have no setters. Callers therefore change
 * them in place through the returned objects rather than replacing them.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.event.RecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Legend;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.ChartArea;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Labels;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * Base of the charts: the expressions of its items, and replication.
 */
public abstract class AbstractChart extends AbstractGraphicalElement implements OMAbstractChart, IDataUpdatingElement {

    /**
     * Returned directly by both getItemExpressions and getChildren, so a change made through
     * either getter is seen through the other.
     */
    private final List<Object> itemExpressions = new ArrayList<>();
    /**
     * Starts false; this class only stores it together with replicationCode and does nothing with
     * either.
     */
    private boolean replicatedFlag;
    @CodeField
    @Property("Replication Code")
    private ICodeValue replicationCode;

    /**
     * @return the expressions of the chart's data items, in their order
     */
    public List<Object> getItemExpressions() {
        return itemExpressions;
    }

    /**
     * @return the chart's items (the tree shows them under the chart)
     */
    public List<Object> getChildren() {
        // Returns the same list as getItemExpressions, not a copy, so adding a child here adds an
        // item to the chart.
        return itemExpressions;
    }

    @Override
    public boolean isReplicatedFlag() {
        return replicatedFlag;
    }

    @Override
    public void setReplicatedFlag(boolean replicatedFlag) {
        this.replicatedFlag = replicatedFlag;
    }

    @Override
    public ICodeValue getReplicationCode() {
        return replicationCode;
    }

    @Override
    public void setReplicationCode(ICodeValue replicationCode) {
        this.replicationCode = replicationCode;
    }

    /**
     * The four code strings for position and size start null and are stored apart from the numeric
     * width and height fields below.
     */
    @CodeField
    @Property("X Code")
    private String xCode;
    @Override public String getXCode() { return xCode; }
    public void setXCode(String xCode) { this.xCode = xCode; }
    @CodeField
    @Property("Y Code")
    private String yCode;
    @Override public String getYCode() { return yCode; }
    public void setYCode(String yCode) { this.yCode = yCode; }
    @CodeField
    @Property("Width Code")
    private String widthCode;
    @Override public String getWidthCode() { return widthCode; }
    public void setWidthCode(String widthCode) { this.widthCode = widthCode; }
    @CodeField
    @Property("Height Code")
    private String heightCode;
    @Override public String getHeightCode() { return heightCode; }
    public void setHeightCode(String heightCode) { this.heightCode = heightCode; }

    /**
     * A new chart is 300 wide and 200 high; the setters accept any double, including zero or a
     * negative value.
     */
    private double width = 300;
    private double height = 200;
    private final ChartArea chartArea = new ChartArea();
    private final Legend legend = new Legend();
    /**
     * The legend is shown by default, while autoUpdate starts false, so a new chart is not updated
     * by its update event until the flag is set.
     */
    private boolean showLegend = true;
    private boolean autoUpdate;
    /**
     * Created with the chart and given no setter, so the update timing is edited through the
     * object getUpdateTimeProperties returns.
     */
    private final RecurringEventProperties updateTimeProperties = new RecurringEventProperties();

    @Override public double getWidth() { return width; }
    @Override public void setWidth(double width) { this.width = width; }
    @Override public double getHeight() { return height; }
    @Override public void setHeight(double height) { this.height = height; }
    @Override public ChartArea getChartArea() { return chartArea; }
    @Override public Legend getLegend() { return legend; }
    @Override public boolean isShowLegend() { return showLegend; }
    @Override public void setShowLegend(boolean showLegend) { this.showLegend = showLegend; }
    @Override public boolean isAutoUpdate() { return autoUpdate; }
    @Override public void setAutoUpdate(boolean autoUpdate) { this.autoUpdate = autoUpdate; }
    @Override public RecurringEventProperties getUpdateTimeProperties() { return updateTimeProperties; }

    /**
     * Boxed so they can be null, which they are until a color is set.
     */
    private Integer backgroundColor;
    private Integer borderColor;
    private final Labels labels = new Labels();

    public Integer getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(Integer backgroundColor) { this.backgroundColor = backgroundColor; }
    public Integer getBorderColor() { return borderColor; }
    public void setBorderColor(Integer borderColor) { this.borderColor = borderColor; }
    public Labels getLabels() { return labels; }
    /**
     * Code for a change of selection; it starts null.
     */
    @CodeField
    @Property("On Selection Change Code")
    private String onSelectionChangeCode;
    @Override public String getOnSelectionChangeCode() { return onSelectionChangeCode; }
    public void setOnSelectionChangeCode(String onSelectionChangeCode) { this.onSelectionChangeCode = onSelectionChangeCode; }
    /**
     * Starts false; isLogging answers IDataUpdatingElement's question of whether the chart's data
     * is written to the model's log.
     */
    private boolean logging;
    @Override public boolean isLogging() { return logging; }
    public void setLogging(boolean logging) { this.logging = logging; }
}
