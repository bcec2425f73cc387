package com.miremex.views.database.editor.converter;

import org.eclipse.nebula.widgets.nattable.data.convert.DefaultIntegerDisplayConverter;

/**
 * Gives a Integer cell's value to its text editor as plain number text, without the locale's
 * grouping, and reads the edited text back.
 */
public class IntegerEditorConverter extends DefaultIntegerDisplayConverter {

    public IntegerEditorConverter() {
        super(false);
    }
}
