package com.miremex.views.database.editor.converter;

import org.eclipse.nebula.widgets.nattable.data.convert.DefaultLongDisplayConverter;

/**
 * Shows a Long cell's value in the locale's number format and reads such text back.
 */
public class LongDisplayConverter extends DefaultLongDisplayConverter {
}
