/*
 * Lists every kind of shape the presentation layer knows: drawing primitives such as lines, arcs,
 * text and images, then controls, charts, and list, file chooser and progress bar widgets. The
 * constants carry no fields or behavior, so each is identified only by its name and position.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalCodegenAPI;

/**
 * Since nothing but name and order is stored, inserting or reordering constants changes their
 * ordinal() values and the order that values() returns.
 */
@MireMexInternalCodegenAPI
public enum ShapeType {
	@MireMexInternalCodegenAPI SHAPE_GROUP,
	@MireMexInternalCodegenAPI SHAPE_PIXEL,
	@MireMexInternalCodegenAPI SHAPE_LINE,
	@MireMexInternalCodegenAPI SHAPE_POLYLINE,
	@MireMexInternalCodegenAPI SHAPE_CURVE,
	@MireMexInternalCodegenAPI SHAPE_ARC,
	@MireMexInternalCodegenAPI SHAPE_RECTANGLE,
	@MireMexInternalCodegenAPI SHAPE_ROUNDED_RECTANGLE,
	@MireMexInternalCodegenAPI SHAPE_OVAL,
	@MireMexInternalCodegenAPI SHAPE_TEXT,
	@MireMexInternalCodegenAPI SHAPE_IMAGE,
	@MireMexInternalCodegenAPI SHAPE_CAD,
	//controls
	@MireMexInternalCodegenAPI SHAPE_BUTTON,
	@MireMexInternalCodegenAPI SHAPE_CHECKBOX,
	@MireMexInternalCodegenAPI SHAPE_RADIOBUTTONS,
	@MireMexInternalCodegenAPI SHAPE_SLIDER,
	@MireMexInternalCodegenAPI SHAPE_TEXTFIELD,
	@MireMexInternalCodegenAPI SHAPE_COMBOBOX,
	@MireMexInternalCodegenAPI SHAPE_EMBEDDED_OBJECT,
	//charts
	@MireMexInternalCodegenAPI SHAPE_CHART_STACK,
	@MireMexInternalCodegenAPI SHAPE_CHART_PIE,
	@MireMexInternalCodegenAPI SHAPE_CHART_BAR,
	@MireMexInternalCodegenAPI SHAPE_CHART_PLOT,
	@MireMexInternalCodegenAPI SHAPE_CHART_TIME_PLOT,
	@MireMexInternalCodegenAPI SHAPE_CHART_TIME_STACK,
	@MireMexInternalCodegenAPI SHAPE_CHART_TIME_COLOR,
	@MireMexInternalCodegenAPI SHAPE_CHART_HISTOGRAM,
	@MireMexInternalCodegenAPI SHAPE_CHART_HISTOGRAM2D,
	//jlists and others
	@MireMexInternalCodegenAPI SHAPE_LISTBOX,
	@MireMexInternalCodegenAPI SHAPE_FILECHOOSER,
	@MireMexInternalCodegenAPI SHAPE_PROGRESSBAR;
}
