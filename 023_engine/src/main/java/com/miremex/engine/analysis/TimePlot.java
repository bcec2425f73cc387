package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;

import java.awt.Color;
import java.util.List;

/**
 * A plot of data sets over model time: the x values of the data sets are the times their values
 * were recorded.
 */
public class TimePlot extends Plot {

	private static final long serialVersionUID = 2871365260337781620L;

	/**
	 * A time plot showing the last {@code timeWindow} time units of its data sets: the plot of the
	 * given look with its horizontal axis over the time window, moving as the window type says,
	 * labelled with the date format given (or plain numbers for null).
	 */
	public TimePlot(Presentable owner, boolean visible, double x, double y, double width, double height,
			Color backColor, Color borderColor,
			double picOffsetX, double picOffsetY, double picWidth, double picHeight,
			Color picBackgroundColor, Color picBorderColor, Color legendTextColor, double legendSize, Direction legendPos,
			double timeWindow, TimeWindowMovementType timeWindowMovementType, String dateFormatPattern,
			ScaleType scaleType, double minimum, double maximum, GridPosition gridPositionX, GridPosition gridPositionY,
			Color gridLineColor, Color gridTextColor,
			List<DataSet> dataSets, List<String> legendLabels, List<Chart2DPlot.Appearance> appearances) {
		super(owner, visible, x, y, width, height, backColor, borderColor,
				picOffsetX, picOffsetY, picWidth, picHeight,
				picBackgroundColor, picBorderColor, legendTextColor, legendSize, legendPos,
				SCALE_AUTO, 0, timeWindow, scaleType, minimum, maximum, gridPositionX, gridPositionY,
				gridLineColor, gridTextColor, dataSets, legendLabels, appearances);
		properties.timeWindowMovementType = timeWindowMovementType;
		properties.dateFormatPattern = dateFormatPattern;
	}

	/**
	 * This is a constructor for internal use in MireMex.
	 * <p><p>This constructor should not be used in user models or experiments.
	 */
	@MireMexInternalAPI
	public TimePlot(Presentable owner, int apiUsage, int apiVersion) {
		super(owner, apiUsage, apiVersion);
	}
}
