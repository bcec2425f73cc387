package com.miremex.views.database.editor.validator;

import org.eclipse.nebula.widgets.nattable.data.validate.DataValidator;

/**
 * Accepts an empty cell or a value that reads as an int.
 */
public class IntDataValidator extends DataValidator {

    @Override
    public boolean validate(int columnIndex, int rowIndex, Object newValue) {
        if (newValue == null) {
            return true;
        }
        try {
            Integer.valueOf(newValue.toString().trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
