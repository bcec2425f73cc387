/*
 * Builds dashboard widgets by filling a Widget (or a Section) with a type tag, a name and a table
 * of key/value settings. Every public method ends in widget(), which writes the type, the name and
 * the variadic pairs. input() then adds the description, and chart() adds the width, the height
 * and the items array. The kinds differ only in their type string and in the keys they set.
 */
package com.miremex.cloud.service.miremex_8_3_0.api.utils;

import com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard.ChartItem;
import com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard.ColorMapping;
import com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard.Section;
import com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard.Widget;
import com.miremex.cloud.service.miremex_8_3_0.api.project.data.Color;

/**
 * Builds the dashboard widgets of a cloud model: input controls (named after the input they set)
 * and output charts (sized in grid columns and rows, with their series).
 */
public final class WidgetFactory {

	/**
	 * No instances are made, since every member is static.
	 */
	private WidgetFactory() {
	}

	/**
	 * The settings alternate key and value, and each key is cast to String, so ("min", 0.0, "max",
	 * 10.0) puts min=0.0 and max=10.0. An odd count makes settings[i + 1] run past the end of the
	 * array, and a key that is not a String fails the cast. Primitive doubles and booleans arrive
	 * boxed.
	 */
	private static Widget widget(Widget widget, String type, String name, Object... settings) {
		widget.type = type;
		widget.name = name;
		for (int i = 0; i < settings.length; i += 2) {
			widget.getSettings().put((String) settings[i], settings[i + 1]);
		}
		return widget;
	}

	/**
	 * The description is put after the pairs, so it replaces any "description" key given among
	 * them. For example, createSlider("Speed", "How fast", 0, 10) ends with min=0.0, max=10.0 and
	 * description="How fast".
	 */
	private static Widget input(String type, String name, String description, Object... settings) {
		Widget widget = widget(new Widget(), type, name, settings);
		widget.getSettings().put("description", description);
		return widget;
	}

	/**
	 * The width, the height and the items are put after the pairs, so they replace any of the same
	 * keys given among them. The width and the height are stored as the strings given, not parsed.
	 */
	private static Widget chart(String type, String name, String width, String height, ChartItem[] items, Object... settings) {
		Widget widget = widget(new Widget(), type, name, settings);
		widget.getSettings().put("width", width);
		widget.getSettings().put("height", height);
		widget.getSettings().put("items", items);
		return widget;
	}

	public static Widget createSection(String name) {
		// This makes a Section object rather than a plain Widget, and it has no settings.
		return widget(new Section(), "SECTION", name);
	}

	public static Widget createSeparator() {
		// The separator has a null name and no settings.
		return widget(new Widget(), "SEPARATOR", null);
	}

	public static Widget createEditBox(String name, String description) {
		return input("EDIT_BOX", name, description);
	}

	public static Widget createCheckBox(String name, String description) {
		return input("CHECK_BOX", name, description);
	}

	public static Widget createDatePicker(String name, String description) {
		return input("DATE_PICKER", name, description);
	}

	public static Widget createFileChooser(String name, String description) {
		return input("FILE_CHOOSER", name, description);
	}

	public static Widget createComboBox(String name, String description, String[] labels, String[] values) {
		return input("COMBO_BOX", name, description, "labels", labels, "values", values);
	}

	public static Widget createRadioButton(String name, String description, String[] labels, String[] values) {
		return input("RADIO_BUTTON", name, description, "labels", labels, "values", values);
	}

	public static Widget createSlider(String name, String description, double min, double max) {
		return input("SLIDER", name, description, "min", min, "max", max);
	}

	public static Widget createScalar(String name, String width, String height) {
		// A scalar gets an empty items array rather than null, so its items setting is present
		// like every other chart's.
		return chart("SCALAR", name, width, height, new ChartItem[0]);
	}

	public static Widget createStatistics(String name) {
		// This is built by widget() directly, so unlike the charts it has no width, height or
		// items settings.
		return widget(new Widget(), "STATISTICS", name);
	}

	public static Widget createPlot(String name, String width, String height, String verScaleType, double verMin, double verMax,
			String horScaleType, double horMin, double horMax, String interpolation, ChartItem... items) {
		// Both axes get a scale type and a min/max range, and the interpolation is stored beside
		// the series in items.
		return chart("PLOT", name, width, height, items, "verScaleType", verScaleType, "verMin", verMin, "verMax", verMax,
				"horScaleType", horScaleType, "horMin", horMin, "horMax", horMax, "interpolation", interpolation);
	}

	public static Widget createTimePlot(String name, String width, String height, String verScaleType, double verMin, double verMax,
			String interpolation, String labelFormat, double windowSize, String windowUnits, boolean fillAreaUnderLine, ChartItem... items) {
		return chart("TIME_PLOT", name, width, height, items, "verScaleType", verScaleType, "verMin", verMin, "verMax", verMax,
				"interpolation", interpolation, "labelFormat", labelFormat, "windowSize", windowSize, "windowUnits", windowUnits,
				"fillAreaUnderLine", fillAreaUnderLine);
	}

	public static Widget createTimeStackChart(String name, String width, String height, String verScaleType, double verMin, double verMax,
			String interpolation, String labelFormat, double windowSize, String windowUnits, ChartItem... items) {
		return chart("TIME_STACK_CHART", name, width, height, items, "verScaleType", verScaleType, "verMin", verMin, "verMax", verMax,
				"interpolation", interpolation, "labelFormat", labelFormat, "windowSize", windowSize, "windowUnits", windowUnits);
	}

	public static Widget createTimeColorChart(String name, String width, String height, String direction, double relativeWidth,
			Color defaultColor, String labelFormat, double windowSize, String windowUnits, ColorMapping[] conditions, ChartItem... items) {
		// The conditions array is stored under the key "colorMappings".
		return chart("TIME_COLOR_CHART", name, width, height, items, "direction", direction, "relativeWidth", relativeWidth,
				"defaultColor", defaultColor, "labelFormat", labelFormat, "windowSize", windowSize, "windowUnits", windowUnits,
				"colorMappings", conditions);
	}

	public static Widget createBarChart(String name, String width, String height, String direction, double relativeWidth, ChartItem... items) {
		return chart("BAR_CHART", name, width, height, items, "direction", direction, "relativeWidth", relativeWidth);
	}

	public static Widget createStackChart(String name, String width, String height, String direction, double relativeWidth, ChartItem... items) {
		return chart("STACK_CHART", name, width, height, items, "direction", direction, "relativeWidth", relativeWidth);
	}

	public static Widget createPieChart(String name, String width, String height, ChartItem... items) {
		return chart("PIE_CHART", name, width, height, items);
	}

	public static Widget createHistogram(String name, String width, String height, boolean showPDF, boolean showCDF, boolean showMean,
			String direction, double relativeWidth, boolean calculatePercentiles, double lowPercent, double highPercent, ChartItem... items) {
		// The low and high percents are stored as given beside calculatePercentiles, with no range
		// check here.
		return chart("HISTOGRAM", name, width, height, items, "showPDF", showPDF, "showCDF", showCDF, "showMean", showMean,
				"direction", direction, "relativeWidth", relativeWidth, "calculatePercentiles", calculatePercentiles,
				"lowPercent", lowPercent, "highPercent", highPercent);
	}

	public static Widget createHistogram2D(String name, String width, String height, String showType, double[] percentiles, ChartItem... items) {
		return chart("HISTOGRAM_2D", name, width, height, items, "showType", showType, "percentiles", percentiles);
	}
}
