package com.miremex.engine.analysis;

import com.miremex.engine.Presentable;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.PresentationHelper;
import com.miremex.engine.internal.localization.Errors;
import com.miremex.engine.internal.localization.Messages;
import com.miremex.engine.internal.localization.PropertiesHolder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Histogram extends Chart<HistogramData> {

    private static final long serialVersionUID = 7136519752178127449L;

    // NOTE: the first three colors are used for the pdf bars.
    public static class Appearance extends PropertiesHolder implements Serializable {

        private static final String meanColorKey = "Mean color";

        private static final String cdfLineWidthKey = "CDF line width";

        private static final String cdfColorKey = "CDF color";

        private static final String pdfColorKey = "PDF color";

        private static final String highPercentColorKey = "High percent color";

        private static final String lowPercentColorKey = "Low percent color";

        private static final long serialVersionUID = 1284306480267868680L;


        Color lowPercentColor;
        Color highPercentColor;
        Color pdfColor;
        Color cdfColor;
        transient BasicStroke cdfStroke;
        Color meanColor;

        public Appearance(Color lowPercentColor, Color highPercentColor, Color pdfColor, Color cdfColor, float cdfLineWidth, Color meanColor) {
            this.lowPercentColor = lowPercentColor;
            this.highPercentColor = highPercentColor;
            this.pdfColor = pdfColor;
            this.cdfColor = cdfColor;
            this.cdfStroke = new BasicStroke(cdfLineWidth);
            this.meanColor = meanColor;
        }

        @Override
        protected void saveProperties(Map<String, String> res) {
            res.put(Appearance.lowPercentColorKey, com.miremex.engine.internal.localization.PropertyFormat.formatColor(lowPercentColor));
            res.put(Appearance.highPercentColorKey, com.miremex.engine.internal.localization.PropertyFormat.formatColor(highPercentColor));
            res.put(Appearance.pdfColorKey, com.miremex.engine.internal.localization.PropertyFormat.formatColor(pdfColor));
            res.put(Appearance.cdfColorKey, com.miremex.engine.internal.localization.PropertyFormat.formatColor(cdfColor));
            res.put(Appearance.cdfLineWidthKey, com.miremex.engine.internal.localization.PropertyFormat.formatNumber(cdfStroke.getLineWidth()));
            res.put(Appearance.meanColorKey, com.miremex.engine.internal.localization.PropertyFormat.formatColor(meanColor));
        }

        @Override
        protected void loadProperties(Map<String, String> properties) throws Exception {
            // Every key is required; a missing one aborts loading with missingProperty before any
            // later fields are read.
            String str = properties.get(Appearance.lowPercentColorKey);
            if (str == null) throw missingProperty(Appearance.lowPercentColorKey);
            lowPercentColor = com.miremex.engine.internal.localization.PropertyFormat.parseColor(str);

            str = properties.get(Appearance.highPercentColorKey);
            if (str == null) throw missingProperty(Appearance.highPercentColorKey);
            highPercentColor = com.miremex.engine.internal.localization.PropertyFormat.parseColor(str);

            str = properties.get(Appearance.pdfColorKey);
            if (str == null) throw missingProperty(Appearance.pdfColorKey);
            pdfColor = com.miremex.engine.internal.localization.PropertyFormat.parseColor(str);

            str = properties.get(Appearance.cdfColorKey);
            if (str == null) throw missingProperty(Appearance.cdfColorKey);
            cdfColor = com.miremex.engine.internal.localization.PropertyFormat.parseColor(str);

            str = properties.get(Appearance.cdfLineWidthKey);
            if (str == null) throw missingProperty(Appearance.cdfLineWidthKey);
            // The width is read as a number and narrowed to float, which is the type BasicStroke
            // takes.
            float lineWidth = (float) com.miremex.engine.internal.localization.PropertyFormat.parseNumber(str);
            cdfStroke = new BasicStroke(lineWidth);

            str = properties.get(Appearance.meanColorKey);
            if (str == null) throw missingProperty(Appearance.meanColorKey);
            meanColor = com.miremex.engine.internal.localization.PropertyFormat.parseColor(str);
        }

        /**
         * cdfStroke is transient, so only its width is written, after the default fields;
         * readObject must read it back in the same order.
         */
        private void writeObject(ObjectOutputStream s) throws IOException {
            s.defaultWriteObject();
            s.writeFloat(cdfStroke.getLineWidth());
        }

        private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
            s.defaultReadObject();
            // Rebuilds the transient stroke from the width written by writeObject; without it
            // cdfStroke would be null after deserialization.
            cdfStroke = new BasicStroke(s.readFloat());
        }
    }

    // appearance of each histogram, parallel to the data list
    private List<Appearance> appearances;

    // value ranges computed in refresh()
    private double minX;
    private double maxX;
    private double maxPdf;

    /**
     * Grid along the value axis
     */
    private ChartGrid xGrid;

    /**
     * Grid along the percentage axis
     */
    private ChartGrid yGrid;

    /**
     * One scratch rectangle reused for every bar fill, so painting allocates nothing per bar.
     */
    private transient Rectangle2D.Double barRect = new Rectangle2D.Double();

    /**
     * Constructor method (deprecated signature)
     *
     * @param d the chart's owner
     * @param bubbleHelpEnabled enable or disable bubble help
     * @param posX chart position X in editor
     * @param posY chart position Y in editor
     * @param picWidth chart width
     * @param picHeight chart height
     * @param backColor chart back color
     * @param borderColor chart border color
     * @param leftMargin chart margins
     * @param rightMargin
     * @param topMargin
     * @param bottomMargin
     * @param titleColor title color (null - title is hidden)
     * @param axisColor color of the main axis
     * @param textColor color of axis labels and legened
     * @param textSize title, axis labels and legend text size
     * @param legendPosition legend positioning
     * @param showPDF show probability density function
     * @param showCDF show cumulative density function
     * @param relativeBarWidth [0..1] width of the bars relative to how they would fill the whole interval
     * @param data initial data, for none - {@literal<code>}null{@literal</code>}
     * @param names initial names, for none - {@literal<code>}null{@literal</code>}
     * @param appearances initial appearances, for none - {@literal<code>}null{@literal</code>}
     *
     * @see Histogram#addHistogram(HistogramData, String, com.miremex.engine.analysis.Histogram.Appearance)
     *
     * @deprecated Use {@link #Histogram(Presentable, boolean, double, double, double, double, Color, Color, double, double, double, double, Color, Color, Color, double, com.miremex.engine.analysis.Chart.Direction, com.miremex.engine.analysis.Chart.GridPosition, com.miremex.engine.analysis.Chart.GridPosition, Color, Color, boolean, boolean, boolean, double, List, List, List)}
     */
    @Deprecated
    public Histogram(Presentable d, boolean bubbleHelpEnabled, int posX, int posY, int picWidth, int picHeight,
                     Color backColor, Color borderColor, int leftMargin, int rightMargin, int topMargin, int bottomMargin,
                     Color titleColor, Color axisColor, Color textColor, int textSize, Direction legendPosition,
                     GridPosition gridPosX, GridPosition gridPosY, Color gridLineColor, Color gridTextColor,
                     boolean showPDF, boolean showCDF, boolean showMean, double relativeBarWidth, List<HistogramData> data,
                     List<String> names, List<Appearance> appearances) {
        // The int geometry is widened to double and passed to the main constructor unchanged.
        this(d, bubbleHelpEnabled, (double) posX, (double) posY, (double) picWidth, (double) picHeight,
                backColor, borderColor,
                (double) leftMargin, (double) rightMargin, (double) topMargin, (double) bottomMargin,
                titleColor, axisColor, textColor, (double) textSize,
                legendPosition, gridPosX, gridPosY, gridLineColor, gridTextColor,
                showPDF, showCDF, showMean, relativeBarWidth, data, names, appearances);
    }

    /**
     * Constructor method
     *
     * @param d the chart's owner
     * @param bubbleHelpEnabled enable or disable bubble help
     * @param posX chart position X in editor
     * @param posY chart position Y in editor
     * @param picWidth chart width
     * @param picHeight chart height
     * @param backColor chart back color
     * @param borderColor chart border color
     * @param leftMargin chart margins
     * @param rightMargin
     * @param topMargin
     * @param bottomMargin
     * @param titleColor title color (null - title is hidden)
     * @param axisColor color of the main axis
     * @param textColor color of axis labels and legened
     * @param textSize title, axis labels and legend text size
     * @param legendPosition legend positioning
     * @param showPDF show probability density function
     * @param showCDF show cumulative density function
     * @param relativeBarWidth [0..1] width of the bars relative to how they would fill the whole interval
     * @param data initial data, for none - {@literal<code>}null{@literal</code>}
     * @param names initial names, for none - {@literal<code>}null{@literal</code>}
     * @param appearances initial appearances, for none - {@literal<code>}null{@literal</code>}
     *
     * @see Histogram#addHistogram(HistogramData, String, com.miremex.engine.analysis.Histogram.Appearance)
     */
    public Histogram(Presentable d, boolean bubbleHelpEnabled, double posX, double posY, double picWidth, double picHeight,
                     Color backColor, Color borderColor, double leftMargin, double rightMargin, double topMargin, double bottomMargin,
                     Color titleColor, Color axisColor, Color textColor, double textSize, Direction legendPosition,
                     GridPosition gridPosX, GridPosition gridPosY, Color gridLineColor, Color gridTextColor,
                     boolean showPDF, boolean showCDF, boolean showMean, double relativeBarWidth, List<HistogramData> data,
                     List<String> names, List<Appearance> appearances) {
        super(d, bubbleHelpEnabled, posX, posY, picWidth, picHeight, backColor, borderColor,
                leftMargin, rightMargin, topMargin, bottomMargin, titleColor, axisColor, textColor, textSize,
                legendPosition, names);
        settings.showPDF = showPDF;
        settings.showCDF = showCDF;
        settings.showMean = showMean;

        settings.relativeBarWidth = relativeBarWidth;

        settings.gridPositionX = gridPosX;
        settings.gridPositionY = gridPosY;
        settings.gridLineColor = gridLineColor;
        settings.gridTextColor = gridTextColor;

        // With null data, fresh empty lists are used and the appearances argument is ignored.
        // Names come from the superclass, and initGrids still checks that their size matches.
        if (data == null) {
            this.data = new ArrayList<>();
            this.appearances = new ArrayList<>();
        } else {
            this.data = data;
            this.appearances = appearances;
        }

        // This must run after settings are filled in, because grid creation reads the grid
        // positions and colors.
        initGrids();
    }

    /**
     * Adds another histogram to the chart.
     *
     * @param histogram histogram to add.
     * @param name histogram name (to appear in legend)
     * @param lowPercentColor color of percentage range below the low intersection point
     * @param highPercentColor color of percentage range above the high intersection point
     * @param pdfColor color of the central percentage range
     * @param cdfColor color of the cdf plot
     * @param cdfLineWidth cdf plot line width
     * @param c color of the mean value mark
     */
    public void addHistogram(HistogramData histogram, String name, Color lowPercentColor,
                             Color highPercentColor, Color pdfColor, Color cdfColor, float cdfLineWidth, Color c) {
        addHistogram(histogram, name, new Appearance(lowPercentColor, highPercentColor, pdfColor, cdfColor, cdfLineWidth, c));
    }

    /**
     * Adds histogram with appearance.
     *
     * @param histogram histogram to add
     * @param name name of the histogram
     * @param appearance appearance
     * @see #addHistogram(HistogramData, String, java.awt.Color, java.awt.Color, java.awt.Color, java.awt.Color, float, java.awt.Color)
     */
    public void addHistogram(HistogramData histogram, String name, Appearance appearance) {
        data.add(histogram);
        names.add(name);
        appearances.add(appearance);

        addLegendEntry(name);

        // CHANGED_ITEMS makes postSVGData resend the whole item list as well as the data.
        markChanged(PresentationHelper.CHANGED_ITEMS);

        invalidate();
    }

    @Override
    protected int removeItem(ChartItem item) {
        // A non-negative index means the superclass removed the item; the appearance at the same
        // index goes too, keeping the lists parallel.
        int i = super.removeItem(item);
        if (i >= 0) {
            appearances.remove(i);
        }
        return i;
    }

    /**
     * @param index index of the histogram in question
     * @return appearance of histogram number {@literal<code>}i{@literal</code>} previously set with {@link #addHistogram(HistogramData, String, com.miremex.engine.analysis.Histogram.Appearance)}. *
     */
    public Appearance getAppearance(int index) {
        return appearances.get(index);
    }

    @Override
    public void refresh() {
        // Starting from infinities lets any histogram set the range. With no data, the grids
        // receive +infinity..-infinity and a 0..0 percent range.
        minX = Double.POSITIVE_INFINITY;
        maxX = Double.NEGATIVE_INFINITY;
        maxPdf = 0;
        for (HistogramData hist : data) {
            if (hist.getXMin() < minX) {
                minX = hist.getXMin();
            }
            if (hist.getXMax() > maxX) {
                maxX = hist.getXMax();
            }
            if (hist.getMaxPDF() > maxPdf) {
                maxPdf = hist.getMaxPDF();
            }
        }
        // PDF values are fractions; the y grid shows percent, so the peak is scaled here and
        // draw() divides by 100 again. Example: a peak of 0.25 gives a 0..25 axis.
        maxPdf *= 100;
        if (xGrid != null) {
            xGrid.setRange(minX, maxX);
        }
        if (yGrid != null) {
            yGrid.setRange(0, maxPdf);
        }
        super.refresh();
    }

    /**
     * Set grid attributes
     */
    private void initGrids() {
        // reject missing histograms
        for (HistogramData hd : data) {
            // A null histogram would fail later while drawing or refreshing, so it is rejected
            // here.
            if (hd == null) {
                throw Errors.create(errorContext, Messages.NULL_DATA);
            }
        }
        // data, names and appearances are parallel lists indexed together by drawing, legend and
        // SVG code, so their sizes must match.
        if (names.size() != data.size() || appearances.size() != data.size()) {
            throw Errors.create(errorContext, Messages.SIZE_MISMATCH);
        }
        // create axes
        if (settings.gridPositionX != GRID_NONE) {
            xGrid = new ChartGrid(EAST, false, false, settings.gridPositionX, PresentationHelper.defaultFont(), settings.gridLineColor, settings.gridTextColor, true);
            xGrid.setSize(settings.picWidth, settings.picHeight);
        }
        if (settings.gridPositionY != GRID_NONE) {
            yGrid = new ChartGrid(NORTH, false, false, settings.gridPositionY, PresentationHelper.defaultFont(), settings.gridLineColor, settings.gridTextColor, true);
            yGrid.setSize(settings.picWidth, settings.picHeight);
            // In DecimalFormat an unquoted % multiplies the value by 100; quoting it prints a
            // plain percent sign, because refresh() has already scaled the axis values to percent.
            yGrid.setFormat("#0'%'");
        }
        // Legend entries for the constructor's data are added here; addHistogram adds its own
        // entry for later histograms.
        for (int i = 0; i < data.size(); i++) {
            addLegendEntry(names.get(i));
        }
    }

    @Override
    protected void draw(Graphics2D gr, int width, int height) {
        super.draw(gr, width, height);
        if (xGrid != null) {
            xGrid.setSize(width, height);
        }
        if (yGrid != null) {
            yGrid.setSize(width, height);
        }

        if (data.size() > 0) {
            // Bars and lines are clipped to the plot area; the clip is cleared before the grids
            // draw so their labels outside the plot are not cut.
            gr.setClip(0, 0, width, height);

            // visible value ranges, taken from the grids when present
            double minX = xGrid == null ? this.minX : xGrid.getMin();
            double maxX = xGrid == null ? this.maxX : xGrid.getMax();
            // Turns the grid maximum back into a fraction to match getPDF(). Example: a 0..25 axis
            // gives 0.25, so a bar with PDF 0.1 in a 200 px plot is 80 px tall.
            double maxPdf = (yGrid == null ? this.maxPdf : yGrid.getMax()) / 100.0;

            // Highlighted histograms are drawn last so they paint over the dimmed ones. With no
            // highlights, every item is drawn undimmed in index order.
            if (!hasHighlightedItems()) {
                for (int i = 0; i < data.size(); i++) {
                    drawItem(gr, i, false, minX, maxX, maxPdf, width, height);
                }
            } else {
                for (int i = 0; i < data.size(); i++) {
                    if (!isHighlighted(i)) {
                        drawItem(gr, i, true, minX, maxX, maxPdf, width, height);
                    }
                }
                for (int i = 0; i < data.size(); i++) {
                    if (isHighlighted(i)) {
                        drawItem(gr, i, false, minX, maxX, maxPdf, width, height);
                    }
                }
            }

            gr.setClip(null);
        }
        if (xGrid != null) {
            xGrid.draw(gr);
        }
        if (yGrid != null) {
            yGrid.draw(gr);
        }
    }

    /**
     * The colored flag selects the dimmed rendering: dimmedColor replaces the appearance colors.
     */
    private void drawItem(Graphics2D gr, int idx, boolean colored, double minX, double maxX, double maxPDF, int width, int height) {
        HistogramData hist = data.get(idx);
        Appearance app = appearances.get(idx);

        // An empty histogram draws nothing, so barCount() and the PDF values are never used for
        // it.
        if (hist.count() == 0) {
            return;
        }

        int firstBar = hist.firstBarIndex();
        int lastBar = firstBar + hist.barCount();

        // Maps this histogram's own range into the shared chart range. Example: histogram 10..20
        // and chart 0..40 at width 400 give x = 100 and barsWidth = 100; with 5 bars and
        // relativeBarWidth 0.8, each slot is 20 px, each bar 16 px, and startX = 2 centers the bar
        // in its slot.
        double x = ((hist.getXMin() - minX) / (maxX - minX)) * width;
        double barsWidth = ((hist.getXMax() - hist.getXMin()) / (maxX - minX)) * width;
        double baseBarWidth = barsWidth / hist.barCount();
        double barWidth = baseBarWidth * settings.relativeBarWidth;
        double startX = (baseBarWidth - barWidth) / 2;

        if (settings.showPDF) {
            for (int i = firstBar; i < lastBar; i++) {
                drawBar(gr, hist, app, i, (int) (x + (i - firstBar) * baseBarWidth + startX),
                        barWidth, (hist.getPDF(i) / maxPDF) * height, colored, height);
            }
        }

        if (hist.cdfEnabled && settings.showCDF) {
            gr.setColor(colored ? dimmedColor : app.cdfColor);
            gr.setStroke(app.cdfStroke);
            for (int i = firstBar; i < lastBar; i++) {
                int barX = (int) (x + (i - firstBar) * baseBarWidth);
                // Each CDF segment runs from the previous bar's CDF (0 before the first bar) to
                // this bar's CDF. The y axis is flipped and the CDF always spans the full height,
                // whatever the PDF scale.
                double prevCDF = i == firstBar ? 0 : hist.getCDF(i - 1);
                gr.drawLine(barX, (int) (height * (1 - prevCDF)), barX + (int) baseBarWidth,
                        (int) (height * (1 - hist.getCDF(i))));
            }
        }

        // Mean value marker drawing
        if (settings.showMean) {
            // The mean is placed by its share of this histogram's own x range. Example: mean 15 in
            // 10..20 lands halfway across barsWidth.
            int meanX = (int) (x
                    + ((hist.mean() - hist.getXMin()) / (hist.getXMax() - hist.getXMin())) * barsWidth);
            gr.setColor(colored ? dimmedColor : app.meanColor);
            gr.setStroke(app.cdfStroke);
            gr.drawLine(meanX, 0,
                    meanX, height);
        }
    }

    private void drawBar(Graphics2D gr, HistogramData hist, Appearance app, int bar, double barX, double barWidth,
                         double h, boolean colored, int height) {
        // Refreshes lowPercentBar and highPercentBar before they are compared against this bar
        // index below.
        hist.updatePercentBars();
        // A dimmed item, or a histogram without both CDF and percentiles, gets a single fill
        // color, so percentile splitting applies only to undimmed bars.
        if (colored || !hist.cdfEnabled || !hist.percentsEnabled) {
            gr.setColor(colored ? dimmedColor : app.pdfColor);
        } else if (bar < hist.lowPercentBar) {
            gr.setColor(app.lowPercentColor);
        } else if (bar == hist.lowPercentBar) {
            double halfWidth = barWidth / 2;
            gr.setColor(app.lowPercentColor);
            barRect.setFrame(barX, height - h, halfWidth, h);
            gr.fill(barRect);
            gr.setColor(bar == hist.highPercentBar ? app.highPercentColor : app.pdfColor);
            barRect.setFrame(barX + halfWidth, height - h, halfWidth, h);
            gr.fill(barRect);
            // This returns early and skips the outline, which is correct because this branch is
            // reached only when the item is not dimmed.
            return;
        } else if (hist.lowPercentBar < bar && bar < hist.highPercentBar) {
            gr.setColor(app.pdfColor);
        } else if (bar == hist.highPercentBar) {
            double halfWidth = barWidth / 2;
            gr.setColor(app.pdfColor);
            barRect.setFrame(barX, height - h, halfWidth, h);
            gr.fill(barRect);
            gr.setColor(app.highPercentColor);
            barRect.setFrame(barX + halfWidth, height - h, halfWidth, h);
            gr.fill(barRect);
            return;
        } else {
            gr.setColor(app.highPercentColor);
        }
        barRect.setFrame(barX, height - h, barWidth, h);
        gr.fill(barRect);
        // Only dimmed bars get an outline, so they stay visible in the dimmed color.
        if (colored) {
            gr.setColor(dimmedOutlineColor);
            gr.setStroke(PresentationHelper.outlineStroke());
            gr.draw(barRect);
        }
    }

    /**
     * Draws small icon for passed histogram
     *
     * @param gr graphics to draw on
     * @param idx histogram index
     */
    @Override
    protected void drawLegend(java.awt.Graphics2D gr, int idx) {
        HistogramData hist = data.get(idx);
        Appearance app = appearances.get(idx);
        // The legend icon mirrors drawBar: its outer bars use the percentile colors only when both
        // CDF and percentiles are enabled.
        gr.setColor(hist.cdfEnabled && hist.percentsEnabled ? app.lowPercentColor : app.pdfColor);
        gr.fillRect(5, 10, 2, 4);
        gr.setColor(app.pdfColor);
        gr.fillRect(7, 7, 2, 7);
        gr.fillRect(9, 5, 2, 9);
        gr.fillRect(11, 6, 2, 8);
        gr.fillRect(13, 8, 2, 6);
        gr.setColor(hist.cdfEnabled && hist.percentsEnabled ? app.highPercentColor : app.pdfColor);
        gr.fillRect(15, 10, 2, 4);
    }

    private void readObject(java.io.ObjectInputStream s) throws java.io.IOException,
            ClassNotFoundException {
        s.defaultReadObject();
        // barRect is transient and would be null after deserialization, making the next drawBar
        // call fail.
        barRect = new Rectangle2D.Double();
    }

    @Override
    protected String getChartType() {
        return "ChartHistogram";
    }

    @Override
    public void postSVGShapeSpecificAttributes(
            List<String> keysToDelta, List<String> valuesToDelta, boolean initial) {
        super.postSVGShapeSpecificAttributes(keysToDelta, valuesToDelta, initial);
        com.miremex.engine.internal.presentation.PresentationHelper.postAttribute(keysToDelta, valuesToDelta, "show-pdf", Boolean.valueOf(settings.showPDF));
        com.miremex.engine.internal.presentation.PresentationHelper.postAttribute(keysToDelta, valuesToDelta, "show-cdf", Boolean.valueOf(settings.showCDF));
        com.miremex.engine.internal.presentation.PresentationHelper.postAttribute(keysToDelta, valuesToDelta, "show-mean", Boolean.valueOf(settings.showMean));
        com.miremex.engine.internal.presentation.PresentationHelper.postAttribute(keysToDelta, valuesToDelta, "bar-width", settings.relativeBarWidth);
        // Both scales are always reported as automatic, since the ranges come from the data in
        // refresh().
        com.miremex.engine.internal.presentation.PresentationHelper.postAttribute(keysToDelta, valuesToDelta, "scale-type-x", SCALE_AUTO);
        com.miremex.engine.internal.presentation.PresentationHelper.postAttribute(keysToDelta, valuesToDelta, "scale-type-y", SCALE_AUTO);
        com.miremex.engine.internal.presentation.PresentationHelper.postAttribute(keysToDelta, valuesToDelta, "grid-pos-x", settings.gridPositionX);
        com.miremex.engine.internal.presentation.PresentationHelper.postAttribute(keysToDelta, valuesToDelta, "grid-pos-y", settings.gridPositionY);
        com.miremex.engine.internal.presentation.PresentationHelper.postAttribute(keysToDelta, valuesToDelta, "grid-line-color", settings.gridLineColor);
        com.miremex.engine.internal.presentation.PresentationHelper.postAttribute(keysToDelta, valuesToDelta, "grid-text-color", settings.gridTextColor);
        com.miremex.engine.internal.presentation.PresentationHelper.postCommand(keysToDelta, valuesToDelta, "grid-completed");
    }

    @Override
    protected void postSVGData(List<String> keysToDelta, List<String> valuesToDelta, boolean initial) {
        super.postSVGData(keysToDelta, valuesToDelta, initial);
        if (isChanged(PresentationHelper.CHANGED_ITEMS)) {
            com.miremex.engine.internal.presentation.PresentationHelper.postCommand(keysToDelta, valuesToDelta, "clear-items");
            for (int i = 0; i < names.size(); i++) {
                Appearance appearance = appearances.get(i);
                String args = "";
                // Item fields are separated by newlines in this fixed order: pdf color, name, cdf
                // color, line width, mean color, low color, high color.
                args += SharedUtils.svgColor(appearance.pdfColor) + "\n";
                args += names.get(i) + "\n";
                args += SharedUtils.svgColor(appearance.cdfColor) + "\n";
                args += SharedUtils.svgNumberFormat(appearance.cdfStroke.getLineWidth()) + "\n";
                args += SharedUtils.svgColor(appearance.meanColor) + "\n";
                args += SharedUtils.svgColor(appearance.lowPercentColor) + "\n";
                args += SharedUtils.svgColor(appearance.highPercentColor);
                com.miremex.engine.internal.presentation.PresentationHelper.postAttribute(keysToDelta, valuesToDelta, "item", args);
            }
            com.miremex.engine.internal.presentation.PresentationHelper.postCommand(keysToDelta, valuesToDelta, "items-completed");
        }

        if (isChanged(PresentationHelper.CHANGED_ITEMS) || isChanged(PresentationHelper.CHANGED_DATA)) {
            StringBuilder sb = new StringBuilder();
            // Each histogram becomes colon-separated fields: flags, range, mean, percentile bar
            // indices relative to the first bar, then '|'-terminated PDF values and CDF values.
            // Histograms are separated by spaces; an empty one is the single word "empty".
            for (HistogramData hist : data) {
                if (hist.count() != 0) {
                    int firstBar = hist.firstBarIndex();
                    int barCount = hist.barCount();
                    sb.append(hist.cdfEnabled + ":");
                    sb.append(hist.percentsEnabled + ":");
                    sb.append(SharedUtils.svgNumberFormat(hist.getXMin()) + ":");
                    sb.append(SharedUtils.svgNumberFormat(hist.getXMax()) + ":");
                    sb.append(SharedUtils.svgNumberFormat(hist.mean()) + ":");
                    sb.append((hist.lowPercentBar - firstBar) + ":");
                    sb.append((hist.highPercentBar - firstBar) + ":");
                    for (int i = firstBar; i < firstBar + barCount; i++) {
                        sb.append(SharedUtils.svgNumberFormat(hist.getPDF(i)) + "|");
                    }
                    sb.append(":");
                    // The CDF field stays empty when CDF is disabled, but the colon before it is
                    // always written, so the field count is the same either way.
                    if (hist.cdfEnabled) {
                        for (int i = firstBar; i < firstBar + barCount; i++) {
                            sb.append(SharedUtils.svgNumberFormat(hist.getCDF(i)) + "|");
                        }
                    }
                } else {
                    sb.append("empty");
                }
                sb.append(" ");
            }
            com.miremex.engine.internal.presentation.PresentationHelper.postAttribute(keysToDelta, valuesToDelta, "data", sb.toString());
        }
    }
}
