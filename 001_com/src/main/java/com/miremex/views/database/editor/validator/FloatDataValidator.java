package com.miremex.views.database.editor.validator;

import org.eclipse.nebula.widgets.nattable.data.validate.DataValidator;

/**
 * Accepts an empty cell or a value that reads as a float.
 */
public class FloatDataValidator extends DataValidator {

    @Override
    public boolean validate(int columnIndex, int rowIndex, Object newValue) {
        if (newValue == null) {
            return true;
        }
        try {
            Float.valueOf(newValue.toString().trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
