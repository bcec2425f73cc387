package com.miremex.codegen.actionchart;

import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.ui.ActionChartCodeGenerator;

/** Generates code for ActionCharts. */
public final class ActionChartGenerator {
	/** A generator responsible for the actual action chart code. */
	private final ActionChartCodeGenerator writer = new ActionChartCodeGenerator();
	
	/** Generates the code of an action chart, without a leading line separator. */
	public final String generate(ActionChart chart, boolean jdocJavaMode) {
		String code = writer.generateChart(chart, null, jdocJavaMode, 0);
		// Strips only one leading separator; if the code starts with two, the second one stays.
		return code.startsWith(writer.lineSeparator) ? code.substring(writer.lineSeparator.length()) : code;
	}
	
}
