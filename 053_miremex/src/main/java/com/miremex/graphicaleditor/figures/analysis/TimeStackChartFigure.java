/*
 * Builds the editor preview of a stacked time chart from its model. createShape parses only the
 * upper vertical bound and the time window; the lower bound is fixed at zero. It then builds the
 * engine TimeStackChart from the model's layout, colors and label settings. createShapeData makes
 * one DataSet per dataset expression from generated samples, cached in data, together with
 * parallel title and color lists. It refills an existing shape in place and leaves the lists for
 * the constructor.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.TimeStackChart;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.helpers.EngineChartEnums;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.util.ErrorHandlingUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 *Figure for TimeStackChart chart
 * <br>
 * <li> each expression is shown as a data set of sample points spread over the time window
 */
public class TimeStackChartFigure extends AbstractChartFigure
{
	private com.miremex.engine.analysis.TimeStackChart shape;

	private ArrayList<DataSet> dataSets;

	private ArrayList<String> titles;

	private ArrayList<Color> colors;

	/**
	 * Same layout as in the plot figure: interleaved x,y pairs, 2 * POINT_COUNT doubles per
	 * series, 50 per expression here.
	 */
	private double[] data;

	private static final int POINT_COUNT = 25;

	double scaleTo = 100;

	double timeWindow = 60;

	public TimeStackChartFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart chart)
	{
		super(chart);
	}

	@Override
	public com.miremex.engine.analysis.TimeStackChart getShape()
	{
		return shape;
	}

	/**
	 * Creates sample data for the shape from the chart's expressions.
	 * Fill data sets, titles and colors lists.
	 */
	@Override
	public void createShapeData()
	{
		final com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart src = (com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart)chart;
		if(shape != null)
			shape.removeAll();

		// Regenerates every series only when the expression count changes the needed length;
		// otherwise the cached values are replayed.
		boolean forceCreateData = data == null || data.length != POINT_COUNT * 2 * src.getDatasetExpressions().size();
		if(forceCreateData)
			data = new double[2 * POINT_COUNT * src.getDatasetExpressions().size()];

		dataSets = new ArrayList<DataSet>();
		colors = new ArrayList<Color>();
		titles = new ArrayList<String>();

		// With 25 points and a 60 window, dt = 0.99 * 60 / 24 = 2.475, so the last x is 59.4.
		double dt = 0.99 * timeWindow / (POINT_COUNT - 1);
		int seriesIndex = 0;
		for (OMColoredExpression expr : (List<OMColoredExpression>) (List) src.getDatasetExpressions())
		{
			DataSet ds = new DataSet(POINT_COUNT);

			for (int i = 0; i < POINT_COUNT; i++)
			{
				int pIndex = seriesIndex * 2 * POINT_COUNT + i * 2;
				if (forceCreateData)
				{
					double x = i * dt;

					double harmonic = 5 * (1.2 / (seriesIndex + 1.2) + 0.7);
					double amplitude = 10. / (seriesIndex + 10);
					double s = (1 - (seriesIndex % 2) * 2);
					double shift = 0.20 * timeWindow * seriesIndex;

					// Same decaying sine as the plot figure, but around a 1.5 offset with the
					// lower bound fixed at 0; at x = 0 series 0 gives sin(0) = 0, so y = 1.5.
					double y = 0 + 1.5 + 1.05 / Math.exp(0.6 * x / timeWindow) * amplitude * s * (scaleTo - 0) * Math.sin(harmonic * (x + shift) / timeWindow);

					data[pIndex] = x;
					data[pIndex + 1] = Math.abs(y);  // keep stacked values non-negative
				}

				// Cached values are reused unchanged so the preview stays stable between
				// regenerations.
				ds.add(data[pIndex], data[pIndex + 1]);
			}

			// Incremented only after the inner loop, which needs the current index for pIndex.
			seriesIndex++;

			dataSets.add(ds);
			colors.add(Utilities.createAWTColor(expr.getColor()));
			titles.add(expr.getTitle());

			// Only the title and color are passed; this chart takes no per-series line or point
			// style.
			if(shape != null)
				shape.addDataSet(ds, expr.getTitle(), Utilities.createAWTColor(expr.getColor()));
		}

		if(shape != null)
			shape.update();
	}


	@Override
	public void createShape()
	{
		final com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart src = (com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart)chart;

		try
		{
			// Unlike the plot figure, scaleTo is not reset first, so an unparsable value keeps the
			// previous upper bound.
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
			shape = new com.miremex.engine.analysis.TimeStackChart(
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
					scaleTo,
					(Chart.GridPosition) EngineChartEnums.getEngineObject(src.getLabels().getHorLabelsPosition()),
					(Chart.GridPosition) EngineChartEnums.getEngineObject(src.getLabels().getVerLabelsPosition()),
					Utilities.createAWTColor(src.getChartArea().getGridColor()),
					Utilities.createAWTColor(src.getLabels().getTextColor()),
					dataSets, titles, colors)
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
			"Chart Vertical Scale To Code",
			"Labels Horizontal Position",
			"Labels Vertical Position",
			"Chart Area Grid Color",
			"Labels Text Color",
            "Label Format"
	});

	/**
	 * Properties that affect the data sets
	 */
	private static final Set dataProperties = Utilities.createHashSet(new String[]{
			"Dataset Expression Added",
			"Dataset Expression Removed",
			"Item Expression",
			"Item Color",
			"Item Title"
	});

	static
	{
		// Merges the data properties into the full set, so every data-affecting change also counts
		// as a relevant change.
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
