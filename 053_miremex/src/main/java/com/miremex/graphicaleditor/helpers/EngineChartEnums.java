package com.miremex.graphicaleditor.helpers;

import com.miremex.codegen.EngineConstantEnums;
import com.miremex.engine.analysis.Chart;

/**
 * Gives the engine's chart constants for the object model's chart enums (the editor draws charts
 * with the engine's own chart classes).
 */
public class EngineChartEnums {

	/**
	 * @return the constant of the engine's Chart that generated code would name for this enum
	 *         ("Chart.GRID_NONE" gives Chart.GRID_NONE), or null if Chart has none
	 */
	public static Object getEngineObject(Enum<?> e) {
		String constant = EngineConstantEnums.getEngineConstant(e);
		if (constant == null || !constant.startsWith("Chart."))
			return null;
		try {
			return Chart.class.getField(constant.substring("Chart.".length())).get(null);
		} catch (ReflectiveOperationException ex) {
			return null;
		}
	}
}
