package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Auxiliary class for some types of charts
 *
 */
public abstract class Chart1D extends Chart {

    private static final long serialVersionUID = 4316363062680510302L;
    /**
     * `dataItems`, `dataColors` and `titles` are parallel lists: same size, same index per
     * item.
     */
    protected List<DataItem> dataItems;
    protected List<Color> dataColors;

    @Override
    protected List<List<Object>> getDataTable() {
        // One row per item: its name, then its current value.
        List<List<Object>> chartDatasetValues = new ArrayList<>();
        for (int i = 0; i < dataItems.size(); i++) {
            List<Object> dataItemArray = new ArrayList<>();
            dataItemArray.add(titles.get(i));
            dataItemArray.add(dataItems.get(i).getValue());
            chartDatasetValues.add(dataItemArray);
        }

        return chartDatasetValues;
    }

    /**
     * Creates a new 1D chart.
     * The chart data field is initiated to dataItems argument, and may be
     * subsequently modified. Parameters for prototypes are the same as for
     * superclass, except for additional parameters.
     * <br/> All parameters have corresponding set/get methods:
     * <ul>
     * <li>visible - setVisible,isVisible
     * <li>picWidth, picHeight - resize
     * <li>backgroundColor, borderColor - resize,setBackgroundColor
     * <li>marginLeft,.. - setMargin
     * <li>titleColor- setTextColor(int)
     * <li>textColor - setTextColor
     * <li>axisColor - setGridColor
     * <li>updateInterval - refreshInterval
     * </ul>
     *
     * @param dataItems each element is reference to DataItem corresponding to
     * the individual chart's elements.
     * @param dataNames an array of names corresponding to of each data element
     * to be displayed in the chart (legend field)
     * @param dataColors an array of colors for each data element
     */
    public Chart1D(Presentable owner, boolean visible, double x, double y, double width, double height,
                   Color backgroundColor, Color borderColor,
                   double picOffsetX, double picOffsetY, double picWidth, double picHeight,
                   Color picBackgroundColor, Color picBorderColor, Color legendTextColor,
                   double legendSize,
                   Direction legendPos,
                   List<DataItem> dataItems, List<String> dataNames, List<Color> dataColors) {
        super(owner, visible, x, y, width, height, backgroundColor, borderColor,
                picOffsetX, picOffsetY, picWidth, picHeight, picBackgroundColor,
                picBorderColor, legendTextColor, legendSize, legendPos, dataNames);

        // With null items, colors are ignored and both lists start empty. Names still go to the
        // superclass and must then be empty to pass validation.
        if (dataItems == null) {
            this.dataItems = new ArrayList<>();
            this.dataColors = new ArrayList<>();
        } else {
            // The given lists are used directly, so later additions change the caller's lists too.
            this.dataItems = dataItems;
            this.dataColors = dataColors;
        }

        validateData();
    }

    @MireMexInternalAPI
    public Chart1D(Presentable owner, int index, int page) {
        super(owner, index, page);
        dataItems = presentable.getShapeChartDataItems(index, page);
        dataColors = presentable.getShapeChartDataColors(index, page);

        validateData();
    }

    /**
     * Adds the DataItem to the chart, along with the corresponding name and
     * color
     *
     * @param dataItem Data item to be added, value of this data item is used
     * during chart building. Must be not null
     * @param name Name for data item to be shown on chart
     * @param color Color of data item
     */
    public void addDataItem(DataItem dataItem, String name, Color color) {
        dataItems.add(dataItem);
        titles.add(name);
        dataColors.add(color);


        String value = Utilities.format(dataItem.getValue());

        addItemWithTitle(name + ": " + value + (this instanceof Chart1DSum && this.properties.legendPos != NONE
                        ||
                        this.properties.scaleTypeX == SCALE_100_PERCENT
                        ? " (100.0%)" : ""));
    }

    /**
     * Adds a DataItem to the chart with the default name and royal blue color
     *
     * @param dataItem Data item to be added, value of this data item is used
     * during chart building. Must be not null
     */
    public void addDataItem(DataItem dataItem) {
        addDataItem(dataItem, Messages.DEFAULT_DATA_ITEM_NAME, UtilitiesColor.royalBlue);
    }

    @Override
    protected int detachItem(ChartItem chartItem) {
        int removedIndex = super.detachItem(chartItem);
        // A negative index means nothing was removed. The color at the same index is dropped to
        // keep the lists parallel.
        if (removedIndex >= 0) {
            dataColors.remove(removedIndex);
        }
        return removedIndex;
    }

    /**
     * Returns color of data item by index
     *
     * @param index index of data item
     * @return colour of data item for canvas
     */
    public Color getColor(int index) {
        return dataColors.get(index);
    }

    /**
     * Make validation of parameters
     */
    private void validateData() {
        // Any null item, or a size mismatch among items, colors and names, is rejected.
        for (DataItem di : dataItems) {
            if (di == null) {
                throw EngineUtils.presentableError(presentable, Messages.NULL_DATA_ITEM);
            }
        }

        if (dataColors.size() == dataItems.size() && titles.size() == dataItems.size()) {
        } else {
            throw EngineUtils.presentableError(presentable, Messages.DATA_SIZE_MISMATCH);
        }

        // `items` refers to the same list as `dataItems`.
        items = dataItems;
        for (int i = 0; i < dataItems.size(); i++) {
            // Example legend text: "Queue: 5".
            super.addItemWithTitle(titles.get(i) + ": " + Utilities.format(dataItems.get(i).getValue()));
        }
    }

    /**
     * Draws the color marker of a data item in the legend
     *
     * @param g The graphic context to draw into.
     */
    @Override
    protected void paintChart(Graphics2D g, int serieNumber) {
        g.setColor(dataColors.get(serieNumber));
        int size = 7;
        // Draws a 12×7 marker at x 5, y 7 to 14.
        g.fillRect(5, 14 - size, 12, size);
    }
}
