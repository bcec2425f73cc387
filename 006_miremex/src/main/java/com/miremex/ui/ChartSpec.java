/*
 * Collects one custom graph. DataReader creates it at a graph line and passes every following
 * keyword line to apply. apply sets graph-wide fields or, for per-series keywords, the latest
 * Series, until it returns false and the section ends. Until a keyword changes them, the defaults
 * are: line chart, legend shown, and automatic scales with bounds 0 and 1.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PointStyleEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom graph of the footer (":GRAPH name" and its lines): title, scales, legend, and its
 * series in order.
 */
public class ChartSpec {
	/**
	 * One ":VAR" line of a graph, with the settings that follow it.
	 */
	public static class Series {
		private final String variableName;
		private String displayName;
		/**
		 * Null when no color is given or the color text isn't recognized.
		 */
		private Integer color;
		private int lineWidth = 1;
		private PointStyleEnum pointStyle = PointStyleEnum.NONE;

		Series(String variableName) {
			this.variableName = variableName;
		}

		public String getVariableName() {
			return variableName;
		}

		public String getDisplayName() {
			return displayName;
		}

		public Integer getColor() {
			return color;
		}

		public int getLineWidth() {
			return lineWidth;
		}

		public PointStyleEnum getPointStyle() {
			return pointStyle;
		}
	}

	private final String name;
	private String title;
	private boolean stacked;
	private boolean lineChart = true;
	private boolean showLegend = true;
	private int areaStyle;
	private ScaleTypeEnum horScaleType = ScaleTypeEnum.AUTO;
	private String horScaleFrom = "0";
	private String horScaleTo = "1";
	private ScaleTypeEnum verScaleType = ScaleTypeEnum.AUTO;
	private String verScaleFrom = "0";
	private String verScaleTo = "1";
	private final List<Series> series = new ArrayList<>();

	ChartSpec(String name) {
		this.name = name;
	}

	/**
	 * Applies one line of the graph's section; false if the keyword is not a graph setting.
	 */
	boolean apply(String keyword, String value) {
		// LABEL, LINE-WIDTH, COLOR and DOTS apply to the series of the latest VAR line; before any
		// VAR they are accepted but change no series.
		Series last = series.isEmpty() ? null : series.get(series.size() - 1);
		switch (keyword) {
			case "TITLE":
				title = value;
				return true;
			case "VAR":
				series.add(new Series(value));
				return true;
			case "LABEL":
				if (last != null) {
					last.displayName = value;
				}
				return true;
			case "LINE-WIDTH":
				if (last != null) {
					// The value is parsed as a double and truncated, so 2.7 gives width 2; text
					// that is not a number throws NumberFormatException.
					last.lineWidth = (int) Double.parseDouble(value);
				}
				return true;
			case "COLOR":
				if (last != null) {
					last.color = MdlParser.color(value) != null ? MdlParser.color(value).getRGB() : null;
				}
				return true;
			case "DOTS":
				// DOTS makes the whole graph a point chart, not just this series.
				lineChart = false;
				if (last != null) {
					last.pointStyle = PointStyleEnum.CIRCLE;
				}
				return true;
			case "Y-MIN":
				// Setting one bound fixes the scale while the other keeps its default, so Y-MAX
				// 100 alone gives a fixed vertical scale from 0 to 100.
				verScaleType = ScaleTypeEnum.FIXED;
				verScaleFrom = value;
				return true;
			case "Y-MAX":
				verScaleType = ScaleTypeEnum.FIXED;
				verScaleTo = value;
				return true;
			case "X-MIN":
				horScaleType = ScaleTypeEnum.FIXED;
				horScaleFrom = value;
				return true;
			case "X-MAX":
				horScaleType = ScaleTypeEnum.FIXED;
				horScaleTo = value;
				return true;
			case "STACK":
				stacked = true;
				return true;
			case "NO-LEGEND":
				showLegend = false;
				return true;
			case "FILL":
				areaStyle = 1;
				return true;
			// These keywords are accepted without effect so they don't end the section.
			case "SCALE":
			case "X-AXIS":
			case "DATASET":
				return true;
			// DataReader treats false as the end of this graph's section.
			default:
				return false;
		}
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public boolean isStacked() {
		return stacked;
	}

	public boolean isLineChart() {
		return lineChart;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	public int getAreaStyle() {
		return areaStyle;
	}

	public ScaleTypeEnum getHorScaleType() {
		return horScaleType;
	}

	public String getHorScaleFrom() {
		return horScaleFrom;
	}

	public String getHorScaleTo() {
		return horScaleTo;
	}

	public ScaleTypeEnum getVerScaleType() {
		return verScaleType;
	}

	public String getVerScaleFrom() {
		return verScaleFrom;
	}

	public String getVerScaleTo() {
		return verScaleTo;
	}

	public List<Series> getSeries() {
		return series;
	}
}
