package com.miremex.views.database.editor.converter;

import org.eclipse.nebula.widgets.nattable.data.convert.DefaultDoubleDisplayConverter;

/**
 * Shows a Double cell's value in the locale's number format and reads such text back.
 */
public class DoubleDisplayConverter extends DefaultDoubleDisplayConverter {
}
