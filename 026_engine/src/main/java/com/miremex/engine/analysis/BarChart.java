/*
 * Draws a bar chart with one bar per data item along a value axis whose direction, scale type and
 * bounds are set in the constructor. initScaleGrid checks that the scale includes zero and builds
 * the optional AxisGrid that draws axis and grid lines. refresh recomputes the minimum, maximum
 * and total, passes an automatic range to the grid and rewrites the legend titles with values and
 * percentages. paintBars then places each bar relative to a zero line derived from the scale type
 * and direction. A scratch rectangle is reused for every bar and recreated after deserialization.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineMessages;
import com.miremex.engine.internal.PresentationUtils;
import com.miremex.engine.internal.presentation.PresentationTransforms;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class BarChart extends Chart1D {
    private static final long serialVersionUID = -4169997974951063449L;

    /**
     * minValue and maxValue are extremes computed in refresh; both start at zero, so they always
     * bracket zero.
     */
    private double minValue;
    private double maxValue;

    /**
     * Sum of all item values. It is the divisor for legend percentages and the axis length for the
     * 100% scale.
     */
    private double total;

    /**
     * Transient scratch rectangle reused for every bar, so painting allocates nothing per bar.
     * readObject restores it.
     */
    private transient Rectangle2D.Double barRect = new Rectangle2D.Double();

    /**
     * Stays null when the grid position is GRID_NONE; every use checks for null.
     */
    private AxisGrid gridHelper;

    public BarChart(Presentable owner,
                    boolean visible,
                    double anchorX,
                    double anchorY,
                    double width,
                    double height,
                    Color backgroundColor,
                    Color borderColor,
                    double titleOffset,
                    double titleHeight,
                    double itemHeight,
                    double outerMargin,
                    Color titleBackgroundColor,
                    Color selectedTextColor,
                    Color itemSelectionTint,
                    double horizontalMargin,
                    Direction labelPlacement,
                    final Direction barLayoutOrientation,
                    ScaleType valueScalingType,
                    double minBound,
                    double maxBound,
                    double barWidthRatio,
                    GridPosition axisPlacement,
                    Color axisLineColor,
                    Color gridLineColor,
                    final List<DataItem> dataItemList,
                    final List<String> seriesTitleList,
                    final List<Color> barColorList) {

        super(
                owner,
                visible,
                anchorX,
                anchorY,
                width,
                height,
                backgroundColor,
                borderColor,
                titleOffset,
                titleHeight,
                itemHeight,
                outerMargin,
                titleBackgroundColor,
                selectedTextColor,
                itemSelectionTint,
                horizontalMargin,
                labelPlacement,
                dataItemList,
                seriesTitleList,
                barColorList
        );

        settings.barDirection = barLayoutOrientation;
        settings.scaleType = valueScalingType;
        settings.scaleMin = minBound;
        settings.scaleMax = maxBound;
        settings.barWidthRatio = barWidthRatio;
        settings.gridPosition = axisPlacement;
        settings.axisLineColor = axisLineColor;
        settings.gridLineColor = gridLineColor;

        // Validates the bounds, which must include zero or the constructor throws, and builds the
        // grid.
        initScaleGrid();
    }

    @Override
    public void addDataItem(DataItem dataItem, String name, Color color) {
        super.addDataItem(dataItem, name, color);
        // Adding an item recomputes totals and titles unless the model is running.
        refreshUnlessRunning();
    }

    public void setFixedScale(double minValue, double maxValue) {
        // Settings are overwritten before initScaleGrid validates them, so a range that excludes
        // zero throws with the new bounds already stored.
        settings.scaleType = Chart.SCALE_FIXED;
        settings.scaleMin = minValue;
        settings.scaleMax = maxValue;

        markChanged(PresentationTransforms.SCALE_CHANGED);
        initScaleGrid();
        invalidateCache();
    }


    @Override
    public void refresh() {
        // Starting at zero keeps zero inside the range; for example, values 3 and 7 give min 0 and
        // max 7.
        minValue = 0;
        maxValue = 0;
        total = 0;

        int n = items.size();
        for (int i = 0; i < n; i++) {
            DataItem item = items.get(i);
            double v = item.getValue();
            total += v;

            if (v < minValue) minValue = v;
            if (v > maxValue) maxValue = v;
        }

        // Only the automatic scale takes its range from the data. The fixed and 100% ranges are
        // set in initScaleGrid.
        if (gridHelper != null && settings.scaleType == Chart.SCALE_AUTO) {
            gridHelper.setRange(minValue, maxValue);
        }

        if (settings.legendDirection != Chart.NONE) {
            for (int i = 0; i < n; i++) {
                DataItem item = items.get(i);
                double v = item.getValue();
                // Legend titles are rebuilt from the stored series titles, for example "A: 25". On
                // the 100% scale the share of the total is appended, so 25 of 200 adds 12.5%.
                setItemTitle(i, (String)titles.get(i) + ": " + Utilities.format(v));

                if (settings.scaleType == Chart.SCALE_100_PERCENT) {
                    setItemTitle(i, getItemTitle(i) + " (" + valueFormat.format(100.0 * v / total) + "%)");
                }
            }
        }

        super.refresh();
    }

    private void initScaleGrid() {
        // the value scale must include zero
        if (!(settings.scaleMin <= 0 && 0 <= settings.scaleMax)) {
            throw PresentationUtils.createError(ownerPresentable, EngineMessages.SCALE_MUST_INCLUDE_ZERO);
        }

        // The grid is built only when a grid position is set. Its range depends on the scale type:
        // none for auto, 0 to 100 with a percent format for 100%, or the configured bounds for
        // fixed.
        if (settings.gridPosition != GRID_NONE) {
            gridHelper = new AxisGrid(
                    settings.barDirection,
                    settings.scaleType != SCALE_AUTO,
                    settings.scaleType == SCALE_FIXED,
                    settings.gridPosition,
                    PresentationTransforms.defaultFont(),
                    settings.axisLineColor,
                    settings.gridLineColor,
                    true
            );

            gridHelper.setSize(settings.plotWidth, settings.plotHeight);

            switch (settings.scaleType) {
                case SCALE_AUTO:
                    break;

                case SCALE_100_PERCENT:
                    gridHelper.setFormat("#'%'");
                    gridHelper.setRange(0, 100);
                    break;

                case SCALE_FIXED:
                    gridHelper.setRange(settings.scaleMin, settings.scaleMax);
                    break;
                default:
                    throw PresentationUtils.createError(ownerPresentable, EngineMessages.UNSUPPORTED_SCALE_TYPE,
                            settings.scaleType);
            }
        }

        if (settings.legendDirection != Chart.NONE) {
            if (settings.scaleType == Chart.SCALE_100_PERCENT) {
                for (int i = 0; i < items.size(); i++) {
                    // Appends a 100% suffix to the current titles. refresh later replaces titles
                    // entirely with value-based text.
                    setItemTitle(i, getItemTitle(i) + " (100.0%)");
                }
            }
        }
    }

    @Override
    protected void paintBars(Graphics2D g, int width, int heightForBars) {
        super.paintBars(g, width, heightForBars);

        if (gridHelper != null) {
            gridHelper.setSize(width, heightForBars);
        }

        if (items.size() > 0) {
            g.setClip(0, 0, width, heightForBars);

            double position = 0;

            // Each item gets an equal slot across the bars: height for west/east bars, width for
            // north/south. For example, width 300 with 4 north bars gives 75 per slot; a ratio of
            // 0.8 makes the bar 60 wide, with 7.5 of padding on each side.
            double barWidth = (double)(settings.barDirection != Chart.NORTH && settings.barDirection != Chart.SOUTH ? heightForBars : width) / items.size();
            double realBarWidth = barWidth * settings.barWidthRatio;
            double shift = (barWidth - realBarWidth)/2;

            double position0 = 0;

            double realMin = 0, realMax = 0;

            // On the 100% scale the axis runs from 0 to total, so bar length is proportional to
            // each value's share of the total.
            switch (settings.scaleType) {
                case SCALE_AUTO:
                    realMin = gridHelper == null ? minValue : gridHelper.getMin();
                    realMax = gridHelper == null ? maxValue : gridHelper.getMax();
                    break;

                case SCALE_FIXED:
                    realMin = settings.scaleMin;
                    realMax = settings.scaleMax;
                    break;

                case SCALE_100_PERCENT:
                    realMin = 0;
                    realMax = total;
                    break;

            }
            double realLength = realMax - realMin;

            // position of the zero line in pixels
            switch (settings.barDirection) {
                case WEST:
                    position0 = realMax / realLength * width;
                    break;

                case NORTH:
                    position0 = realMax / realLength * heightForBars;
                    break;

                case EAST:
                    position0 = -realMin / realLength * width;
                    break;

                case SOUTH:
                    position0 = -realMin / realLength * heightForBars;
                    break;

                default:
                throw PresentationUtils.createError(ownerPresentable, EngineMessages.UNSUPPORTED_DIRECTION, settings.barDirection);
            }

            for (int i = 0; i < items.size(); i++) {
                DataItem item = items.get(i);
                double v = item.getValue();
                // Value converted to pixels along the value axis; for example, v = 20 with
                // realLength 40 and height 200 gives 100.
                double vPixels = v*(settings.barDirection != Chart.NORTH && settings.barDirection != Chart.SOUTH ? width : heightForBars)/realLength;

                switch (settings.barDirection) {
                    case WEST:
                        // For WEST and NORTH, positive bars extend back from the zero line toward
                        // 0 and negative bars extend forward. For EAST and SOUTH it is the
                        // reverse. The length is always |vPixels|.
                        barRect.setRect(position0 - (vPixels >= 0 ? vPixels : 0), position + shift, Math.abs(vPixels), realBarWidth);
                        break;

                    case EAST:
                        barRect.setRect(position0 - (vPixels < 0 ? -vPixels : 0), position + shift, Math.abs(vPixels), realBarWidth);
                        break;

                    case NORTH:
                        barRect.setRect(position + shift, position0 - (vPixels >= 0 ? vPixels : 0), realBarWidth, Math.abs(vPixels));
                        break;

                    case SOUTH:
                        barRect.setRect(position + shift, position0 - (vPixels < 0 ? -vPixels : 0), realBarWidth, Math.abs(vPixels));
                        break;
                    default:
                        throw PresentationUtils.createError(ownerPresentable, EngineMessages.UNSUPPORTED_DIRECTION, settings.barDirection);
                }


                // When a selection exists, unselected bars are drawn in the grid colour with a
                // thin outline, and selected bars keep their own colour.
                if (!isItemSelected(i) && hasSelection()) {// dim items that are not selected
                    g.setColor(defaultGridColor);
                    g.fill(barRect);

                    g.setColor(lightBackground);
                    g.setStroke(PresentationTransforms.thinStroke());
                    g.draw(barRect);
                } else {
                    g.setColor(plotCanvas.get(i));
                    g.fill(barRect);
                }

                position += barWidth;
            }

            // The clip is removed before the grid is painted, so axis labels can fall outside the
            // bar area.
            g.setClip(null);
        }

        if(gridHelper != null) {
            gridHelper.paint(g);
        }
    }

    private void readObject(java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The transient rectangle is not serialized and must be recreated, or paintBars would
        // dereference null after loading.
        barRect = new Rectangle2D.Double();
    }

    @Override
    protected String getTypeName() {
        return "ChartBar";
    }

    @Override
    public void postSVGShapeSpecificAttributes(List<String> entries,
                                               List<String> values,
                                               boolean forceAllAttributes) {
        super.postSVGShapeSpecificAttributes(entries, values, forceAllAttributes);
        // Chart-specific dynamic attributes are appended after those written by the superclass.
        appendDynamicAttributes(entries, values);
    }
}
