package com.miremex.views.database.editor.converter;

import org.eclipse.nebula.widgets.nattable.data.convert.DefaultIntegerDisplayConverter;

/**
 * Shows a Integer cell's value in the locale's number format and reads such text back.
 */
public class IntegerDisplayConverter extends DefaultIntegerDisplayConverter {
}
