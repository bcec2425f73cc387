package com.miremex.engine.internal.localization;

import com.miremex.engine.internal.ChartDataCsv;

import java.awt.Color;

/**
 * Text form of the appearance properties of charts, the same as chart data files use
 * ({@link ChartDataCsv}).
 */
public final class PropertyFormat {

	private PropertyFormat() {
	}

	public static String formatColor(Color color) {
		return ChartDataCsv.formatColor(color);
	}

	public static Color parseColor(String text) throws Exception {
		return ChartDataCsv.parseColor(text);
	}

	public static String formatNumber(double value) {
		return ChartDataCsv.formatDouble(value);
	}

	public static double parseNumber(String text) throws Exception {
		return ChartDataCsv.parseDouble(text);
	}
}
