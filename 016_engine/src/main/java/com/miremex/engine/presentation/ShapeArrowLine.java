/*
 * Extends a line shape with begin and end arrows whose style, offset, length and width are held in
 * one ArrowSettings object. A shape starts with the shared ArrowSettings.EMPTY instance, and every
 * setter first swaps in an instance of its own through ensureArrow, while the getters read
 * whichever instance is current. Arrow data is written to the SVG attributes only when the ARROWS
 * property is marked changed.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.internal.presentation.PresentationProperties;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Paint;
import java.util.List;

/**
 * Line animation shape with arrows.
 */
public class ShapeArrowLine extends ShapeLine {

	private static final long serialVersionUID = -5115827121865950561L;

	/** arrow settings */
	protected ArrowSettings arrow = ArrowSettings.EMPTY;

	public ShapeArrowLine() {
	}

	public ShapeArrowLine(ShapeDrawMode mode, boolean fixed, double startX, double startY, double startZ, Paint color, double dx, double dy, double dz,
						  double lineWidth, double zHeight, LineStyle lineStyle, LineArrowStyle arrowFrom, double arrowPosFrom, double arrowSizeFrom,
						  double arrowWidthFrom, LineArrowStyle arrowTo, double arrowEnd, double arrowSize, double arrowWidth) {
		super(mode, fixed, startX, startY, startZ, color, dx, dy, dz, lineWidth, zHeight, lineStyle);
		// Numeric arrow values are narrowed to float, and a fresh settings object is created here,
		// so a shape built this way never holds the shared empty instance.
		arrow = new ArrowSettings(this, arrowFrom, (float) arrowPosFrom, (float) arrowSizeFrom, (float) arrowWidthFrom, arrowTo, (float) arrowEnd, (float) arrowSize, (float) arrowWidth);
	}

	@Override
	public void setBeginArrowStyle(LineArrowStyle style) {
		// This must run before the mutation, since writing to the shared EMPTY instance would
		// alter the settings seen by every shape still holding it.
		ensureArrow();
		arrow.setBeginStyle(style);
	}

	@Override
	public void setBeginArrowOffset(double offset) {
		ensureArrow();
		arrow.setBeginOffset(offset);
	}

	@Override
	public void setBeginArrowLength(double length) {
		ensureArrow();
		arrow.setBeginLength(length);
	}

	@Override
	public void setBeginArrowWidth(double width) {
		ensureArrow();
		arrow.setBeginWidth(width);
	}

	@Override
	public void setEndArrowStyle(LineArrowStyle style) {
		ensureArrow();
		arrow.setEndStyle(style);
	}

	@Override
	public void setEndArrowOffset(double offset) {
		ensureArrow();
		arrow.setEndOffset(offset);
	}

	@Override
	public void setEndArrowLength(double length) {
		ensureArrow();
		arrow.setEndLength(length);
	}

	@Override
	public void setEndArrowWidth(double width) {
		ensureArrow();
		arrow.setEndWidth(width);
	}

	/**
	 * Replaces the shared empty settings with own instance before modification
	 */
	private void ensureArrow() {
		// The comparison is by identity, so only the shared instance is replaced and settings this
		// shape already owns keep their values.
		if (arrow == ArrowSettings.EMPTY)
			arrow = new ArrowSettings(this);
	}

	@Override
	public LineArrowStyle getBeginArrowStyle() {
		// Until a setter or the full constructor has run, these getters report the values of
		// ArrowSettings.EMPTY.
		return arrow.beginStyle;
	}

	@Override
	public float getBeginArrowOffset() {
		return arrow.beginOffset;
	}

	@Override
	public float getBeginArrowLength() {
		return arrow.beginLength;
	}

	@Override
	public float getBeginArrowWidth() {
		return arrow.beginWidth;
	}

	@Override
	public LineArrowStyle getEndArrowStyle() {
		return arrow.endStyle;
	}

	@Override
	public float getEndArrowOffset() {
		return arrow.endOffset;
	}

	@Override
	public float getEndArrowLength() {
		return arrow.endLength;
	}

	@Override
	public float getEndArrowWidth() {
		return arrow.endWidth;
	}

	@Override
	protected String getTypeName() {
		return "ShapeArrowLine";
	}

	@Override
	protected void addSVGAttributes(List<String> result, List<String> text, boolean forExport) {
		super.addSVGAttributes(result, text, forExport);
		// The value packs eight fields separated by colons: begin style, offset, length and width,
		// then the same four for the end, with numbers in SVG format.
		if (isChanged(PresentationProperties.ARROWS))
			PresentationProperties.addAttribute(result, text, "arrow-settings", arrow.beginStyle + ":" + SharedUtils.svgNumberFormat(arrow.beginOffset) + ":" + SharedUtils.svgNumberFormat(arrow.beginLength) + ":" +
					SharedUtils.svgNumberFormat(arrow.beginWidth) + ":" + arrow.endStyle + ":" + SharedUtils.svgNumberFormat(arrow.endOffset) + ":" + SharedUtils.svgNumberFormat(arrow.endLength)
					+ ":" + SharedUtils.svgNumberFormat(arrow.endWidth));
	}
}
