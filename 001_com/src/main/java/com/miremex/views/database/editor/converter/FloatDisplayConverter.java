package com.miremex.views.database.editor.converter;

import org.eclipse.nebula.widgets.nattable.data.convert.DefaultFloatDisplayConverter;

/**
 * Shows a Float cell's value in the locale's number format and reads such text back.
 */
public class FloatDisplayConverter extends DefaultFloatDisplayConverter {
}
