package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A chart of data sets over model time stacked one on another: the area of each data set lies on
 * top of the areas of the data sets added before it. The data sets are recorded at the same times,
 * so point i of every data set belongs to the same moment.
 */
public class TimeStackChart extends Chart2D {

	private static final long serialVersionUID = -5214090634211548862L;

	/**
	 * Parallel to the data sets.
	 */
	private List<Color> colors;

	/**
	 * A time stack chart showing the last {@code timeWindow} time units of its data sets, with the
	 * vertical scale up to {@code maximum}, the time window moving as its type says and labelled with
	 * the date format given (or plain numbers for null); {@code dataColors} are the areas' colors.
	 */
	public TimeStackChart(Presentable owner, boolean visible, double x, double y, double width, double height,
			Color backColor, Color borderColor,
			double picOffsetX, double picOffsetY, double picWidth, double picHeight,
			Color picBackgroundColor, Color picBorderColor, Color legendTextColor, double legendSize, Direction legendPos,
			double timeWindow, TimeWindowMovementType timeWindowMovementType, String dateFormatPattern,
			ScaleType scaleType, double maximum, GridPosition gridPositionX, GridPosition gridPositionY,
			Color gridLineColor, Color gridTextColor,
			List<DataSet> dataSets, List<String> names, List<Color> dataColors) {
		super(owner, visible, x, y, width, height, backColor, borderColor,
				picOffsetX, picOffsetY, picWidth, picHeight,
				picBackgroundColor, picBorderColor, legendTextColor, legendSize, legendPos,
				scaleType, 0, maximum, gridPositionX, gridPositionY, gridLineColor, gridTextColor, dataSets, names);
		colors = dataColors != null ? dataColors : new ArrayList<>();
		properties.maximumX = timeWindow;
		properties.timeWindowMovementType = timeWindowMovementType;
		properties.dateFormatPattern = dateFormatPattern;
	}

	/**
	 * This is a constructor for internal use in MireMex.
	 * <p><p>This constructor should not be used in user models or experiments.
	 */
	@MireMexInternalAPI
	public TimeStackChart(Presentable owner, int typeId, int id) {
		super(owner, typeId, id);
		colors = owner.getShapeChartDataColors(typeId, id);
		if (colors == null) {
			colors = new ArrayList<>();
		}
	}

	/**
	 * Adds a data set on top of the stack.
	 *
	 * @param dataSet the data set (x: time, y: value)
	 * @param name the name shown in the legend
	 * @param color the color of its area
	 */
	public void addDataSet(DataSet dataSet, String name, Color color) {
		colors.add(color);
		addDataSet(dataSet, name);
	}

	/**
	 * @return the color of the data set with the given index
	 */
	public Color getColor(int index) {
		return colors.get(index);
	}

	@Override
	protected void paintChart(Graphics2D g, int index) {
		g.setColor(getColor(index));
		g.fillRect(5, 5, 12, 10);
	}

	@Override
	protected void paintBackground(Graphics2D g, int w, int h) {
		super.paintBackground(g, w, h);
		int count = dataSets.size();
		if (count == 0) {
			return;
		}
		int n = Integer.MAX_VALUE;
		for (DataSet dataSet : dataSets) {
			n = Math.min(n, dataSet.size());
		}
		if (n < 2) {
			return;
		}
		DataSet first = dataSets.get(0);
		double minX = first.getX(0);
		double maxX = first.getX(n - 1);
		// tops[k][i]: the top of the stack up to data set k at point i
		double[][] tops = new double[count][n];
		double maxY = 0;
		for (int i = 0; i < n; i++) {
			double sum = 0;
			for (int k = 0; k < count; k++) {
				sum += dataSets.get(k).getY(i);
				tops[k][i] = sum;
			}
			maxY = Math.max(maxY, sum);
		}
		if (maxX <= minX || maxY <= 0) {
			return;
		}
		for (int k = count - 1; k >= 0; k--) {
			Path2D.Double area = new Path2D.Double();
			area.moveTo(0, h);
			for (int i = 0; i < n; i++) {
				area.lineTo((first.getX(i) - minX) / (maxX - minX) * w, h - tops[k][i] / maxY * h);
			}
			area.lineTo(w, h);
			area.closePath();
			// Areas reach from the axis to their stack top and are filled from the top of the
			// stack down, so each lower area covers the lower part of the one above, leaving
			// every data set the band between its stack top and the one below.
			g.setColor(colors.get(k));
			g.fill(area);
		}
	}
}
