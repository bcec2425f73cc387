package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.EngineVMethods;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A combo box control: users can pick one of the items from the dropdown list or, if the box is editable, enter a value.
 */
public class ShapeComboBox extends ShapeControl implements ActionListener
{
	private static final long serialVersionUID = 2861831380777839301L;

    private JComboBox comboBox = new JComboBox();							

    /**
     * Written only in applyChange and passed to the control action.
     */
    @MireMexInternalAPI
    public String value;
    
    private final ValueType valueType;

    /**
     * The last accepted value; notifyValueChanged reverts to it on unparseable input.
     */
    private String lastValue = "";
    private String[] items;
    
  

	/**
     * Creates a combo box with the {@link #TYPE_STRING} value type.
     * @deprecated Use
     * {@link ShapeComboBox#ShapeComboBox(Presentable, boolean, double,double,double,double,Color,Color,Font,String[],boolean,ValueType)} instead. 
     * @param presentable			where it belongs
     * @param clickable				can react to mouse clicks
     * @param x		x-position
     * @param y		y-position
     * @param width		width of the box
     * @param height	height of the box
     * @param backgroundColor background color of the box
     * @param foregroundColor color of the text inside the box
     * @param font text font
     * @param items default choices in the dropdown list
     * @param enabled 				text can be modified by user
     */
    @Deprecated
    public ShapeComboBox(Presentable presentable, boolean clickable, int x, int y, int width, int height,
                         Color backgroundColor, Color foregroundColor, Font font, String[] items, boolean enabled) {
        this(presentable, clickable, x, y, width, height, backgroundColor, foregroundColor, font, items, enabled, TYPE_STRING);
    }

    /**
     * @deprecated Use ShapeComboBox(Presentable, boolean, double,double,double,double,Color,Color,Font,String[],boolean,ValueType)
     */
    @Deprecated
    public ShapeComboBox(Presentable presentable, boolean clickable, int x, int y, int width, int height,
                         Color backgroundColor, Color foregroundColor, Font font, String[] items, boolean enabled,
                         ValueType valueType) {
        // The int coordinates are widened and passed through unchanged.
        this(presentable, clickable, (double) x, (double) y, (double) width, (double) height, backgroundColor, foregroundColor, font, items,
                enabled, valueType);
    }
    
    
	/**
     * Creates an enabled combo box.
     * @param presentable			        where it belongs
     * @param clickable				        can react to mouse clicks
     * @param x		                        x-position
     * @param y		                        y-position
     * @param width		                    width of the box
     * @param height	                    height of the box
     * @param backgroundColor               background color of the box
     * @param foregroundColor               color of the text inside the box
     * @param font                          text font
     * @param items                        default choices in the dropdown list
     * @param editable 				        text can be modified by user
     * @param valueType                     allowed data type: TYPE_STRING, TYPE_DOUBLE, TYPE_INT
     * 
     */
    public ShapeComboBox(Presentable presentable, boolean clickable, double x, double y, double width, double height,
                         Color backgroundColor, Color foregroundColor, Font font, String[] items, boolean editable,
                         ValueType valueType) {
        // Delegates with enabled set to true.
        this(presentable, clickable, x, y, width, height, backgroundColor, foregroundColor, true, font, items, editable,
                valueType);
    }

    /**
     * Creates a combo box.
     * @param presentable			        where it belongs
     * @param clickable				        can react to mouse clicks
     * @param x		                        x-position
     * @param y		                        y-position
     * @param width		                    width of the box
     * @param height	                    height of the box
     * @param backgroundColor               background color of the box
     * @param foregroundColor               color of the text inside the box
     * @param enabled 				        whether the control is enabled
     * @param font                          text font
     * @param items                         default choices in the dropdown list
     * @param editable 				        text can be modified by user
     * @param valueType                     allowed data type: {@link #TYPE_STRING}, {@link #TYPE_DOUBLE}, {@link #TYPE_INT}
     */
    public ShapeComboBox(Presentable presentable, boolean clickable, double x, double y, double width, double height,
                         Color backgroundColor, Color foregroundColor, boolean enabled, Font font,
                         String items[], boolean editable, ValueType valueType) {
        super(presentable, clickable, x, y, width, height);
        
		// Must run before setItems, because validateItems reads valueType.
		this.valueType = validateType(valueType);
		applyBackground(comboBox, backgroundColor);
		applyForeground(comboBox, foregroundColor);

		comboBox.setFont(font);
		setEnabled(enabled);

        setItems(items);
        
		comboBox.setEditable(editable);
		
		// Feature level 0 makes construction fail. The check runs after the box is configured but
		// before the listener is attached, so a rejected box never receives action events.
		if (((EngineVMethods) this.presentable.getEngine().getVMethods()).getFeatureLevel() == 0)
		{
			RuntimeException e = new RuntimeException(String.format(UiMessages.CONTROL_UNAVAILABLE_FORMAT, getClass().getSimpleName()));
			// keep only the outermost stack frame
			StackTraceElement[] stackTrace = e.getStackTrace();
			// Guards an empty stack trace, which the JVM is allowed to produce.
			e.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[] {stackTrace[stackTrace.length - 1]} : stackTrace);
			throw e;
		}

		// The listener is attached last so that selection changes made during construction never
		// reach notifyValueChanged.
		comboBox.addActionListener(this);
    }

    private static ValueType validateType(ValueType type) {
        if (type != TYPE_STRING && type != TYPE_DOUBLE && type != TYPE_INT) {
            throw new IllegalArgumentException(String.format(UiMessages.UNSUPPORTED_VALUE_TYPE_FORMAT,
                    type, "TYPE_STRING, TYPE_DOUBLE, TYPE_INT"));
        }
        return type;
    }
    
    
    @Override
    @MireMexInternalAPI
    public void action() {
        presentable.executeShapeControlAction(controlIndex, controlSubIndex, value);
    }
    
    @Override
    public JComponent getJComponent() {
        return comboBox;
    }

    @Override
    public void setValueToDefault() {
        // A null or unparseable default leaves the box as it was.
        setValue(presentable.getShapeControlDefaultValueString(controlIndex, controlSubIndex));
    }

    /**
     * Set current value displayed in the component.
     * Change is applied immediately and no onChange event is fired.
     * @param newValue the new value set for the combo box
     */
    public void setValue(String newValue) {
        setValue(newValue, false);
    }

    /**
     * Set current value displayed in the component. Change is applied immediately.
     * @param newValue the new value set for the combo box
     * @param notify if onChange event should be fired
     */
    public void setValue(String newValue, boolean notify) {
        // Null is ignored: no change and no notification.
        if (newValue != null) {
            try {
                applyValue(convertValue(newValue), notify);
            } catch (NumberFormatException e) {
                // An unparseable value leaves both the selection and lastValue unchanged.
                ; // no value change -> no notification
            }
        }
    }

    /**
     * Set current selected index displayed in the component.
     * Change is applied immediately and no onChange event is fired.
     * @param index the new index of the value set for the combo box
     */
    public void setValueIndex(int index) {
        setValueIndex(index, false);
    }

    /**
     * Set current selected index displayed in the component. Change is applied immediately.
     * @param index the new index of the value set for the combo box
     * @param notify if onChange event should be fired
     */
    public void setValueIndex(int index, boolean notify) {
            applyIndex(index, notify);
    }

    /**
     * Checks the value against the value type and normalizes it.
     * It accepts both '.' and ',' delimiters.
     */
    private String convertValue(String value) throws NumberFormatException {
        if (value == null) {         //null refers to empty string(no value) so it is similar to "":
            if (valueType == TYPE_DOUBLE || valueType == TYPE_INT) { //string "" or null can't be translated to a number
                throw new NumberFormatException("null");             //e.g., we can't do Double.parseDouble(null)
            }
            return "";
        }
        // TYPE_STRING values pass through unchanged, not even trimmed.
        switch (valueType) {
            case TYPE_DOUBLE:
                value = value.trim();
                try {
                    // "3.5" is kept as is. "3,5" fails, is retried as "3.5" and stored with the
                    // dot. If both fail, the first exception, quoting the original text, is
                    // thrown.
                    Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    try {
                        String tmp = value.replace(',', '.');
                        Double.parseDouble(tmp);
                        value = tmp;
                    } catch (NumberFormatException e1) {
                        throw e;
                    }
                }
                break;
            case TYPE_INT:
                value = value.trim();
                double numValue;
                try {
                    // A plain integer keeps its trimmed text, e.g. " 42 " becomes "42".
                    numValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    try {
                        // Decimal input is rounded, e.g. "2.6" gives 3 and "2,5" gives 3 via the
                        // comma retry. "1e3" gives 1000.
                        numValue = Math.round(Double.parseDouble(value));
                    } catch (NumberFormatException e1) {
                        try {
                            numValue = Math.round(Double.parseDouble(value.replace(',', '.')));
                        } catch (NumberFormatException e2) {
                            throw e;
                        }
                    }
                    // Reached only when Integer.parseInt failed; the text is rewritten as a whole
                    // number.
                    value = formatValue(numValue);
                }
                break;
        }

        return value;
    }

    /**
     * Sets double as new value for the component applying immediately, no onChange event is fired.
     * For {@link #TYPE_INT} the passed value is rounded.
     * @param newValue the passed double value
     */
    public void setValue(double newValue) {
        setValue(newValue, false);
    }

    /**
     * Sets double as new value for the component applying immediately.
     * For {@link #TYPE_INT} the passed value is rounded.
     * @param newValue the passed double value
     * @param notify if onChange event should be fired
     */
    public void setValue(double newValue, boolean notify) {
        applyValue(formatValue(newValue), notify);
    }
    
    private String formatValue(double value) {
        // TYPE_DOUBLE and TYPE_STRING both use String.valueOf, so setValue(5) on a string box
        // shows "5.0".
        return valueType == TYPE_INT ? String.valueOf(Utilities.roundToInt(value)) : String.valueOf(value);
    }

    private void applyValue(String value, boolean notify) {
        // Selection events fired synchronously by setSelectedItem see these flags. Silent swallows
        // them; otherwise the change is applied immediately instead of being scheduled. Both flags
        // are reset to false even if the call throws.
        silent = !notify;
        immediate = true;
        try {
            comboBox.setSelectedItem(SharedUtils.trimToLineBreak(value));

            // lastValue keeps the untrimmed string, while the box receives the line-break-trimmed
            // one.
            lastValue = value;
        } finally {
            immediate = silent = false;
        }
    }

    private void applyIndex(int index, boolean notify) {

        silent = !notify;
        immediate = true;
        try {
            // JComboBox rejects indices below -1 or beyond the item count with
            // IllegalArgumentException; -1 clears the selection.
            comboBox.setSelectedIndex(index);
            lastValue = (String) comboBox.getItemAt(index);
        } finally {
            immediate = silent = false;
        }
    }

    /**
     * Returns the current select item 
     * @return selected item
     */
    public String getValue() {
        // In an editable box this can be typed text that is not among the items; it is null when
        // nothing is selected.
        return (String) comboBox.getSelectedItem();
    }

    /**
     * Returns the current select index 
     * @return selected index
     */
    public int getValueIndex() {
        return comboBox.getSelectedIndex();
    }

    /**
     * Returns the selected item as integer value, or throws the exception
     * @return integer value
     */
    public int getIntValue() {
        try {
            // Any failure is rethrown with the control name; a null selection fails too.
            return Integer.parseInt(getValue());
        } catch (Exception e) {
            throw new RuntimeException(String.format(UiMessages.VALUE_CONVERSION_FAILED_FORMAT, getName(), e.toString()), e);
        }
    }

    /**
     * Returns the selected item as double value, or throws the exception
     * @return double value
     */
    public double getDoubleValue() {
        try {
            // Double.parseDouble(null) throws NullPointerException, which is also wrapped here.
            return Double.parseDouble(getValue());
        } catch (Exception e) {
            throw new RuntimeException(String.format(UiMessages.VALUE_CONVERSION_FAILED_FORMAT, getName(), e.toString()), e);
        }
    }


    @MireMexInternalAPI
    ShapeComboBox(Presentable presentable, int controlIndex, int controlSubIndex) {
        super(presentable, controlIndex, controlSubIndex);
        valueType = validateType(presentable.getShapeControlValueType(controlIndex, controlSubIndex));
        applyBackground(comboBox, presentable.getShapeFillColor(controlIndex, controlSubIndex));
        applyForeground(comboBox, presentable.getShapeLineColor(controlIndex, controlSubIndex));
        comboBox.setFont(presentable.getShapeFont(controlIndex, controlSubIndex));

        String[] texts = presentable.getShapeControlTexts(controlIndex, controlSubIndex);
        // Items are validated against the type read just above; no notification is sent.
        setItems(texts, false);   

        comboBox.setEditable(presentable.isShapeControlEditable(controlIndex, controlSubIndex));

        // Applied while the listener is not yet attached.
        setValueToDefault();

        if (((EngineVMethods) this.presentable.getEngine().getVMethods()).getFeatureLevel() == 0)
        {
            throw EngineUtils.keepLastFrame(new RuntimeException(String.format(UiMessages.CONTROL_UNAVAILABLE_FORMAT, getClass().getSimpleName())));
        }
        comboBox.addActionListener(this);
    }
    
    
    @Override
    void applyChange() {
        // The value is copied at apply time, just before the base applyChange calls action(). A
        // scheduled change therefore reports the selection current when it runs, not when the
        // event fired.
        value = getValue();
        super.applyChange();
    }
    
    /**
     * Returns the items of this combo box
     * @return array which contains all items of this combo box
     */
    public String[] getItems() {
        return items;
    }

    /**
     * Set all items in this combo box.
     * Remembers old value and tries to set it back if it is presented in a new items.
     * @param items new items(no onChange event fired)
     */
    public void setItems(final String[] items) {
    	setItems(items, false);
    }
    
    public void setItems(final String[] items, boolean notify) {
        // An identical array instance is a no-op even if its contents were changed in place. Since
        // items starts as null, a first setItems(null) also returns here.
        if (items == this.items) {
            return;
        }
        // Validation runs before any state changes, so an invalid array leaves the box and items
        // untouched.
        validateItems(items);
        // Silent during the rebuild, so events from removeAllItems, addItem and setSelectedItem
        // are not reported.
        immediate = true;
        silent = true;

        final Object oldValue = comboBox.getSelectedItem();
        comboBox.setSelectedIndex(-1);
        comboBox.removeAllItems();
        if (items != null) {
            for (String item : items) {
            	comboBox.addItem(SharedUtils.trimToLineBreak(item));
            }
        }

        if (oldValue == null) {
            if (comboBox.getSelectedItem() == null) {
            }
            // With no previous selection, a rebuild never notifies.
            notify = false;
        } else {    //old value
            // An editable box accepts the old value even if it is no longer an item. A
            // non-editable box keeps its current selection when the old value is absent.
            comboBox.setSelectedItem(oldValue); //try to restore old value
            // Notification is dropped when the old value survived the rebuild.
            if (notify && oldValue.equals(comboBox.getSelectedItem())) {    // value not changed, nothing to notify
                notify = false;
            }
        }
        // A null argument that gets past the identity check is stored as an empty array. The array
        // is kept as passed, not the trimmed strings added to the box.
        this.items = items != null? items : new String[0];

        // Silent is cleared before notifying so the notification is not swallowed. Immediate is
        // still true, so the change is applied synchronously.
        silent = false;
        if (notify) {
            notifyValueChanged();
        }
        immediate = false;
    }

    private void validateItems(final String[] items) {
        if (items == null) {
            return;
        }
        // i lives outside the loops so the catch can report the failing item, e.g. {"1","x"} in a
        // TYPE_INT box reports index 1 and "x". Items must parse as written: "2.5" is rejected for
        // TYPE_INT and "3,5" for TYPE_DOUBLE.
        int i = 0;
        try {
            if (valueType == TYPE_DOUBLE) {
                for (i = 0; i < items.length; ++i) {
                    Double.parseDouble(items[i]);
                }
            } else if (valueType == TYPE_INT) {
                for (i = 0; i < items.length; ++i) {
                    Integer.parseInt(items[i]);
                }
            }
        } catch (NumberFormatException e) {
            NumberFormatException e1 = new NumberFormatException(
                    String.format(UiMessages.INVALID_ITEM_FORMAT, i, items[i]));
            // Keeps the trace of the original parse failure.
            e1.setStackTrace(e.getStackTrace());
            throw e1;
        }
    }
    
    @Override
    void notifyValueChanged() {
        if (silent) {
            return;
        }
        String value = getValue();
        try {
            // Text typed into an editable box is normalized, e.g. "3,5" in a TYPE_DOUBLE box is
            // written back silently as "3.5". Unparseable text is reverted to lastValue and no
            // action runs.
            String converted = convertValue(value);
            if (!converted.equals(value)) {
                applyValue(converted, false);
            } else {
                lastValue = value;
            }
            super.notifyValueChanged();
        } catch (NumberFormatException nfe) {
            setValue(lastValue, false);
        }
    }

    
    
    
    @Override
    @MireMexInternalAPI
    public void actionPerformed(ActionEvent e) {
        // Every Swing action event, whether a selection change or an editor commit, goes through
        // the same validation path.
        notifyValueChanged();
    }
	
}
