package com.miremex.views.database.editor.converter;

import org.eclipse.nebula.widgets.nattable.data.convert.DefaultLongDisplayConverter;

/**
 * Gives a Long cell's value to its text editor as plain number text, without the locale's
 * grouping, and reads the edited text back.
 */
public class LongEditorConverter extends DefaultLongDisplayConverter {

    public LongEditorConverter() {
        super(false);
    }
}
