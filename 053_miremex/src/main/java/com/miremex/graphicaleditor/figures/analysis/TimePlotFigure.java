/*
 * Builds the editor preview of a time plot chart from its model. createShape parses the vertical
 * scale bounds and the time window from the chart's expression strings, keeping the current field
 * value for any that is not a number, then builds the engine TimePlot from the model's layout,
 * colors, legend and label settings. createShapeData makes one DataSet per dataset expression,
 * filled with generated decaying sine samples that are cached in data. If a shape exists, it
 * refills that shape in place; the built lists are what createShape hands to the engine
 * constructor.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.Chart2DPlot;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.TimePlot;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.helpers.EngineChartEnums;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 *Figure for TimePlot chart
 * <br>
 * <li> each expression is shown as a data set of sample points spread over the time window
 */
public class TimePlotFigure extends AbstractChartFigure
{
	/**
	 * Stays null until createShape builds it; createShapeData then only fills the lists.
	 */
	private com.miremex.engine.analysis.TimePlot shape;

	private ArrayList<DataSet> dataSets;

    private ArrayList<Chart2DPlot.Appearance> appearances;

	private ArrayList<String> titles;

	/**
	 * Interleaved x,y pairs, series after series, 2 * POINT_COUNT doubles per series; with 3
	 * expressions it holds 180 values, and series 1, point 2 starts at index 1*60 + 4 = 64.
	 */
	private double[] data;

	private static final int POINT_COUNT = 30;

	/**
	 * These three values are kept whenever the matching expression string does not parse as a
	 * number.
	 */
	double scaleFrom = 0;

	double scaleTo = 100;

	double timeWindow = 60;

	public TimePlotFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot chart)
	{
		super(chart);
	}

	@Override
	public com.miremex.engine.analysis.TimePlot getShape()
	{
		return shape;
	}

	/**
	 * Creates sample data for the shape from the chart's expressions.
	 * Fill data sets, titles and appearances lists.
	 */
	@Override
	public void createShapeData()
	{
		final com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot src = (com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot)chart;
		if(shape != null)
			shape.removeAll();

		int lSeriesCount = src.getDatasetExpressions().size();

		// Cached samples are reused only while the array length still matches the expression
		// count, so adding or removing an expression regenerates every series; with no expressions
		// the array is empty and the loop below does not run.
		boolean forceCreateData = data == null || data.length != POINT_COUNT * 2 * lSeriesCount;
		if(forceCreateData)
			data = new double[2 * POINT_COUNT * lSeriesCount];

		dataSets = new ArrayList<DataSet>();
        appearances = new ArrayList<Chart2DPlot.Appearance>();
		titles = new ArrayList<String>();

		// Spaces the points so that the last one, 29 * dt, lands at 0.99 of the window; with a 60
		// window, dt is about 2.048.
		double dt = 0.99 * timeWindow / (POINT_COUNT - 1);
		int seriesIndex = 0;
		for (OMPlotExpression expr : (List<OMPlotExpression>) (List) src.getDatasetExpressions())
		{
			DataSet ds = new DataSet(POINT_COUNT);

			for (int i = 0; i < POINT_COUNT; i++)
			{
				int pIndex = seriesIndex * 2 * POINT_COUNT + i * 2;
				if (forceCreateData)
				{
					double x = i * dt;

					// Each series gets its own curve: series 0 has harmonic 8.5 and amplitude 1,
					// series 1 has amplitude 10/11; the sign flips between +1 and -1, and each
					// series is phase-shifted by a further 20% of the window.
					double harmonic = 5 * (1.2 / (seriesIndex + 1.2) + 0.7);
					double amplitude = 10. / (seriesIndex + 10);
					double s = (1 - (seriesIndex % 2) * 2);
					double shift = 0.20 * timeWindow * seriesIndex;

					// The envelope starts at 1.05 times the scale span at x = 0 and decays
					// exponentially to about 0.58 of that at the end of the window.
					double y = 1.05 / Math.exp(0.6 * x / timeWindow) * amplitude * s * (scaleTo - scaleFrom);

					data[pIndex] = x;
					// Oscillates around scaleFrom, so half the swing falls below the lower bound.
					data[pIndex + 1] = scaleFrom + y * Math.sin(harmonic * (x + shift) / timeWindow);
				}

				// On a cached run the stored values are reused, so the preview does not change
				// when a property that keeps the expression count changes.
				ds.add(data[pIndex], data[pIndex + 1]);
			}

			// Must come after the inner loop because pIndex uses the current series index.
			seriesIndex++;

            Chart2DPlot.Appearance chartAppearance = new Chart2DPlot.Appearance(
                    Utilities.createAWTColor(expr.getColor()),
                    src.isDrawLine(),
                    src.isFillAreaUnderLine(),
                    (Chart.InterpolationType) EngineChartEnums.getEngineObject(src.getInterpolation()),
                    expr.getLineWidth(),
                    (Chart.PointStyle) EngineChartEnums.getEngineObject(expr.getPointStyle()));

			dataSets.add(ds);
			titles.add(expr.getTitle());
            appearances.add(chartAppearance);

			// With an existing shape the new data set is added in place; the same values also go
			// into the lists for a later createShape.
			if(shape != null)
				shape.addDataSet(
						ds,
						expr.getTitle(),
						Utilities.createAWTColor(expr.getColor()),
						src.isDrawLine(),
						src.isFillAreaUnderLine(),
						(Chart.InterpolationType) EngineChartEnums.getEngineObject(src.getInterpolation()),
						expr.getLineWidth(),
						(Chart.PointStyle) EngineChartEnums.getEngineObject(expr.getPointStyle()));
		}

		if(shape != null)
			shape.update();
	}


	@Override
	public void createShape()
	{
		final com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot src = (com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot)chart;

		try
		{
			scaleFrom = Double.valueOf(src.getVerScaleFromExpression());
		} catch (NumberFormatException ex)
		{
		}

		// Set before the upper bound is parsed, so a non-numeric upper bound follows the lower
		// one: from "20" and to "abc" give a 20..120 scale.
		scaleTo = scaleFrom + 100;
		try
		{
			scaleTo = Double.valueOf(src.getVerScaleToExpression());
		} catch (NumberFormatException ex)
		{
		}

		try
		{
			timeWindow = Double.valueOf(src.getTimeWindowExpression());
		} catch (NumberFormatException ex)
		{
		}


		try{
			// The anonymous subclass only forces the Java2D Swing presentation.
			shape = new com.miremex.engine.analysis.TimePlot(
					null, true, 0, 0,
					src.getWidth(),
					src.getHeight(),
					Utilities.createAWTColor(src.getBackgroundColor()),
					Utilities.createAWTColor(src.getBorderColor()),
					src.getChartArea().getXOffset(),
					src.getChartArea().getYOffset(),
					src.getChartArea().getWidth(),
					src.getChartArea().getHeight(),
					Utilities.createAWTColor(src.getChartArea().getBackgroundColor()),
					Utilities.createAWTColor(src.getChartArea().getBorderColor()),
					Utilities.createAWTColor(src.getLegend().getTextColor()),
					src.isShowLegend() ? src.getLegend().getSize() : 0,
					(Chart.Direction) EngineChartEnums.getEngineObject(src.getLegend().getPlace()),
					timeWindow,
					Chart.WINDOW_MOVES_WITH_DATA,
					ModelUtilitiesEx.getDateFormatPattern(src.getLabelFormat()),
					(Chart.ScaleType) EngineChartEnums.getEngineObject(src.getVerScaleType()),
					scaleFrom, scaleTo,
					(Chart.GridPosition) EngineChartEnums.getEngineObject(src.getLabels().getHorLabelsPosition()),
					(Chart.GridPosition) EngineChartEnums.getEngineObject(src.getLabels().getVerLabelsPosition()),
					Utilities.createAWTColor(src.getChartArea().getGridColor()),
					Utilities.createAWTColor(src.getLabels().getTextColor()),
					dataSets, titles, appearances)
			{
				private static final long serialVersionUID = 1L;

				@Override
				public boolean isJava2DSwingPresentation()
				{
					return true;
				}
			};

			setupChartForDateFormatting(shape, src);

			shape.update();
		}
		catch(Exception e)
		{
			// Any failure while building is logged, not thrown.
			ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
		}
	}


	/**
	 * Relevant properties are from chart and these from dataset
	 */
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{
			"x",
			"y",
			"Width",
			"Height",
			"Abstract Chart Background Color",
			"Abstract Chart Border Color",
			"Chart Area X Offset",
			"Chart Area Y Offset",
			"Chart Area Width",
			"Chart Area Height",
			"Chart Area Background Color",
			"Chart Area Border Color",
			"Legend Text Color",
			"Legend Size",
			"Legend Place",
			"Show Legend",
			"Time Window Expression Code",
			"Chart Vertical Scale Type",
			"Chart Vertical Scale From Code",
			"Chart Vertical Scale To Code",
			"Labels Horizontal Position",
			"Labels Vertical Position",
			"Chart Area Grid Color",
			"Labels Text Color",
            "Label Format",

            "Draw Line",
            "Fill Area Under Line",
            "Interpolation"
	});

	/**
	 * Properties that affect the data sets
	 */
	private static final Set dataProperties = Utilities.createHashSet(new String[]{
            "Abstract Plot Data Item Added",
            "Abstract Plot Data Item Removed",
            "Draw Line",
            "Fill Area Under Line",
			"Item Expression",
			"Interpolation",
			"Item Line Width",
			"Item Point Style",
			"Item Color",
			"Item Title"
	});

	/**
	 * Merges the data properties into the full set, so every data-affecting change also counts as
	 * a relevant change.
	 */
	static
	{
		relevantProperties.addAll(dataProperties);
	}

	@Override
	public Set<String> getRelevantProperties()
	{
		// Returns the shared static set itself, not a copy.
		return relevantProperties;
	}

	@Override
	protected Set getDataRelevantProperties()
	{
		return dataProperties;
	}

}
