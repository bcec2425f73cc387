package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

public class Plot extends Chart2DPlot {

	private static final long serialVersionUID = -3081404804951469020L;

	/////////////// System section ///////////////

	/**
	 * @deprecated
	 * Use {@link #Plot(Presentable owner, boolean dynamicPresentation,
	double x, double y, double w, double h,
	Color backColor, Color borderColor, double rx, double ry, double ro, double ra,
	Color depth3DColor, Color fontColor, Color statsColor,
	double statsPosition, Direction legendPosition,
	ScaleType scaleTypeX, double minimumX, double maximumX, ScaleType scaleTypeY, double minimumY, double maximumY,
	GridPosition gridPositionX, GridPosition gridPositionY, Color gridLineColor, Color gridTextColor,
	List<DataSet> dataSets, List<String> legendLabels, List<Chart2DPlot.Appearance> appearances)}
	 */
	@Deprecated

	public Plot(
			Presentable owner, boolean dynamicPresentation,
			int x, int y, int width, int height,
			Color backColor, Color borderColor,
			int rx, int ry, int rd, int ra, Color depth3DColor,
			Color fontColor, Color statsColor, int statsPosition, Direction legendPosition,
			ScaleType scaleTypeX, double minimumX, double maximumX,
			ScaleType scaleTypeY, double minimumY, double maximumY,
			GridPosition gridPositionX, GridPosition gridPositionY, Color gridLineColor, Color gridTextColor,
			List<DataSet> dataSets, List<String> legendLabels, List<Chart2DPlot.Appearance> appearances)
	{
		this(owner, dynamicPresentation, (double)x, (double)y, (double)width, (double)height, backColor, borderColor, rx, ry, rd, ra, depth3DColor,
				fontColor, statsColor, statsPosition, legendPosition, scaleTypeX, minimumX, maximumX, scaleTypeY, minimumY, maximumY,
				gridPositionX, gridPositionY, gridLineColor, gridTextColor,
				dataSets, legendLabels, appearances);
	}

	public Plot(
			Presentable owner, boolean dynamicPresentation,
			double x, double y, double w, double h,
			Color backColor, Color borderColor,
			double rx, double ry, double rd, double ra, Color depth3DColor,
			Color fontColor, Color statsColor, double statsPosition, Direction legendPosition,
			ScaleType scaleTypeX, double minimumX, double maximumX,
			ScaleType scaleTypeY, double minimumY, double maximumY,
			GridPosition gridPositionX, GridPosition gridPositionY, Color gridLineColor, Color gridTextColor,
			List<DataSet> dataSets, List<String> legendLabels, List<Chart2DPlot.Appearance> appearances)
	{
		super(owner, dynamicPresentation, x, y, w, h, backColor, borderColor, rx, ry, rd, ra, depth3DColor,
				fontColor, statsColor, statsPosition, legendPosition, scaleTypeY, minimumY, maximumY,
				gridPositionX, gridPositionY, gridLineColor, gridTextColor,
				dataSets, legendLabels, appearances);

		properties.scaleTypeX = scaleTypeX;
		properties.minimumX = minimumX;
		properties.maximumX = maximumX;

		initGrids();
	}

	/**
	 * This is a constructor for internal use in MireMex.
	 * <p><p>This constructor should not be used in user models or experiments.
	 */
	@MireMexInternalAPI
	public Plot(Presentable owner, int apiUsage, int apiVersion) {
		super(owner, apiUsage, apiVersion);
		initGrids();
	}
	/////////////// end of System section ///////////////

	private double minimumXValue, maximumXValue;
	private double minimumYValue, maximumYValue;

	private GridAxis gridX, gridY;

	/**
	 * Set fixed range for grid horizontal axis of the plot
	 *
	 * @param minimum value
	 * @param maximum value
	 */
	public void setFixedHorizontalScale(double minimum, double maximum) {
		properties.scaleTypeX = SCALE_FIXED;
		properties.minimumX = minimum;
		properties.maximumX = maximum;

		initGrids();
		refreshIfNotRunning();
	}

	/**
	 * Set fixed range for grid vertical axis of the plot
	 *
	 * @param minimum value
	 * @param maximum value
	 */
	@Override
	public void setFixedVerticalScale(double minimum, double maximum) {
		super.setFixedVerticalScale(minimum, maximum);
		initGrids();
		refreshIfNotRunning();
	}


	/**
	 * Redraw plot
	 */
	@Override
	public void refresh() {

		// calc scale
		if (properties.scaleTypeX != SCALE_AUTO_FROM_0) {
			minimumXValue = Double.POSITIVE_INFINITY;
			maximumXValue = Double.NEGATIVE_INFINITY;
		} else {
			minimumXValue = 0;
			maximumXValue = 0;
		}

		if (properties.scaleTypeY != SCALE_AUTO_FROM_0) {
			minimumYValue = Double.POSITIVE_INFINITY;
			maximumYValue = Double.NEGATIVE_INFINITY;
		} else {
			minimumYValue = 0;
			maximumYValue = 0;
		}

		for (int i = 0; i < dataSets.size(); i++) {
			DataSet dset = dataSets.get(i);
			if (dset.getXMin() < minimumXValue && dset.getXMin() != Double.NEGATIVE_INFINITY)
				minimumXValue = dset.getXMin();
			if (dset.getXMax() > maximumXValue && dset.getXMax() != Double.POSITIVE_INFINITY)
				maximumXValue = dset.getXMax();
			if (dset.getYMin() < minimumYValue && dset.getYMin() != Double.NEGATIVE_INFINITY)
				minimumYValue = dset.getYMin();
			if (dset.getYMax() > maximumYValue && dset.getYMax() != Double.POSITIVE_INFINITY)
				maximumYValue = dset.getYMax();
		}

		// autoranging
		if (gridX != null && properties.scaleTypeX != SCALE_FIXED)
			gridX.setRange(minimumXValue, maximumXValue);
		if (gridY != null && properties.scaleTypeY != SCALE_FIXED)
			gridY.setRange(minimumYValue, maximumYValue);

		super.refresh();
	}

	/**
	 * Create and setup horizontal and vertical grids for the plot with the specified ranges
	 */
	private void initGrids()
	{
		if (properties.scaleTypeX == SCALE_FIXED && !(properties.minimumX < properties.maximumX))
			throw EngineUtils.presentableError(presentable, UiMessages.INVALID_FIXED_X_RANGE);
		if (properties.scaleTypeY == SCALE_FIXED && !(properties.minimumY < properties.maximumY))
			throw EngineUtils.presentableError(presentable, UiMessages.INVALID_FIXED_Y_RANGE);

		if (properties.gridPositionX != GRID_NONE) {
			gridX = new GridAxis(EAST, properties.scaleTypeX == SCALE_FIXED, properties.scaleTypeX == SCALE_FIXED,
					properties.gridPositionX, LineArrowGeometry.defaultFont(), properties.gridLineColor, properties.gridTextColor, true);
			gridX.setSize(properties.picWidth, properties.picHeight);
			switch (properties.scaleTypeX) {
				case SCALE_AUTO:
				case SCALE_AUTO_FROM_0:
					// will be calculated at drawing time
					break;
				case SCALE_FIXED:
					// set static grid minimum/maximum
					gridX.setRange(properties.minimumX, properties.maximumX);
					break;
				default:
					throw new RuntimeException(String.format(UiMessages.UNSUPPORTED_X_SCALE_TYPE, properties.scaleTypeX));
			}
		}
		if (properties.gridPositionY != GRID_NONE) {
			gridY = new GridAxis(NORTH, properties.scaleTypeY == SCALE_FIXED, properties.scaleTypeY == SCALE_FIXED,
					properties.gridPositionY, LineArrowGeometry.defaultFont(), properties.gridLineColor, properties.gridTextColor, true);
			gridY.setSize(properties.picWidth, properties.picHeight);
			switch (properties.scaleTypeY) {
				case SCALE_AUTO:
				case SCALE_AUTO_FROM_0:
					// will be calculated at drawing time
					break;
				case SCALE_FIXED:
					// set static grid minimum/maximum
					gridY.setRange(properties.minimumY, properties.maximumY);
					break;
				default:
					throw new RuntimeException(String.format(UiMessages.UNSUPPORTED_Y_SCALE_TYPE, properties.scaleTypeY));
			}
		}
	}

	/**
	 * Draw grid and data sets of the plot
	 *
	 * @param g - graphic context
	 * @param w - plot width
	 * @param h - plot height
	 */
	@Override
	protected void paintBackground(Graphics2D g, int w, int h) {
		super.paintBackground(g, w, h);

		if (gridX != null) {
			gridX.setSize(w, h);
		}
		if (gridY != null) {
			gridY.setSize(w, h);
		}

		if (dataSets.size() > 0) {

			g.setClip(0, 0, w, h);

			double minimumX = 0;
			double maximumX = 0;
			double minimumY = 0;
			double maximumY = 0;

			switch (properties.scaleTypeX) {
				case SCALE_AUTO:
				case SCALE_AUTO_FROM_0:
					minimumX = gridX == null ? this.minimumXValue : gridX.getMinimum();
					maximumX = gridX == null ? this.maximumXValue : gridX.getMaximum();
					if (properties.scaleTypeX == Chart.ScaleType.SCALE_AUTO_FROM_0) {
						if (minimumX > 0) // chart starts from zero
							minimumX = 0;
						else if (maximumX < 0) // chart ends at zero
							maximumX = 0;
					}
					break;
				case SCALE_FIXED:
					minimumX = properties.minimumX;
					maximumX = properties.maximumX;
					break;
			}
			switch (properties.scaleTypeY) {
				case SCALE_AUTO:
				case SCALE_AUTO_FROM_0:
					minimumY = gridY == null ? this.minimumYValue : gridY.getMinimum();
					maximumY = gridY == null ? this.maximumYValue : gridY.getMaximum();
					if (properties.scaleTypeY == Chart.ScaleType.SCALE_AUTO_FROM_0) {
						if (minimumY > 0) // chart starts from zero
							minimumY = 0;
						else if (maximumY < 0) // chart ends at zero
							maximumY = 0;
					}
					break;
				case SCALE_FIXED:
					minimumY = properties.minimumY;
					maximumY = properties.maximumY;
					break;
			}
			double deltaX = maximumX - minimumX;
			double deltaY = maximumY - minimumY;

			if (!hasSelection()) {
				for (int i = 0; i < dataSets.size(); i++)
					drawSeries(g, i, false, minimumX, deltaX, minimumY, deltaY, w, h);
			} else {
				for (int i = 0; i < dataSets.size(); i++) {
					if (!isSelected(i))
						drawSeries(g, i, true, minimumX, deltaX, minimumY, deltaY, w, h);
				}
				for (int i = 0; i < dataSets.size(); i++) {
					if (isSelected(i))
						drawSeries(g, i, false, minimumX, deltaX, minimumY, deltaY, w, h);
				}
			}
			g.setClip(null);
		}

		if (gridX != null) {
			gridX.paint(g);
		}
		if (gridY != null) {
			gridY.paint(g);
		}
	}

	/**
	 * Draw data set of the plot
	 *
	 * @param g   - graphic context
	 * @param index - index of the data set
	 * @param selected - draw the data set in the common dimmed color instead of its own color
	 * @param minimumX - X minimum
	 * @param deltaX - X delta
	 * @param minimumY - Y minimum
	 * @param deltaY - Y delta
	 * @param w - plot width
	 * @param h - plot height
	 */
	private void drawSeries(Graphics2D g, int index, boolean selected, double minimumX, double deltaX, double minimumY, double deltaY, int w, int h) {
		DataSet dset = dataSets.get(index);
		Appearance app = appearances.get(index);
		int dataSetSize = dset.size();
		if (dataSetSize == 0)
			return;

		g.setColor(selected ? gainsboroColor : app.color);
		g.setStroke(app.lineStroke);

		int seriesLength = dataSetSize - 1;
		int i = 0;

		int currentPointX = (int) ((dset.getX(i) - minimumX) / deltaX * w);
		int currentPointY = (int) (h - (dset.getY(i) - minimumY) / deltaY * h);

		if (app.pointStyle != POINT_NONE && isInside(currentPointX, currentPointY, w, h))
			drawPoint(g, currentPointX, currentPointY, app.pointStyle);

		int previousPointX;
		int previousPointY;

		for (int s = 0; s < seriesLength; s++) {
			i++;
			previousPointX = currentPointX;
			previousPointY = currentPointY;

			currentPointX = (int) ((dset.getX(i) - minimumX) / deltaX * w);
			currentPointY = (int) (h - (dset.getY(i) - minimumY) / deltaY * h);

			if (currentPointX == previousPointX && currentPointY == previousPointY)
				continue;

			if (app.fillAreaUnderLine && (isInside(previousPointX, previousPointY, w, h) || isInside(currentPointX, currentPointY, w, h))) {
				// down to the bottom of the picture, under the line as it is drawn (a step keeps the previous value)
				int fillY = app.interpolationType == INTERPOLATION_LINEAR ? currentPointY : previousPointY;
				g.fillPolygon(new int[] {previousPointX, currentPointX, currentPointX, previousPointX},
						new int[] {previousPointY, fillY, h, h}, 4);
			}
			if (app.drawingLine && (isInside(previousPointX, previousPointY, w, h) || isInside(currentPointX, currentPointY, w, h))) {
				if (app.interpolationType == INTERPOLATION_LINEAR) {
					g.drawLine(previousPointX, previousPointY, currentPointX, currentPointY);
				} else { // staircase
					g.drawLine(previousPointX, previousPointY, currentPointX, previousPointY);
					g.drawLine(currentPointX, previousPointY, currentPointX, currentPointY);
				}
			}
			if (app.pointStyle != POINT_NONE && isInside(currentPointX, currentPointY, w, h))
				drawPoint(g, currentPointX, currentPointY, app.pointStyle);
		}
	}

}
