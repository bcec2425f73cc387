package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Chart showing 2D histograms ({@link Histogram2DData}): for each x-interval, the distribution of
 * the y values, drawn as cells whose opacity follows the cell's probability density.
 */
public class Histogram2D extends Chart {

    private static final long serialVersionUID = -3570813312064420172L;

    /**
     * Appearance of one 2D histogram of the chart.
     */
    public static class Appearance implements Serializable {

        private static final long serialVersionUID = 5129738476202359551L;

        final Color color;

        public Appearance(Color color) {
            this.color = color;
        }
    }

    /**
     * `histograms` and `appearances` are parallel to the chart's titles.
     */
    private List<Histogram2DData> histograms;
    private List<Appearance> appearances;

    @MireMexInternalAPI
    public Histogram2D(Presentable presentable, int owner, int index) {
        super(presentable, owner, index);
        histograms = presentable.getShapeChartHistograms2D(owner, index);
        appearances = presentable.getShapeChartHistogram2DOptions(owner, index);
        if (histograms == null) {
            histograms = new ArrayList<>();
            appearances = new ArrayList<>();
        }
        items = histograms;
        for (int i = 0; i < histograms.size(); i++) {
            addItemWithTitle(titles.get(i));
        }
    }

    /**
     * Adds a 2D histogram to the chart.
     *
     * @param histogram the data to show
     * @param title the name shown in the legend
     * @param color the color of the histogram's cells
     */
    public void addHistogram2D(Histogram2DData histogram, String title, Color color) {
        histograms.add(histogram);
        appearances.add(new Appearance(color));
        titles.add(title);
        addItemWithTitle(title);
        invalidateCache();
    }

    /**
     * @return the color of the 2D histogram with the given index
     */
    public Color getColor(int index) {
        return appearances.get(index).color;
    }

    @Override
    protected void paintBackground(Graphics2D g, int width, int height) {
        super.paintBackground(g, width, height);
        for (int k = 0; k < histograms.size(); k++) {
            Histogram2DData data = histograms.get(k);
            Color color = getColor(k);
            int nx = data.getNumberOfXIntervals();
            int ny = data.getNumberOfYIntervals();
            for (int i = 0; i < nx; i++) {
                int x0 = i * width / nx;
                int x1 = (i + 1) * width / nx;
                for (int j = 0; j < ny; j++) {
                    double pdf = data.getPDF(i, j);
                    if (pdf <= 0) {
                        continue;
                    }
                    // y grows upwards: interval j = 0 is at the bottom of the picture
                    int y0 = height - (j + 1) * height / ny;
                    int y1 = height - j * height / ny;
                    int alpha = (int) Math.round(255 * Math.min(1.0, pdf));
                    g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
                    g.fillRect(x0, y0, x1 - x0, y1 - y0);
                }
            }
        }
    }

    @Override
    protected void paintChart(Graphics2D g, int index) {
        g.setColor(getColor(index));
        g.fillRect(0, 0, 10, 10);
    }
}
