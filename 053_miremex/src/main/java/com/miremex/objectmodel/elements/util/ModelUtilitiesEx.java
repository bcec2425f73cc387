package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.library.OMLibrary;

import java.util.ArrayList;
import java.util.List;

import com.miremex.graphicaleditor.helpers.EngineChartEnums;
import com.miremex.objectmodel.elements.graphical.analysis.charts.LabelFormatEnum;

import com.miremex.codegen.EngineConstantEnums;

/**
 * Model helpers that need the engine's classes.
 */
public class ModelUtilitiesEx {

	/**
	 * @return the date pattern of a chart's label format, as generated code passes it to the
	 *         engine's chart; null for labels in model time units
	 */
	public static String getDateFormatPattern(LabelFormatEnum format) {
		String constant = EngineConstantEnums.getEngineConstant(format);
		if (constant == null || constant.equals("null"))
			return null;
		if (constant.startsWith("\""))
			return constant.substring(1, constant.length() - 1);
		return (String) EngineChartEnums.getEngineObject(format);
	}

	/**
	 * @return a new list of the libraries the workspace context holds
	 */
	public static List<OMLibrary> getAvailableLibs(WorkspaceContext context) {
		return new ArrayList<>(context.getLibraries());
	}
}
