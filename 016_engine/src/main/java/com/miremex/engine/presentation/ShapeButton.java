/*
 * Represents a clickable button control that holds a text label on top of the shared input control
 * state. A text change is marked, so the next SVG attribute pass writes the text only when it has
 * changed, and a user action coming back from the view runs the control's action.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorLogger;
import com.miremex.engine.internal.presentation.PresentationProperties;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

/**
 * Button animation shape
 */
public class ShapeButton extends ShapeInputControl {

	private static final long serialVersionUID = 8471526751261391566L;

	/** The text displayed on the button */
	private String text;

	@Deprecated
	public ShapeButton(Presentable presentable, boolean fixed, double width, double height, double x, double y, Color backgroundColor, Color fontColor, Font font, String text) {
		// Delegates with enabled set to true.
		this(presentable, fixed, width, height, x, y, backgroundColor, fontColor, true, font, text);
	}

	@Deprecated
	public ShapeButton(Presentable presentable, boolean fixed, double width, double height, double x, double y, Color backgroundColor, Color fontColor, boolean enabled, Font font, String text) {
		// The background color is dropped when delegating, and only the font color reaches the
		// input control.
		this(presentable, fixed, width, height, x, y, fontColor, enabled, font, text);
	}

	public ShapeButton(Presentable root, boolean fixed, double width, double height, double x, double y, Color fontColor, boolean enabled, Font font, String text) {
		super(root, fixed, width, height, x, y, fontColor, font, enabled);
		this.text = text;
	}

	/**
	 * Sets the text for button
	 */
	public void setText(Object text) {
		// Any object is turned into a string first, and an equal string returns early so TEXT is
		// not marked changed.
		String textStr = ErrorLogger.asString(text);
		if (textStr.equals(this.text))
			return;
		this.text = textStr;
		markChanged(PresentationProperties.TEXT);
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	@Override
	protected String getTypeName() {
		return "ControlButton";
	}

	@Override
	protected void addSVGAttributes(List<String> result, List<String> text, boolean forExport) {
		super.addSVGAttributes(result, text, forExport);
		if (isChanged(PresentationProperties.TEXT)) {
			// The parameter named text is the output list, so the label field has to be read
			// through this.
			PresentationProperties.addAttribute(result, text, "text", this.text);
		}
	}

	/**
	 * @exclude
	 */
	@MireMexInternalAPI
	@Override
	public void executeUserAction(String id) {
		// The id is ignored, so every user action on the button runs the same action.
		executeAction();
	}

}
