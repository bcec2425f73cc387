/*
 * Draws one or more histogram series inside a chart. Each series is a HistogramData paired by
 * index with an Appearance and a title, kept in parallel lists that the constructors check for
 * equal size. refresh scans every series for the shared x range and the largest PDF, scaled to
 * percent, and pushes them into the optional x and y grid axes. paintBackground then maps each
 * series into pixel space and draws its bins, an optional CDF polyline and an optional mean line,
 * painting selected series after unselected ones. Appearance holds per-series colors and the line
 * stroke, converts them to and from a string property map, and rebuilds its transient stroke
 * during serialization.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ChartDataCsv;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.PropertiesHolder;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Represents histogram element.
 */
public class Histogram extends Chart {
	private static final long serialVersionUID = 7136519752178127449L;

	/**
	 * Histogram series appearance.
	 */
	public static class Appearance extends PropertiesHolder implements Serializable {

		/**
		 * These strings are the map keys that writeProperties writes and readProperties requires,
		 * so renaming one makes previously written maps fail to read.
		 */
		private static final String LOWER_FILL_COLOR_KEY = "Low percent color";
		private static final String UPPER_FILL_COLOR_KEY = "High percent color";
		private static final String FILL_COLOR_KEY = "PDF color";
		private static final String CDF_COLOR_KEY = "CDF color";
		private static final String LINE_WIDTH_KEY = "CDF line width";
		private static final String MEAN_COLOR_KEY = "Mean color";

		private static final long serialVersionUID = 1284306480267868680L;

		/**
		 * Only the line width is kept, as a BasicStroke with default cap and join; that one stroke
		 * draws both the CDF curve and the mean line.
		 */
		public Appearance(
				Color lowerFillColor,
				Color upperFillColor,
				Color fillColor,
				Color cdfColor,
				float lineWidth,
				Color meanColor) {
			this.lowerFillColor = lowerFillColor;
			this.upperFillColor = upperFillColor;
			this.fillColor = fillColor;
			this.cdfColor = cdfColor;
			this.stroke = new BasicStroke(lineWidth);
			this.meanColor = meanColor;
		}

		@Override
		public void readProperties(Map<String, String> properties) throws Exception {
			// Each of the six keys must be present. The first missing one aborts with
			// propertyError, leaving the fields assigned before it already changed.
			lowerFillColor = ChartDataCsv.parseColor(required(properties, LOWER_FILL_COLOR_KEY));
			upperFillColor = ChartDataCsv.parseColor(required(properties, UPPER_FILL_COLOR_KEY));
			fillColor = ChartDataCsv.parseColor(required(properties, FILL_COLOR_KEY));
			cdfColor = ChartDataCsv.parseColor(required(properties, CDF_COLOR_KEY));
			// The width is parsed as a double and narrowed to float for BasicStroke.
			stroke = new BasicStroke((float) ChartDataCsv.parseDouble(required(properties, LINE_WIDTH_KEY)));
			meanColor = ChartDataCsv.parseColor(required(properties, MEAN_COLOR_KEY));
		}

		/**
		 * A null from the map, meaning an absent key or one mapped to null, becomes propertyError
		 * naming that key.
		 */
		private static String required(Map<String, String> properties, String key) throws Exception {
			String value = properties.get(key);
			if (value == null)
				throw propertyError(key);
			return value;
		}

		@Override
		public void writeProperties(Map<String, String> properties) {
			properties.put(LOWER_FILL_COLOR_KEY, ChartDataCsv.formatColor(lowerFillColor));
			properties.put(UPPER_FILL_COLOR_KEY, ChartDataCsv.formatColor(upperFillColor));
			properties.put(FILL_COLOR_KEY, ChartDataCsv.formatColor(fillColor));
			properties.put(CDF_COLOR_KEY, ChartDataCsv.formatColor(cdfColor));
			properties.put(LINE_WIDTH_KEY, ChartDataCsv.formatDouble(stroke.getLineWidth()));
			properties.put(MEAN_COLOR_KEY, ChartDataCsv.formatColor(meanColor));
		}

		/**
		 * stroke is transient, so only its width is written after the default fields. readObject
		 * must read exactly this float, in the same position, to rebuild the stroke.
		 */
		private void writeObject (ObjectOutputStream out) throws IOException {
			out.defaultWriteObject ();
			out.writeFloat(this.stroke.getLineWidth());
		}
		private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject ();
			this.stroke = new BasicStroke(in.readFloat());
		}

		Color lowerFillColor;
		Color upperFillColor;
		Color fillColor;
		Color cdfColor;
		transient BasicStroke stroke;
		Color meanColor;

	}

	/**
	 * Index i in dataList, appearances and the inherited titles refers to the same series;
	 * initGrids rejects mismatched sizes and null data entries.
	 */
	private List<HistogramData> dataList;
	private List<Appearance> appearances;

	private double xMin, xMax, maxPdf; // cached range (xMax may be less than xMin if no data added)

	/**
	 * Each grid stays null when its position is GRID_NONE. Every use checks for null and falls
	 * back to the cached range.
	 */
	private GridAxis xGrid, yGrid;

	@Deprecated
	public Histogram(Presentable owner, boolean visible,
						   int x, int y, int width, int height,
						   Color backgroundColor, Color borderColor,
						   int marginLeft, int marginTop, int marginRight, int marginBottom,
						   Color titleColor, Color axisColor,
						   Color legendBackgroundColor, int legendTextSize, Direction legendDirection,
						   GridPosition xGridPosition, GridPosition yGridPosition, Color gridLineColor, Color gridTextColor,
						   boolean showPDF, boolean showCDF, boolean showMean,
						   double barWidthRatio,
						   List<HistogramData> data, List<String> names, List<Appearance> appearances) {
		// Only widens the integer geometry to doubles and delegates.
		this(owner, visible, (double)x, (double)y, (double)width, (double)height,
				backgroundColor, borderColor,
				(double)marginLeft, (double)marginTop, (double)marginRight, (double)marginBottom,
				titleColor, axisColor,
				legendBackgroundColor, (double)legendTextSize, legendDirection,
				xGridPosition, yGridPosition, gridLineColor, gridTextColor,
				showPDF, showCDF, showMean,
				barWidthRatio,
				data, names, appearances);

	}

	public Histogram(Presentable owner, boolean visible,
			   double x, double y, double width, double height,
			   Color backgroundColor, Color borderColor,
			   double marginLeft, double marginTop, double marginRight, double marginBottom,
			   Color titleColor, Color axisColor,
			   Color legendBackgroundColor, double legendTextSize, Direction legendDirection,
			   GridPosition xGridPosition, GridPosition yGridPosition, Color gridLineColor, Color gridTextColor,
			   boolean showPDF, boolean showCDF, boolean showMean,
			   double barWidthRatio,
			   List<HistogramData> data, List<String> names, List<Appearance> appearances) {
		super(owner, visible, x, y, width, height,
				backgroundColor, borderColor,
				marginLeft, marginTop, marginRight, marginBottom,
				titleColor, axisColor,
				legendBackgroundColor, legendTextSize, legendDirection, names);

		properties.showPDF = showPDF;
		properties.showCDF = showCDF;
		properties.showMean = showMean;
		properties.relativeBarWidth = barWidthRatio;
		properties.gridPositionX = xGridPosition;
		properties.gridPositionY = yGridPosition;
		properties.gridLineColor = gridLineColor;
		properties.gridTextColor = gridTextColor;

		// When data is null, both lists start empty and the appearances argument is ignored.
		// Otherwise the given list references are stored, so later additions and removals go into
		// the caller's lists.
		if(data == null) {
			dataList = new ArrayList<HistogramData>();
			this.appearances = new ArrayList<Appearance>();
		} else {
			dataList = data;
			this.appearances = appearances;
		}

		initGrids();
	}

	@MireMexInternalAPI
	public Histogram(Presentable owner, int shapeIndex, int chartIndex) {
		super(owner, shapeIndex, chartIndex);
		// Data and appearances come from the presentable by shape and chart index; a null data
		// list resets both to empty lists.
		dataList = presentable.getShapeChartHistograms(shapeIndex, chartIndex);
		appearances = presentable.getShapeChartHistogramOptions(shapeIndex, chartIndex);
		if (dataList == null) {
			dataList = new ArrayList<HistogramData>();
			appearances = new ArrayList<Appearance>();
		}
		initGrids();
	}

	/**
	 * Adds histogram with given data and appearance parameters at runtime.
	 *
	 * @param data
	 * 			Data to plot.
	 * @param name
	 * 			Series name.
	 * @param lowerFillColor
	 *			Fill color of bins less than p0-p1 range.
	 * @param upperFillColor
	 *			Fill color of bins greater than p2-p3 range.
	 * @param fillColor
	 *			Fill color of other bins.
	 * @param cdfColor
	 *			Color for the line shown when CDF is enabled.
	 * @param lineWidth
	 *			Line's width for the CDF curve and the mean line.
	 * @param meanColor
	 *			Mean line color.
	 */
	public void addHistogram(
			HistogramData data,
			String name,
			Color lowerFillColor,
			Color upperFillColor,
			Color fillColor,
			Color cdfColor,
			float lineWidth,
			Color meanColor) {
		addHistogram(data, name, new Appearance(
				lowerFillColor,
				upperFillColor,
				fillColor,
				cdfColor,
				lineWidth,
				meanColor
		));
	}

	/**
	 * Adds histogram with given data and appearance parameters at runtime.
	 *
	 * @param data
	 * 			Data to plot.
	 * @param name
	 * 			Series name.
	 * @param appearance
	 *			Series appearance.
	 */
	public void addHistogram(
			HistogramData data,
			String name,
			Appearance appearance) {
		// The three lists grow together so indexes stay aligned. Because initGrids made items
		// refer to dataList, this add also extends items.
		dataList.add(data);
		titles.add(name);
		appearances.add(appearance);
		addItemWithTitle(name);
		invalidateCache();
		update();
	}

	@Override
	protected int detachItem(ChartItem item) {
		// super.detachItem reports the removed series index, or a negative value when nothing was
		// removed, in which case appearances is left alone.
		int i = super.detachItem(item);
		if (i >= 0) {
			appearances.remove(i);
		}
		return i;
	}

	/**
	 * Returns appearance for the series with the given index.
	 *
	 * @param idx
	 * 			Index of data series.
	 * @return series appearance
	 */
	public Appearance getAppearance(int idx) {
		return appearances.get(idx);
	}

	public void setColor(int dataSeriesIndex, Color color) {
		// Only fillColor changes, which covers the middle bins and the legend's centre bars; the
		// low and high colors stay. Unlike addHistogram, no update is requested here.
		Appearance app = appearances.get(dataSeriesIndex);
		if(app == null)
			return;
		app.fillColor = color;
		invalidateCache();
	}

	public Color getColor(int itemIdx) {
		Appearance app = appearances.get(itemIdx);
		return app != null ? app.fillColor : null;
	}

	@Override
	public void refresh() {
		// Starting from the infinities means that with no series xMax stays below xMin and maxPdf
		// stays 0. Example: ranges [0,10] and [5,20] with peak PDFs 0.12 and 0.3 give xMin 0, xMax
		// 20 and maxPdf 30 after scaling.
		xMin = Double.POSITIVE_INFINITY;
		xMax = Double.NEGATIVE_INFINITY;
		maxPdf = 0;
		for(HistogramData d : dataList) {
			if(d.getXMin() < xMin)
				xMin = d.getXMin();
			if(d.getXMax() > xMax)
				xMax = d.getXMax();
			if(d.getMaxPDF() > maxPdf)
				maxPdf = d.getMaxPDF();
		}
		// The y grid is labelled in percent; paintBackground divides by 100.0 to get back to the
		// PDF fraction.
		maxPdf *= 100; // convert to % percent

		if(xGrid != null)
			xGrid.setRange(xMin, xMax);
		if(yGrid != null)
			yGrid.setRange(0.0, maxPdf);

		// The grids are given their ranges before the inherited refresh runs.
		super.refresh();
	}

	private void initGrids() {
		// Validation runs before any grid or legend item is created, so a bad list leaves no
		// partial legend.
		for (HistogramData data : dataList)
			if (data == null)
				throw EngineUtils.presentableError(presentable, Messages.NULL_DATA_ITEM);
		if (titles.size() != dataList.size() || appearances.size() != dataList.size())
			throw EngineUtils.presentableError(presentable, Messages.SIZE_MISMATCH);
		// items and dataList are the same list from here on.
		items = dataList;
		// init grid elements
		if (properties.gridPositionX != GRID_NONE) {
			// The grids are sized from the picture properties here and resized to the actual paint
			// size in paintBackground.
			xGrid = new GridAxis(EAST, false, false, properties.gridPositionX,
					LineArrowGeometry.defaultFont(), properties.gridLineColor, properties.gridTextColor, true);
			xGrid.setSize(properties.picWidth, properties.picHeight);
		}
		if (properties.gridPositionY != GRID_NONE) {
			yGrid = new GridAxis(NORTH, false, false, properties.gridPositionY,
					LineArrowGeometry.defaultFont(), properties.gridLineColor, properties.gridTextColor, true);
			yGrid.setSize(properties.picWidth, properties.picHeight);
			// Labels show percent values, matching maxPdf.
			yGrid.setFormat("#0'%'");
		}
		// One legend item per series, in list order, after the checks have passed.
		for (int i = 0; i < dataList.size(); i++)
			addItemWithTitle(titles.get(i));
	}

	@Override
	@Deprecated
	protected void paintBackground(Graphics2D g, int width, int height) {
		super.paintBackground(g, width, height);

		if(xGrid != null)
			xGrid.setSize(width, height);
		if(yGrid != null)
			yGrid.setSize(width, height);

		if(this.dataList.size() > 0) {
			g.setClip(0, 0, width, height);

			// The grid's minimum and maximum are used when a grid exists, so bars line up with its
			// lines. ymax is converted back to the same fraction scale as getPDF.
			double xmin = xGrid == null ? xMin : xGrid.getMinimum(),
					xmax = xGrid == null ? xMax : xGrid.getMaximum(),
					ymax = (yGrid == null ? maxPdf : yGrid.getMaximum())/100.0;

			// With a selection, unselected series are drawn first and greyed, and selected ones
			// are drawn last so they end up on top.
			if(!hasSelection()) {
				for(int si = 0; si < dataList.size(); si++)
					drawBars(g, si, false, xmin, xmax, ymax, width, height);
			} else {
				// paint unselected first
				for(int si = 0; si < dataList.size(); si++)
					if(!isSelected(si))
						drawBars(g, si, true, xmin, xmax, ymax, width, height);
				// paint selected as last drawn, to be topmost
				for(int si = 0; si < dataList.size(); si++)
					if(isSelected(si))
						drawBars(g, si, false, xmin, xmax, ymax, width, height);
			}

			// The clip is cleared before the grids paint.
			g.setClip(null);
		}

		if(xGrid != null)
			xGrid.paint(g);
		if(yGrid != null)
			yGrid.paint(g);
	}

	/**
	 * One rectangle is reused for every fill. It is transient, so readObject recreates it.
	 */
	private transient Rectangle2D.Double scratchRect = new Rectangle2D.Double();

	@Deprecated
	private void drawBars(Graphics2D g, int si, boolean unselected,
						 double xmin, double xmax, double ymax, int width, int height) {
		HistogramData d = dataList.get(si);
		Appearance app = appearances.get(si);
		if(d.count() == 0)
			return;

		// Only intervals firstInterval up to, but not including, i2 are drawn.
		int i1 = d.firstInterval(), i2 = i1 + d.activeIntervalCount();

		// Example: chart range 0..20, width 400, series range 5..15 gives x 100 and w 200. With 10
		// active intervals, dx is 20; a relativeBarWidth of 0.8 gives bw 16 and a halfgap of 2 on
		// each side.
		double x = (d.getXMin() - xmin) / (xmax - xmin) * width;
		double w = (d.getXMax() - d.getXMin()) / (xmax - xmin) * width;
		double dx = w / d.activeIntervalCount(), bw = dx * properties.relativeBarWidth;
		double halfgap = (dx - bw)/2;

		if(properties.showPDF) {
			for (int i = i1; i < i2; i++)
				drawBin(g, d, app, i, (int) (x + (i - i1) * dx + halfgap), bw, d.getPDF(i) / ymax * height, unselected, height);
		}

		if(d.cdfEnabled && properties.showCDF) {
			g.setColor(unselected ? gainsboroColor : app.cdfColor);
			g.setStroke(app.stroke);
			for(int i = i1; i < i2; i++) {
				// Each segment runs from the previous interval's CDF, or 0 for the first, to this
				// interval's CDF. The value is flipped because screen y grows downward; CDF 1
				// reaches the top, independent of ymax.
				int x1 = (int)(x + (i-i1) * dx), y1 = (int)((1-(i==i1 ? 0 : d.getCDF(i-1)))*height);
				g.drawLine(x1, y1, x1 + (int)dx, (int)((1-d.getCDF(i))*height));
			}
		}

		if(properties.showMean) {
			double mean = d.mean();
			// The mean is placed proportionally within the series range. With the example above, a
			// mean of 10 gives mx = 100 + 5/10 × 200 = 200.
			int mx = (int) (x + (mean - d.getXMin()) / (d.getXMax() - d.getXMin()) * w);
			g.setColor(unselected ? gainsboroColor : app.meanColor);
			g.setStroke(app.stroke);
			g.drawLine(mx, 0, mx, height);
		}
	}

	@Deprecated
	private void drawBin(Graphics2D g, HistogramData data, Appearance app, int i, double x, double w, double py, boolean unselected, int height) {
		// Runs before cdfEnabled and the percentile indexes are read below.
		data.ensureHasCDF();
		Color fillColor;

		// Unselected series, or series without both the CDF and percentiles, get one color for
		// every bin.
		if(unselected || (!data.cdfEnabled || !data.percentilesEnabled)) {
			// same color, if not p0-...-p3 binning, or when drawing unselected items
			fillColor = unselected ? gainsboroColor : app.fillColor;
		} else {
			// Bins below lowPercentileIndex use the lower color and bins above highPercentileIndex
			// the upper color. The two boundary bins are split into halves, and a bin that is both
			// boundaries gets lower and upper halves.
			if(i < data.lowPercentileIndex) {
				// ...-p0 bin
				fillColor = app.lowerFillColor;
			} else if(i == data.lowPercentileIndex) {
				// p0-p1 bin
				double wh = w/2;
				g.setColor(app.lowerFillColor);
				scratchRect.setFrame(x, height-py, wh, py);
				g.fill(scratchRect);
				g.setColor(i == data.highPercentileIndex ? app.upperFillColor : app.fillColor);
				scratchRect.setFrame(x+wh, height-py, wh, py);
				g.fill(scratchRect);
				// Returning here skips the outline, which is fine because this branch is reached
				// only for selected series.
				return;
			} else if(data.lowPercentileIndex < i && i < data.highPercentileIndex) {
				// p1-p2 bin
				fillColor = app.fillColor;
			} else if(i == data.highPercentileIndex) {
				// p2-p3 bin
				double wh = w/2;
				g.setColor(app.fillColor);
				scratchRect.setFrame(x, height-py, wh, py);
				g.fill(scratchRect);
				g.setColor(app.upperFillColor);
				scratchRect.setFrame(x+wh, height-py, wh, py);
				g.fill(scratchRect);
				return;
			} else {
				// p3-... bin
				fillColor = app.upperFillColor;
			}
		}

		g.setColor(fillColor);
		scratchRect.setFrame(x, height-py, w, py);
		g.fill(scratchRect);

		// Greyed bars get a whiteSmokeColor outline so adjacent bins stay distinguishable.
		if(unselected) {
			g.setColor(whiteSmokeColor);
			g.setStroke(LineArrowGeometry.outlineStroke());
			g.draw(scratchRect);
		}
	}

	@Override
	protected void paintChart(Graphics2D g, int idx) {
		HistogramData d = dataList.get(idx);
		Appearance app = appearances.get(idx);

		g.setColor(d.cdfEnabled && d.percentilesEnabled ? app.lowerFillColor : app.fillColor);
		g.fillRect(5, 10, 2, 4);
		g.setColor(app.fillColor);
		g.fillRect(7, 7, 2, 7);
		g.fillRect(9, 5, 2, 9);
		g.fillRect(11, 6, 2, 8);
		g.fillRect(13, 8, 2, 6);
		g.setColor(d.cdfEnabled && d.percentilesEnabled ? app.upperFillColor : app.fillColor);
		g.fillRect(15, 10, 2, 4);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// scratchRect is transient and would be null after deserialization without this line,
		// breaking drawBin.
		scratchRect = new Rectangle2D.Double();
	}
}
