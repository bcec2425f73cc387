/*
 * Wraps a Swing JTextField as a presentation control whose text is free-form, a double or an int,
 * chosen once at construction. Numeric fields keep a minimum and maximum. Text set from code, or
 * committed by Enter or by losing focus, goes through normalizeText, which parses it, rounds it
 * for ints and clamps it to that range. When the result differs from what is shown it is written
 * back, and when it cannot be parsed the field reverts to lastText, the last accepted text.
 * Accepted text is copied into value by applyChange and passed to the presentable by action.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.UiMessages;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ShapeTextField extends ShapeControl implements FocusListener, KeyListener {
	private static final long serialVersionUID = 8846118861755981113L;
	private JTextField textField;

	/**
	 * Fixed at construction; validateValueType lets only string, double or int through.
	 */
	private final ValueType valueType;
	/**
	 * Both start at negative and positive infinity, so clamping does nothing until setRange
	 * narrows them.
	 */
	private double minimum, maximum;

	/** Default Swing values for the control */
	private static Color defaultBackground = null, defaultForeground = null;

	@MireMexInternalAPI
	public String value;

	@Override
	@MireMexInternalAPI
	public void focusGained(FocusEvent arg0) {
	}

	@Override
	@MireMexInternalAPI
	public void focusLost(FocusEvent arg0) {
		// Leaving the field commits the edit the same way Enter does in keyPressed.
		notifyValueChanged();
	}

	@Deprecated
	public ShapeTextField(Presentable owner, boolean visible, int x, int y, int width, int height, Color background, Color line, Font font) {
		this(owner, visible, (double)x, (double)y, (double)width, (double)height, background, line, font);
	}

	public ShapeTextField(Presentable owner, boolean visible, double x, double y, double width, double height, Color background, Color line, Font font) {
		this(owner, visible, x, y, width, height, background, line, true, font);
	}

	public ShapeTextField(Presentable owner, boolean visible, double x, double y, double width, double height, Color background, Color line, boolean enabled, Font font) {
		this(owner, visible, x, y, width, height, background, line, enabled, font, ValueType.TYPE_STRING, Double.NaN, Double.NaN);
	}

	@Deprecated
	public ShapeTextField(Presentable owner, boolean visible, int x, int y, int width, int height, Color background, Color line, Font font, ValueType valueType, double min, double max) {
		this(owner, visible, (double)x, (double)y, (double)width, (double)height, background, line, font, valueType, min, max);
	}

	public ShapeTextField(Presentable owner, boolean visible, double x, double y, double width, double height, Color background, Color line, Font font, ValueType valueType, double min, double max) {
		this(owner, visible, x, y, width, height, background, line, true, font, valueType, min, max);
	}

	public ShapeTextField(Presentable owner, boolean visible, double x, double y, double width, double height, Color background, Color line, boolean enabled, Font font, ValueType valueType, double min, double max) {
		super(owner, visible, x, y, width, height);
		this.textField = new JTextField();
		initDefaultColors(true);

		this.lastText = "";
		this.minimum = Double.NEGATIVE_INFINITY;
		this.maximum = Double.POSITIVE_INFINITY;
		this.valueType = validateValueType(valueType);

		applyBackground(textField, background);
		applyForeground(textField, line);
		setEnabled(enabled);

		textField.setFont(font);
		textField.setHorizontalAlignment(SwingConstants.RIGHT);

		// The field is seeded with "0" before setRange because setRange reads the current text
		// with getDoubleValue, which throws on empty text; with a range of 5 to 10 the seed is
		// then pulled up to the minimum.
		if (valueType == TYPE_DOUBLE || valueType == TYPE_INT) {
			textField.setText("0");
			setRange(min, max);
		}
		textField.addFocusListener(this);
		textField.addKeyListener(this);
	}

	private static ValueType validateValueType(ValueType valueType) {
		// Any other ValueType, null included, is rejected here, so the switches below need only
		// these three cases.
		if (valueType != TYPE_STRING && valueType != TYPE_DOUBLE && valueType != TYPE_INT) {
			throw new IllegalArgumentException(String.format(UiMessages.invalidValueType, valueType, "TYPE_STRING, TYPE_DOUBLE, TYPE_INT"));
		}
		return valueType;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void action() {
		presentable.executeShapeControlAction(controlIndex, controlSubIndex, value);
	}

	@Override
	public JComponent getJComponent() {
		return textField;
	}

	public void setBackgroundColor(Color c) {
		// CONTROL_DEFAULT is swapped for the background captured by initDefaultColors; a null
		// color leaves the field unchanged.
		if (c == UtilitiesColor.CONTROL_DEFAULT)
			c = defaultBackground;
		if (c != null) {
			// The field is opaque only for colors with nonzero alpha, so a fully transparent color
			// lets whatever is drawn behind the field show through.
			if (textField.isOpaque() != (c.getAlpha() > 0)) {
				textField.setOpaque(c.getAlpha() > 0);
			}
			textField.setBackground(c);
		}
	}

	public void setTextColor(Color c) {
		// Unlike the background setter, a null color here is passed on to setForeground.
		if (c == UtilitiesColor.CONTROL_DEFAULT)
			c = defaultForeground;
		textField.setForeground(c);
	}

	@Override
	public void setValueToDefault() {
		setText(presentable.getShapeControlDefaultValueString(controlIndex, controlSubIndex));
	}

	public void setText(String text) {
		setText(text, false);
	}

	public void setText(String text, boolean silent) {
		// Text that a numeric field cannot parse is dropped and the field keeps its text; null
		// also ends up here for numeric types, because normalizeText throws on it.
		try {
			setTextInternal(normalizeText(text), silent);
		} catch (NumberFormatException nfe) {
			/* ignore */
		}
	}

	public void setText(double value) {
		setText(value, false);
	}

	public void setText(double value, boolean silent) {
		// Numbers skip parsing: the value is rounded for ints, clamped and then formatted. For
		// example, an int field with range 0 to 10 given 12.7 rounds it to 13, clamps it to 10 and
		// shows "10".
		setTextInternal(formatValue(limitValue(value)), silent);
	}

	private String formatValue(double value) {
		// The int cast truncates, so callers round first; doubles use Double.toString form, e.g. 5
		// becomes "5.0".
		return valueType == TYPE_INT ? String.valueOf((int)value) : String.valueOf(value);
	}

	private void setTextInternal(String text, boolean silent) {
		this.silent = !silent;
		this.immediate = true;
		textField.setText(text);
		// Recording lastText here means a later unparsable edit reverts to this text.
		lastText = text;

		notifyValueChanged();
		this.immediate = false;
		this.silent = false;
	}

	private double limitValue(double value) {
		if (valueType == TYPE_INT) {
			// Math.round returns a long, which is widened back to double before clamping.
			value = Math.round(value);
		}
		return Utilities.limit(minimum, value, maximum);
	}

	/**
	 * Returns the text to show, or throws NumberFormatException when a numeric field's text cannot
	 * be read either as written or with commas taken as decimal points.
	 */
	private String normalizeText(String text) throws NumberFormatException {
		if (text == null) {
			switch (valueType) {
				case TYPE_DOUBLE:
				case TYPE_INT:
					throw new NumberFormatException("null");
			}
			return "";
		}
		double rounded;
		String clipped;
		switch (valueType) {
			case TYPE_DOUBLE:
				// Double text is trimmed and, only if the plain parse fails, retried with commas
				// replaced by dots, so " 1,5 " becomes "1.5".
				clipped = text.trim();
				try {
					rounded = Double.parseDouble(clipped);
				} catch (NumberFormatException nfe) {
					try {
						String copy = clipped.replace(',', '.');
						rounded = Double.parseDouble(copy);
						clipped = copy;
					} catch (NumberFormatException nfe2) {
						// Rethrowing the first exception reports the text as the caller gave it,
						// not the comma-replaced copy.
						throw nfe;
					}
				}
				break;
			case TYPE_INT:
				clipped = text.trim();
				try {
					// An int string that parses directly keeps its trimmed form; anything else is
					// parsed as a double, rounded and reformatted, so "2,6" rounds to 3 and
					// becomes "3".
					rounded = Integer.parseInt(clipped);
				} catch (NumberFormatException ex) {
					try {
						rounded = Math.round(Double.parseDouble(clipped));
					} catch (NumberFormatException nfe) {
						try {
							rounded = Math.round(Double.parseDouble(clipped.replace(',', '.')));
						} catch (NumberFormatException nfe2) {
							throw ex;
						}
					}
					clipped = formatValue(rounded);
				}
				break;
			default:
				// Free-form text is returned unchanged, with no range check.
				return text;
		}
		// Out-of-range input is replaced by the nearest bound instead of being rejected, e.g.
		// "150" in an int field with maximum 100 becomes "100".
		if (rounded < minimum) {
			clipped = formatValue(minimum);
		} else if (rounded > maximum) {
			clipped = formatValue(maximum);
		}
		return clipped;
	}

	public String getText() {
		return textField.getText();
	}

	public int getIntValue() {
		try {
			// Any parse failure, such as "1.5" in a double field, is wrapped in a RuntimeException
			// naming the control.
			return Integer.parseInt(getText());
		} catch (Exception exception) {
			throw new RuntimeException(String.format(UiMessages.cannotParseControlValue, getName(), exception.toString()), exception);
		}
	}

	public double getDoubleValue() {
		try {
			return Double.parseDouble(getText());
		} catch (Exception exception) {
			throw new RuntimeException(String.format(UiMessages.cannotParseControlValue, getName(), exception.toString()), exception);
		}
	}

	public void setRange(double min, double max) {
		setRange(min, max, false);
	}

	public void setRange(double min, double max, boolean silent) {
		requireNumericType();

		// Int bounds are pulled inward to whole numbers within int range, so 0.5 to 9.7 becomes 1
		// to 9.
		if (valueType == TYPE_INT) {
			min = Math.max(Integer.MIN_VALUE, Math.ceil(min));
			max = Math.min(Integer.MAX_VALUE, Math.floor(max));
		}

		// A 0 to 0 range is treated as unset and widened to 0 to 100.
		if (min == 0 && max == 0) {
			max = 100;
		}

		// An empty or inverted range, such as 3 to 3, or 0.2 to 0.8 after int rounding turns it
		// into 1 to 0, throws.
		if (min >= max) {
			throw new RuntimeException(String.format(UiMessages.invalidRange, min, max));
		}
        // Unchanged bounds return early, so the repeated update() calls do not re-clamp the text.
        if (min == this.minimum && max == this.maximum) {
			return;
		}
		this.minimum = min;
		this.maximum = max;

		this.silent = !silent;
		this.immediate = true;

		// Only text outside the new bounds is replaced, by the nearer bound; text already inside
		// is left as it is.
		double sv = getDoubleValue();
		if (sv < min) {
			setText(min);
		} else if (sv > max) {
			setText(max);
		}

		this.immediate = false;
		this.silent = false;
	}

	private void requireNumericType() {
		// Range getters and setters throw for free-form fields, whose minimum and maximum stay
		// infinite.
		if (valueType != TYPE_DOUBLE && valueType != TYPE_INT) {
			throw new UnsupportedOperationException(String.format(UiMessages.rangeNotSupported, getName()));
		}
	}

	public double getMin() {
		requireNumericType();
		return minimum;
	}

	public double getMax() {
		requireNumericType();
		return maximum;
	}

	@MireMexInternalAPI
	ShapeTextField(Presentable presentable, int controlIndex, int controlSubIndex) {
		super(presentable, controlIndex, controlSubIndex);
		this.textField = new JTextField();
		initDefaultColors(true);

		this.lastText = "";
		this.minimum = Double.NEGATIVE_INFINITY;
		this.maximum = Double.POSITIVE_INFINITY;
		valueType = validateValueType(presentable.getShapeControlValueType(controlIndex, controlSubIndex));

		applyBackground(textField, presentable.getShapeFillColor(controlIndex, controlSubIndex));
		applyForeground(textField, presentable.getShapeLineColor(controlIndex, controlSubIndex));

		textField.setFont(presentable.getShapeFont(controlIndex, controlSubIndex));
		textField.setHorizontalAlignment(SwingConstants.RIGHT);

		if (valueType == TYPE_DOUBLE || valueType == TYPE_INT) { //set range before the default text so that the text is limited by it
			// Same "0" seed as the public constructor, so getDoubleValue inside setRange has a
			// number to read.
			textField.setText("0");
			setRange(presentable.getShapeControlMinimum(controlIndex, controlSubIndex),
					presentable.getShapeControlMaximum(controlIndex, controlSubIndex));
		}
		setValueToDefault();
		textField.addFocusListener(this);
		textField.addKeyListener(this);
	}

	@Override
	void applyChange() {
		// The text is copied first, so value is current before the base class applies the change.
		value = getText();
		super.applyChange();
	}

	@Override
	@MireMexInternalAPI
	public void update() {
		// Bounds are read again from the presentable on each call; setRange returns early when
		// they have not changed.
		if (valueType == TYPE_DOUBLE || valueType == TYPE_INT) {
			setRange(presentable.getShapeControlMinimum(controlIndex, controlSubIndex),
					presentable.getShapeControlMaximum(controlIndex, controlSubIndex), false);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();

		// Static fields are not serialized, so the defaults may be null in a new JVM; passing
		// false makes initDefaultColors sample a fresh JTextField.
		initDefaultColors(false);
	}

	@Override
	@MireMexInternalAPI
	public void keyReleased(KeyEvent e) {
	}

	@Override
	@MireMexInternalAPI
	public void keyTyped(KeyEvent e) {
	}

	@Override
	@MireMexInternalAPI
	public void keyPressed(KeyEvent e) {
		// Enter commits the edit without leaving the field.
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			notifyValueChanged();
	}


	/**
	 * Last text that passed normalizeText; an unparsable edit is replaced by it.
	 */
	private String lastText;

	@Override
	void notifyValueChanged() {
		if (silent)
			return;

		String text = getText();
		try {
			String normalized = normalizeText(text);
			// A normalized form that differs, e.g. "1,5" shown as "1.5", is written back before
			// the base class is notified.
			if (!normalized.equals(text)) {
				setTextInternal(normalized, false);
			} else {
				this.lastText = text;
			}
			super.notifyValueChanged();
		} catch (NumberFormatException ex) {
			// Unparsable text reverts to the last accepted text, e.g. "abc" typed into a double
			// field that last showed "2.0" goes back to "2.0".
			setText(lastText);
		}
	}

	private void initDefaultColors(boolean initTextField) {
		// Defaults are captured once per JVM from the first field created and shared by all
		// instances.
		if (defaultBackground == null && defaultForeground == null) {
			JTextField temp = initTextField ? textField : new JTextField();
			defaultBackground = temp.getBackground();
			defaultForeground = temp.getForeground();
		}
	}
}
