/*
 * Checks the dashboard widget a chart gets once it is an output of the model's run configuration.
 * Each test builds a chart, puts it into agent type Main of a fresh model, adds it as the
 * configuration's single output and reads the widget's settings map. The settings carry numbers
 * parsed from the chart's code expressions. Where an expression is not a plain number, the tests
 * pin down what is sent instead: a named data reference for a color condition, or an automatic
 * scale or a fixed value for bounds and windows.
 */
package com.miremex.actions.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard.ColorMapping;
import com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard.Widget;
import com.miremex.cloud.service.miremex_8_3_0.api.project.data.Color;
import com.miremex.objectmodel.commands.BasicCommandStack;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataSequenceExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DoubleCompareTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;

import org.junit.jupiter.api.Test;

/** The dashboard widget a chart output of the run configuration gets in the cloud export request. */
class CloudDashboardWidgetFactoryTest {

	/**
	 * Builds the object model's own color condition, not the dashboard type imported above: the
	 * code to compare with, the comparison, and a color packed as an ARGB int with alpha in the
	 * top byte, so 0x80FF0000 is red at alpha 128.
	 */
	private static com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping condition(String code,
			DoubleCompareTypeEnum compare, int argb) {
		com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping condition = new com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping();
		condition.setExpression(new CodeValue(code));
		condition.setCompareType(compare);
		condition.setColor(argb);
		return condition;
	}

	/** The widget of a chart of agent type Main when the chart is the run configuration's output. */
	private static Widget outputWidget(AbstractGraphicalElement chart) {
		Model model = new Model();
		ActiveObjectClass main = new ActiveObjectClass();
		main.setName("Main");
		model.addModelElement(main);
		main.addModelElement(chart);
		RunConfiguration configuration = model.getRunConfiguration();
		// The outputs are added when the command runs, so it is executed on a throwaway command
		// stack; the chart is cast because it is added through its output interface.
		new BasicCommandStack<ICommand>().execute(RunConfigurationUtils.createAddOutputsCommand(configuration, 0, new IOutput[] { (IOutput) chart }));
		// The widget is built from the configuration's entry for the chart, its first and only
		// output, not from the chart itself.
		return CloudDashboardWidgetFactory.getInstance().createCloudOutputWidget(configuration.getOutputsList().get(0));
	}

	@Test
	void aTimeColorChartSendsItsConditionsAsConstantsOrOutputs() {
		TimeColorChart chart = new TimeColorChart();
		chart.setName("load");
		DataSequenceExpression queue = new DataSequenceExpression();
		queue.setTitle("queue");
		chart.getDatasetExpressions().add(queue);
		chart.getColorConditionExpressions().add(condition("10", DoubleCompareTypeEnum.GREATER_OR_EQUALS, 0x80FF0000));
		chart.getColorConditionExpressions().add(condition("limit", DoubleCompareTypeEnum.LESS, 0xFF00FF00));
		chart.setTimeWindowExpression("fifty");

		Widget widget = outputWidget(chart);

		// The type and the width come back as strings, while numeric settings come back as Double.
		assertEquals("TIME_COLOR_CHART", widget.type);
		assertEquals("6", widget.getSettings().get("width"));
		// The time window "fifty" is no number, yet a window size of 100.0 is sent.
		assertEquals(100.0, widget.getSettings().get("windowSize"));
		ColorMapping[] mappings = (ColorMapping[]) widget.getSettings().get("colorMappings");
		// The constant condition "10" is sent as the number 10.0 with no data reference, and
		// GREATER_OR_EQUALS as ">=".
		assertEquals(10.0, mappings[0].value);
		assertNull(mappings[0].data);
		assertEquals(">=", mappings[0].operator);
		Color red = mappings[0].color;
		// From 0x80FF0000: red 0xFF is 255, green is 0, and alpha 0x80 is 128.
		assertEquals(255, red.r);
		assertEquals(0, red.g);
		assertEquals(128, red.a);
		// The condition on "limit" has no numeric value, so it is sent as data named after the
		// chart, the operator and the code: "load: < limit".
		assertNull(mappings[1].value);
		assertEquals("load: < limit", mappings[1].data);
		assertEquals("<", mappings[1].operator);
	}

	@Test
	void aFixedScaleWhoseBoundsAreNotNumbersIsSentAsAutomatic() {
		Plot plot = new Plot();
		plot.setName("flow");
		plot.getDatasetExpressions().add(new DataSequenceExpression());
		// Both vertical bounds are numbers, so that scale stays fixed; the horizontal scale has
		// only a non-numeric upper bound, "maxTime".
		plot.setVerScaleType(ScaleTypeEnum.FIXED);
		plot.setVerScaleFromExpression("-5");
		plot.setVerScaleToExpression("5");
		plot.setHorScaleType(ScaleTypeEnum.FIXED);
		plot.setHorScaleToExpression("maxTime");

		Widget widget = outputWidget(plot);

		assertEquals("FIXED", widget.getSettings().get("verScaleType"));
		assertEquals(-5.0, widget.getSettings().get("verMin"));
		// The horizontal scale falls back to automatic, and its maximum is sent as 1.0.
		assertEquals("AUTO", widget.getSettings().get("horScaleType"));
		assertEquals(1.0, widget.getSettings().get("horMax"));
	}
}
