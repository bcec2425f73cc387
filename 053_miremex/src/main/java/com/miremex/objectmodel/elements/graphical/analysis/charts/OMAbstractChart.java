/*
 * Declares the settings every chart element shares: the replication flag and code, position and
 * size as code strings, numeric width and height, the plot area and legend parts, legend
 * visibility, automatic updating with its recurring timing, and the code run on selection change.
 * It joins the graphical element, replicatable and engine class presenter contracts, so an
 * implementing class must satisfy all three.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMLegend;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMChartArea;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.codegen.IEngineClassPresenter;

/**
 * A chart.
 */
public interface OMAbstractChart extends OMAbstractGraphicalElement, IReplicatable, IEngineClassPresenter {

    boolean isReplicatedFlag();

    void setReplicatedFlag(boolean replicatedFlag);

    ICodeValue getReplicationCode();

    void setReplicationCode(ICodeValue replicationCode);

    /**
     * Position and size as code strings, kept alongside the numeric width and height below.
     */
    String getXCode();
    String getYCode();
    String getWidthCode();
    String getHeightCode();

    double getWidth();

    void setWidth(double width);

    double getHeight();

    void setHeight(double height);

    OMChartArea getChartArea();

    OMLegend getLegend();

    boolean isShowLegend();

    void setShowLegend(boolean showLegend);

    /**
     * @return whether the chart updates itself by its update time properties
     */
    boolean isAutoUpdate();

    void setAutoUpdate(boolean autoUpdate);

    /**
     * Recurring event settings that pair with the auto update flag above.
     */
    OMRecurringEventProperties getUpdateTimeProperties();

    /** @return the code run when the user selects another item of the chart */
    String getOnSelectionChangeCode();
}
