package com.miremex.views.database.editor.converter;

import org.eclipse.nebula.widgets.nattable.data.convert.DefaultDoubleDisplayConverter;

/**
 * Gives a Double cell's value to its text editor as plain number text, without the locale's
 * grouping, and reads the edited text back.
 */
public class DoubleEditorConverter extends DefaultDoubleDisplayConverter {

    public DoubleEditorConverter() {
        super(false);
    }
}
