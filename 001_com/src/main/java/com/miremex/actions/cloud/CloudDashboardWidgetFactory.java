/*
 * Builds cloud dashboard Widget descriptions from run-configuration outputs by dispatching on the
 * type of the model element each output refers to. Simple data outputs get fixed presets with one
 * default-coloured item. Chart elements are translated setting by setting: their expressions
 * become ChartItems through chartItems, axis bounds go through parseAxisScale, time windows
 * through parseDoubleOrDefault, and colours are unpacked from packed integers. The number of chart
 * items also sets the widget width, and unsupported element or expression types end in
 * IllegalArgumentException.
 */
package com.miremex.actions.cloud;

import com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard.ChartItem;
import com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard.ColorMapping;
import com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard.Widget;
import com.miremex.cloud.service.miremex_8_3_0.api.project.data.Color;
import com.miremex.cloud.service.miremex_8_3_0.api.utils.WidgetFactory;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.cloud.RunConfigurationOutput;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractOrdinaryChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.ShowTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DoubleCompareTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.HistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ITitledExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.InterpolationEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.DirectionEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;
import com.miremex.util.CollectionUtils;

import java.util.List;
import java.util.OptionalDouble;

public class CloudDashboardWidgetFactory {
	private static final Color defaultColor = new Color(0, 50, 100);
	/**
	 * Created on the first getInstance call and reused by later calls; the factory holds no other
	 * state.
	 */
	private static CloudDashboardWidgetFactory instance;

	private CloudDashboardWidgetFactory() {
	}
	public static CloudDashboardWidgetFactory getInstance() {
		if (instance == null) {
			instance = new CloudDashboardWidgetFactory();
		}
		return instance;
	}

	public Widget createCloudOutputWidget(RunConfigurationOutput runConfigurationOutput) {
		IOutput output = (IOutput)runConfigurationOutput.getOutputReference().getElement();
		// The checks run in this order and the first matching type wins; an element of none of
		// these types throws IllegalArgumentException.
		if (output instanceof Output) {
			return WidgetFactory.createScalar(runConfigurationOutput.getName(), "3", "3");
		} else if (output instanceof DataSet) {
			// Raw data gets a single item whose data and label are the output name, auto-scaled
			// axes with placeholder bounds 0 and 1, and the one-item width from widgetWidth(1).
			ChartItem item = chartItem(runConfigurationOutput.getName());
			return WidgetFactory.createPlot(output.getName(), widgetWidth(1), "3", ScaleTypeEnum.AUTO.toString(), 0, 1, ScaleTypeEnum.AUTO.toString(), 0, 1, InterpolationEnum.LINEAR.toString(), item);
		} else if (output instanceof Statistics) {
			return WidgetFactory.createStatistics(runConfigurationOutput.getName());
		} else if (output instanceof HistogramData) {
			HistogramData hist = (HistogramData) output;
			// Histogram data keeps its own percentile settings, with PDF, CDF and mean shown and
			// upward bars at relative width 0.8.
			ChartItem item = chartItem(runConfigurationOutput.getName());
			return WidgetFactory.createHistogram(runConfigurationOutput.getName(), widgetWidth(1), "3", true, true, true, DirectionEnum.UP.toString(), 0.8, hist.isCalculatePercentiles(), hist.getLowPercent(), hist.getHighPercent(), item);
		} else if (output instanceof Histogram2DData) {
			Histogram2DData hist2d = (Histogram2DData) output;
			ChartItem item = chartItem(runConfigurationOutput.getName());
			return WidgetFactory.createHistogram2D(runConfigurationOutput.getName(), widgetWidth(1), "3", ShowTypeEnum.SHOW_ENVELOPES.toString(), hist2d.getEnvelopes(), item);
		} else if (output instanceof AbstractOrdinaryChart) {
			return ordinaryChartWidget(runConfigurationOutput, (AbstractOrdinaryChart) output);
		} else if (output instanceof AbstractPlot) {
			return plotWidget(runConfigurationOutput, (AbstractPlot) output);
		} else if (output instanceof TimeStackChart) {
			return timeStackChartWidget(runConfigurationOutput, (TimeStackChart) output);
		} else if (output instanceof TimeColorChart) {
			return timeColorChartWidget(runConfigurationOutput, (TimeColorChart) output);
		} else if (output instanceof Histogram) {
			return histogramWidget(runConfigurationOutput, (Histogram) output);
		} else if (output instanceof Histogram2D) {
			return histogram2DWidget(runConfigurationOutput, (Histogram2D) output);
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	private Widget histogram2DWidget(RunConfigurationOutput output, Histogram2D hist) {
		ChartItem[] chartItems = chartItems(output, hist.getHistogramDataExpressions());
		// Quartile percentiles are fixed here rather than taken from the chart.
		double[] percentiles = new double[] { 0.25, 0.5, 0.75 };
		return WidgetFactory.createHistogram2D(output.getName(), widgetWidth(chartItems.length), "3", hist.getShowType().toString(), percentiles, chartItems);
	}
	
	private String widgetWidth(int itemsCount) {
		// Example: one item gives "6", while two or more give "12", and so does an empty item
		// list.
		return itemsCount == 1 ? "6" : "12"; 
	}
	
	private Widget histogramWidget(RunConfigurationOutput output, Histogram hist) {
		ChartItem[] chartItems = chartItems(output, hist.getHistogramDataExpressions());
		// Percentile calculation is off here, with 10 and 10 in the positions where the
		// HistogramData branch passes its own low and high percentages.
		return WidgetFactory.createHistogram(output.getName(), widgetWidth(chartItems.length), "3", hist.isShowPDF(), hist.isShowCDF(), hist.isShowMean(), hist.getBars().getDirection().toString(), hist.getBars().getRelativeWidth(), false, 10, 10, chartItems);
	}
	
	private Widget timeStackChartWidget(RunConfigurationOutput output, TimeStackChart chart) {
		ChartItem[] chartItems = chartItems(output, chart.getDatasetExpressions());
		// The vertical minimum is the literal "0", so only the maximum comes from the chart; if it
		// does not parse as a number, a FIXED scale falls back to AUTO.
		AxisScale verScale = parseAxisScale(chart.getVerScaleType(), "0", chart.getVerScaleToExpression());
		// A time window expression that does not parse as a number becomes 100.
		double windowSize = parseDoubleOrDefault(chart.getTimeWindowExpression(), 100);
		return WidgetFactory.createTimeStackChart(output.getName(), widgetWidth(chartItems.length), "3", verScale.scaleType, verScale.min, verScale.max, InterpolationEnum.LINEAR.toString(), chart.getLabelFormat().toString(), windowSize, chart.getTimeWindowUnits().toString(), chartItems);
	}
	
	private Widget timeColorChartWidget(RunConfigurationOutput output, TimeColorChart chart) {
		ChartItem[] chartItems = chartItems(output, chart.getDatasetExpressions());
		List<com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping> conditions = chart.getColorConditionExpressions();
		// Checked once over all condition labels and passed with each index to
		// getChartItemCloudOutputName, the same way chartItems handles expression titles.
		boolean distinctTitles = CollectionUtils.isDistinct(conditions, ModelUtilities::getColorMappingLabel);
		// Filled index for index, so each cloud mapping sits at the same position as its model
		// condition.
		ColorMapping[] cloudConditions = new ColorMapping[conditions.size()];
		for (int i = 0; i < conditions.size(); ++i) {
			com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping condition = conditions.get(i);
			// A condition whose expression code parses as a number becomes a mapping against that
			// value; otherwise the mapping's data field carries the cloud output name built for
			// that condition.
			Double value = RunConfigurationUtils.tryParseDouble(condition.getExpression().getCode());
			if (value != null) {
				cloudConditions[i] = colorMappingForValue(
						value, 
						ModelUtilities.getColorMappingLabel(condition),
						condition.getColor(),
						condition.getCompareType());
			} else {
				cloudConditions[i] = colorMappingForData(
						ModelUtilities.getChartItemCloudOutputName(output, condition, distinctTitles, i), 
						ModelUtilities.getColorMappingLabel(condition), 
						condition.getColor(), 
						condition.getCompareType());
			}
		}
		double windowSize = parseDoubleOrDefault(chart.getTimeWindowExpression(), 100);
		return WidgetFactory.createTimeColorChart(output.getName(), widgetWidth(chartItems.length), "3", chart.getBars().getDirection().toString(), chart.getBars().getRelativeWidth(), toCloudColor(chart.getDefaultColor()), chart.getLabelFormat().toString(), windowSize, chart.getTimeWindowUnits().toString(), cloudConditions, chartItems);
	}
	
	/**
	 * Exactly one of value or data is set by these two builders, while label, colour and operator
	 * are filled the same way in both.
	 */
	private ColorMapping colorMappingForValue(Double value, String label, Integer color, DoubleCompareTypeEnum compareType) {
		ColorMapping colorMapping = new ColorMapping();
		colorMapping.value = value;
		colorMapping.label = label;
		colorMapping.color = toCloudColor(color);
		colorMapping.operator = compareType.getCloudOperator();
		return colorMapping;
	}
	
	private ColorMapping colorMappingForData(String data, String label, Integer color, DoubleCompareTypeEnum compareType) {
		ColorMapping colorMapping = new ColorMapping();
		colorMapping.data = data;
		colorMapping.label = label;
		colorMapping.color = toCloudColor(color);
		colorMapping.operator = compareType.getCloudOperator();
		return colorMapping;
	}
	
	private Color toCloudColor(Integer color) {
		// Arguments come from bits 16–23, 8–15, 0–7 and 24–31 of the packed int; the mask matters
		// because >> keeps the sign, e.g. for 0x80FF0000 the shift by 24 gives -128 and & 0xff
		// turns it into 128, yielding 255, 0, 0, 128. A null colour gives four zeros.
		return color == null 
				? new Color(0,0,0,0) 
				: new Color(
						(color >> 16) & 0xff, 
						(color >> 8) & 0xff, 
						(color >> 0) & 0xff, 
						(color >> 24) & 0xff);
	}
	
	/**
	 * Immutable result of parseAxisScale: the scale type already converted to a string, plus its
	 * two bounds.
	 */
	private static class AxisScale {
		public final String scaleType;
		public final double min;
		public final double max;
		
		private AxisScale(String scaleType, double min, double max) {
			this.scaleType = scaleType;
			this.min = min;
			this.max = max;
		}
	}

	private static AxisScale parseAxisScale(ScaleTypeEnum scaleType, String cloudMin, String cloudMax) {
		double min = 0;
		double max = 1;
		// Bounds start at 0 and 1 and are replaced only for a FIXED scale whose two expressions
		// both parse; e.g. FIXED with "-5" and "5" keeps FIXED with -5 and 5, while FIXED with "x"
		// and "5" becomes AUTO with 0 and 1.
		switch (scaleType) {
			case FIXED:
				OptionalDouble parsedMin = RunConfigurationUtils.parseDouble(cloudMin);
				OptionalDouble parsedMax = RunConfigurationUtils.parseDouble(cloudMax);
				if (parsedMin.isPresent() && parsedMax.isPresent()) {
					min = parsedMin.getAsDouble();
					max = parsedMax.getAsDouble();
				} else {
					scaleType = ScaleTypeEnum.AUTO;
				}
				break;
			// AUTO_FROM_0 is sent as AUTO, and any other scale type passes through unchanged with
			// bounds 0 and 1.
			case AUTO_FROM_0:
				scaleType = ScaleTypeEnum.AUTO;
		}
		return new AxisScale(scaleType.toString(), min, max);
	}
	
	private Widget plotWidget(RunConfigurationOutput output, AbstractPlot plot) {
		ChartItem[] chartItems = chartItems(output, plot.getDatasetExpressions());
		String width = widgetWidth(chartItems.length);
		AxisScale verScale = parseAxisScale(plot.getVerScaleType(), plot.getVerScaleFromExpression(), plot.getVerScaleToExpression());
		// Only Plot carries a horizontal axis; TimePlot adds its time window instead, and any
		// other AbstractPlot subclass throws.
		if (plot instanceof Plot) {
			Plot plotInstance = (Plot) plot;
			AxisScale horScale = parseAxisScale(plotInstance.getHorScaleType(), plotInstance.getHorScaleFromExpression(), plotInstance.getHorScaleToExpression());
			return WidgetFactory.createPlot(output.getName(), width, "3", verScale.scaleType, verScale.min, verScale.max, horScale.scaleType, horScale.min, horScale.max, plotInstance.getInterpolation().toString(), chartItems);
		} 
		if (plot instanceof TimePlot) {
			TimePlot plotInstance = (TimePlot) plot;
			double windowSize = parseDoubleOrDefault(plotInstance.getTimeWindowExpression(), 100);
			return WidgetFactory.createTimePlot(output.getName(), width, "3", verScale.scaleType, verScale.min, verScale.max, plotInstance.getInterpolation().toString(), plotInstance.getLabelFormat().toString(), windowSize, plotInstance.getTimeWindowUnits().toString(), plotInstance.isFillAreaUnderLine(), chartItems);
		}
		throw new IllegalArgumentException();
	}

	private double parseDoubleOrDefault(String expression, double def) {
		// tryParseDouble signals an unparseable expression with null, which selects the default.
		Double val = RunConfigurationUtils.tryParseDouble(expression);
		return val == null ? def : val.doubleValue();
	}

	private Widget ordinaryChartWidget(RunConfigurationOutput output, AbstractOrdinaryChart chart) {
		ChartItem[] chartItems = chartItems(output, chart.getDataItems());
		String width = widgetWidth(chartItems.length);
		// Bar and stack charts pass their bar direction and relative width, pie charts only their
		// items; any other chart subclass throws.
		if (chart instanceof BarChart) {
			BarChart barChart = (BarChart) chart;
			return WidgetFactory.createBarChart(output.getName(), width, "3", barChart.getBars().getDirection().toString(), barChart.getBars().getRelativeWidth(), chartItems);
		}
		if (chart instanceof PieChart) {
			return WidgetFactory.createPieChart(output.getName(), width, "3", chartItems);
		}
		if (chart instanceof StackChart) {
			StackChart stackChart = (StackChart) chart;
			return WidgetFactory.createStackChart(output.getName(), width, "3", stackChart.getBars().getDirection().toString(), stackChart.getBars().getRelativeWidth(), chartItems);
		}
		throw new IllegalArgumentException();
	}
	
	private ChartItem[] chartItems(RunConfigurationOutput output, List<? extends ITitledExpression> expressions) {
		// Title uniqueness is checked once over the whole list and passed with each index when
		// naming items; the array is index-aligned with the expressions, and its length drives
		// widgetWidth.
		boolean distinctTitles = CollectionUtils.isDistinct(expressions, ITitledExpression::getTitle);
		ChartItem[] chartItems = new ChartItem[expressions.size()];
		for (int i = 0; i < expressions.size(); ++i) {
			chartItems[i] = labeledChartItem(
					ModelUtilities.getChartItemCloudOutputName(output, expressions.get(i), distinctTitles, i),
					expressions.get(i).getTitle(),
					expressionColor(expressions.get(i)));
		}
		return chartItems;
	}

	private int expressionColor(ITitledExpression expression) {
		// Plain coloured expressions use their colour and histogram expressions their PDF colour;
		// any other expression type throws IllegalArgumentException.
		if (expression instanceof ColoredExpression) {
			ColoredExpression colored = (ColoredExpression) expression;
			return colored.getColor();
		}
		if (expression instanceof HistogramExpression) {
			HistogramExpression histogram = (HistogramExpression) expression;
			return histogram.getColorPDF();
		}
		throw new IllegalArgumentException();
	}

	private ChartItem chartItem(String outputName) {
		// Used for simple data outputs, where the output name serves as both data reference and
		// label and the colour is the fixed default.
		ChartItem chartItem = new ChartItem();
		chartItem.data = outputName;
		chartItem.label = outputName;
		chartItem.color = defaultColor;
		return chartItem;
	}
	
	private ChartItem labeledChartItem(String outputName, String label, int color) {
		ChartItem chartItem = new ChartItem();
		chartItem.data = outputName;
		chartItem.label = label;
		// Same bit unpacking as toCloudColor, but on a primitive int, so there is no null case.
		chartItem.color = new Color((color >> 16) & 0xff, (color >> 8) & 0xff, (color >> 0) & 0xff, (color >> 24) & 0xff);
		return chartItem;
	}
}
