package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * <p/>
 * Bar chart.
 *
 */
public class BarChart extends Chart1D {

    private static final long serialVersionUID = -4169997974951063449L;
    /**
     * Starting at 0 keeps 0 inside the min..max range that `refresh` computes, even when every
     * value has the same sign.
     */
    private double minValue; //Note: all defaults expected to be 0 - no need implement explicitly.
    private double maxValue;
    private double sumValue;
    //drawing temp variable
    private transient Rectangle2D.Double barRect = new Rectangle2D.Double();
    private GridAxis gridAxis; //value axis grid, null when no grid is shown

    /**
     * Creates a new bar chart. Bar charts are created only in runtime. <br/>
     *
     * All parameters have corresponding set/get methods:
     * <ul>
     * <li>presentable - convenience reference to the presentable owner
     * <li>visible - setVisible,isVisible
     * <li>picWidth, picHeight - resize
     * <li>backgroundColor, borderColor - resize,setBackgroundColor
     * <li>marginLeft,.. - setMargin
     * <li>titleColor- setTextColor(int)
     * <li>textColor - setTextColor
     * <li>axisColor, gridLineColor, gridTextColor - setGridColor
     * <li>updateInterval - refreshInterval
     * </ul>
     * <p/>
     * For other methods, see the superclass parameter lists.
     * <p/>
     *
     * @param barDirection The direction into which the bars grow. Should be set
     * to SOUTH, NORTH, EAST or WEST
     * @param scaleTypeX The type of scaling to be applied. One of AUTO, FIXED
     * or 100PERCENT
     * @param minimumX For scaleTypeX==FIXED, sets the minimum value to be shown
     * on the horizontal axis. For other scaleTypeX values, has no effect.
     * @param maximumX For scaleTypeX==FIXED, sets the maximum value to be shown
     * on the horizontal axis. For other scaleTypeX values, has no effect.
     * @param relativeBarWidth The bar width, measured relative to the available
     * space, that is, to the distance between subsequent bars. Should be a
     * double between 0 and 1.
     * @param gridPositionX The x-axis gridlines position. One of NONE, BEHIND,
     * FRONT.
     * @param gridLineColor x-axis gridline color
     * @param gridTextColor x-axis grid text color
     */
    @Deprecated
    public BarChart(Presentable presentable, boolean visible,
                    int x, int y, int width, int height,
                    Color backgroundColor, Color borderColor,
                    int picOffsetX, int picOffsetY, int picWidth, int picHeight,
                    Color picBackgroundColor, Color picBorderColor,
                    Color legendTextColor, int legendSize,
                    Direction legendPos,
                    Direction barDirection,
                    ScaleType scaleTypeX, double minimumX, double maximumX,
                    double relativeBarWidth,
                    GridPosition gridPositionX, Color gridLineColor, Color gridTextColor,
                    List<DataItem> dataItems, List<String> dataNames, List<Color> dataColors) {
        // Widens the int geometry and interval to double and delegates.
        this(presentable, visible, (double) x, (double) y, (double) width, (double) height,
                backgroundColor, borderColor,
                (double) picOffsetX, (double) picOffsetY, (double) picWidth, (double) picHeight,
                picBackgroundColor, picBorderColor, legendTextColor,
                (double) legendSize, legendPos,
                barDirection,
                scaleTypeX, minimumX, maximumX,
                relativeBarWidth,
                gridPositionX, gridLineColor, gridTextColor,
                dataItems, dataNames, dataColors);
    }

    public BarChart(Presentable presentable, boolean visible,
                    double x, double y, double width, double height,
                    Color backgroundColor, Color borderColor,
                    double picOffsetX, double picOffsetY, double picWidth, double picHeight,
                    Color picBackgroundColor, Color picBorderColor,
                    Color legendTextColor, double legendSize,
                    Direction legendPos,
                    Direction barDirection,
                    ScaleType scaleTypeX, double minimumX, double maximumX,
                    double relativeBarWidth,
                    GridPosition gridPositionX, Color gridLineColor, Color gridTextColor,
                    List<DataItem> dataItems, List<String> dataNames, List<Color> dataColors) {
        super(presentable, visible, x, y, width, height, backgroundColor, borderColor,
                picOffsetX, picOffsetY, picWidth, picHeight,
                picBackgroundColor, picBorderColor,
                legendTextColor, legendSize,
                legendPos, dataItems, dataNames, dataColors);
        properties.barDirection = barDirection;
        properties.scaleTypeX = scaleTypeX;
        properties.minimumX = minimumX;
        properties.maximumX = maximumX;
        properties.relativeBarWidth = relativeBarWidth;
        properties.gridPositionX = gridPositionX;

        properties.gridLineColor = gridLineColor;
        properties.gridTextColor = gridTextColor;

        // Must run after `params` is filled, since it validates them and builds the grid axis from
        // them.
        validateData();
    }


    @MireMexInternalAPI
    public BarChart(Presentable presentable, int shapeIndex, int chartIndex) {
        super(presentable, shapeIndex, chartIndex);

        validateData();
    }

    /**
     * Adds the data item to the chart (together with its name and color)
     *
     * @param dataItem Data item to be added, value of this data item is used
     * during chart building. Must be not null
     * @param name Name for data item to be shown on chart
     * @param color Color of data item
     */
    @Override
    public void addDataItem(DataItem dataItem, String name, Color color) {
        super.addDataItem(dataItem, name, color);

        refreshIfNotRunning();
    }

    /**
     * Sets up an explicit numerical scale for the chart. This is equivalent to
     * choosing scaleType=FIXED in the chart properties.
     *
     * @param minimum The minimum value the scale shall show.
     * @param maximum The maximum value the scale shall show.
     */
    public void setFixedScale(double minimum, double maximum) {
        this.properties.scaleTypeX = SCALE_FIXED;
        this.properties.minimumX = minimum;
        this.properties.maximumX = maximum;

        validateData();
        // Runs after `validateData` so it sees the rebuilt grid axis.
        refreshIfNotRunning();
    }

    @Override
    public void refresh() {
        // Example: values 3, -2, 5 give min -2, max 5, sum 6. If all values are positive, min
        // stays 0.
        minValue = 0;
        maxValue = 0;
        sumValue = 0;
        for (int i = 0; i < dataItems.size(); ++i) {
            double x = dataItems.get(i).getValue();
            sumValue += x;

            if (x < minValue) {
                minValue = x;
            }
            if (x > maxValue) {
                maxValue = x;
            }
        }
        // Only the auto scale follows the data; the fixed and 100% ranges are set in
        // `validateData`.
        if (gridAxis != null && properties.scaleTypeX == SCALE_AUTO) {
            gridAxis.setRange(minValue, maxValue);
        }

        if (properties.legendPos != NONE) {
            for (int i = 0; i < dataItems.size(); i++) {
                double value = dataItems.get(i).getValue();
                setItemTitle(i, titles.get(i) + ": " + Utilities.format(value));
                if (properties.scaleTypeX == SCALE_100_PERCENT) {
                    // Each item's share of the sum. A zero sum makes this a division by zero.
                    setItemTitle(i, getItemTitle(i) + " (" + decimalFormat.format(100.0 * value / sumValue) + "%)");
                }
            }
        }
        super.refresh();
    }

    /**
     * Validate consistency of chart parameters
     */
    private void validateData() {
        // The value range must contain 0 because bars grow from a zero baseline. For example, min
        // 5 and max 10 is rejected.
        if (properties.minimumX <= 0 && 0 <= properties.maximumX) {
        } else {
            throw EngineUtils.presentableError(presentable, Messages.SCALE_RANGE_EXCLUDES_ZERO);
        }

        if (properties.gridPositionX != GridPosition.GRID_NONE) {
            // Created only when a grid is shown; it stays null otherwise.
            gridAxis = new GridAxis(properties.barDirection, properties.scaleTypeX != SCALE_AUTO,
                    properties.scaleTypeX == SCALE_FIXED, properties.gridPositionX,
                    LineArrowGeometry.getLabelFont(), properties.gridLineColor, properties.gridTextColor, true);
            gridAxis.setSize(properties.picWidth, properties.picHeight);
            switch (properties.scaleTypeX) {
                case SCALE_AUTO:
                    break;
                case SCALE_FIXED:
                    gridAxis.setRange(properties.minimumX, properties.maximumX);
                    break;
                case SCALE_100_PERCENT:
                    gridAxis.setFormat("#'%'");
                    // The 100% axis always spans 0..100 and labels each tick with a percent sign.
                    gridAxis.setRange(0, 100.0);
                    break;
                default:
                    throw EngineUtils.presentableError(presentable, Messages.UNSUPPORTED_SCALE_TYPE, properties.scaleTypeX);
            }
        }

        // Appends a percent suffix to each legend text; `refresh` rebuilds the texts with actual
        // shares.
        if (properties.legendPos != NONE && properties.scaleTypeX == SCALE_100_PERCENT) {
            for (int i = 0; i < dataItems.size(); i++) {
                setItemTitle(i, getItemTitle(i) + " (100.0%)");
            }
        }
    }

    /**
     * Actual drawing method. Draws all chart into the external graphic context.
     *
     * @param g The graphic context to draw into. Fix dimensions happen outside
     * this method.
     */
    @Override
    protected void paintBackground(Graphics2D g, int chartWidth, int chartHeight) {
        super.paintBackground(g, chartWidth, chartHeight);
        if (gridAxis != null) {
            gridAxis.setSize(chartWidth, chartHeight);
        }

        // With no items, only the grid is drawn.
        if (dataItems.size() > 0) {
            g.setClip(0, 0, chartWidth, chartHeight);

            // смещение текущего "слота"
            double barOffset = 0;
            double x;
            // размер "слота" одной полосы
            double barInterval = properties.barDirection == NORTH || properties.barDirection == SOUTH
                    ? 1.0 * chartWidth / dataItems.size()
                    : 1.0 * chartHeight / dataItems.size();
            // размер полосы
            double barWidth = barInterval * properties.relativeBarWidth;
            // смещение полосы относительно слота
            double barShift = (barInterval - barWidth) / 2.0;

            double barLength;
            double valuesScalePlus = 0;
            double valuesScaleMinus = 0;
            switch (properties.scaleTypeX) {
                case SCALE_AUTO:
                    valuesScaleMinus = gridAxis == null ? minValue : gridAxis.getMinimum();
                    valuesScalePlus = gridAxis == null ? maxValue : gridAxis.getMaximum();
                    break;
                case SCALE_FIXED:
                    valuesScaleMinus = properties.minimumX;
                    valuesScalePlus = properties.maximumX;
                    break;
                case SCALE_100_PERCENT:
                    valuesScaleMinus = 0;
                    valuesScalePlus = sumValue;
                    break;
                default:
                    break;
            }
            // `valuesShift` is the pixel position of the zero baseline. EAST example: min -10, max
            // 30, width 400 gives scale 40 and a baseline at 100. WEST with the same values puts
            // it at 300. NORTH measures from the top.
            final double valuesScale = valuesScalePlus - valuesScaleMinus;
            final double valuesShift;
            switch (properties.barDirection) {
                case EAST:
                    valuesShift = 1.0 * chartWidth * (-valuesScaleMinus / (valuesScale));
                    break;
                case WEST:
                    valuesShift = 1.0 * chartWidth * valuesScalePlus / valuesScale;
                    break;
                case NORTH:
                    valuesShift = 1.0 * chartHeight * valuesScalePlus / valuesScale;
                    break;
                case SOUTH:
                    valuesShift = 1.0 * chartHeight * (-valuesScaleMinus / valuesScale);
                    break;
                default:
                    throw EngineUtils.presentableError(presentable, Messages.UNSUPPORTED_BAR_DIRECTION, properties.barDirection);
            }
            for (int i = 0; i < dataItems.size(); i++) {
                x = dataItems.get(i).getValue();
                // Pixel length of the bar. With the 100% scale the span is the sum, so value 3 of
                // sum 6 on width 400 gives 200.
                final double correctX = properties.barDirection == NORTH || properties.barDirection == SOUTH
                        ? 1.0 * chartHeight * x / valuesScale
                        : 1.0 * chartWidth * x / valuesScale;
                barLength = correctX;

                switch (properties.barDirection) {
                    case EAST:
                        // Negative values extend to the other side of the baseline. The extent is
                        // always the absolute length.
                        barRect.setRect(valuesShift - (barLength < 0 ? -barLength : 0),
                                (barOffset + barShift), Math.abs(barLength), barWidth);
                        break;
                    case WEST:
                        barRect.setRect(valuesShift - (barLength >= 0 ? barLength : 0),
                                (barOffset + barShift), Math.abs(barLength), barWidth);
                        break;
                    case NORTH:
                        barRect.setRect(barOffset + barShift, valuesShift - (barLength >= 0 ? barLength : 0),
                                barWidth, Math.abs(barLength));
                        break;
                    case SOUTH:
                        barRect.setRect(barOffset + barShift, valuesShift - (barLength < 0 ? -barLength : 0),
                                barWidth, Math.abs(barLength));
                        break;
                    default:
                        throw EngineUtils.presentableError(presentable, Messages.UNSUPPORTED_BAR_DIRECTION, properties.barDirection);
                }

                // Items are drawn as inactive only when the legend is interactive.
                if (isSelected(i) || !hasSelection()) {
                    g.setColor(dataColors.get(i));
                    g.fill(barRect);
                } else {
                    g.setColor(gainsboroColor);
                    g.fill(barRect);
                    g.setColor(whiteSmokeColor);
                    g.setStroke(LineArrowGeometry.outlineStroke());
                    g.draw(barRect);
                }
                barOffset += barInterval;
            }
            // The clip covers the bars only and is removed before the grid is drawn, so axis
            // labels are not cut.
            g.setClip(null);
        }

        if (gridAxis != null) {
            gridAxis.paint(g);
        }
    }

    /**
     * Restores the transient drawing rectangle after deserialization.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        barRect = new Rectangle2D.Double();
    }
}
