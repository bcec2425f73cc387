/*
 * Turns text typed into a table column back into that column's value, using the display converter
 * NatTable has registered for the column. The converters are looked up once, at construction, so
 * the array follows the column count at that time.
 */
package com.miremex.views.database.editor.command;

import com.miremex.objectmodel.elements.database.IDatabaseTable;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.data.SQLTableStructure;

import java.util.function.BiFunction;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;

public class StringToSQLConverter implements BiFunction<String, Integer, Object> {
  private final ISQLTableEditor<IDatabaseTable, Record, SQLTableStructure> editor;
  private final IDisplayConverter[] converters;

  public StringToSQLConverter (ISQLTableEditor editor) {
    // Assigned before createConverters runs, since that method reads the column count through this
    // field.
    this.editor = editor;
    this.converters = createConverters(editor.getNatTable());
  }

  @Override
  public Object apply(String el, Integer column) {
    try {
      return converters[column].displayToCanonicalValue(el);
    }
    catch (Exception e) {
      // Any failure yields the original string unchanged, including a column with no registered
      // converter or an index past the array.
      return el;
    }
  }

  private IDisplayConverter[] createConverters(NatTable natTable) {
    int columnsNo = editor.getStructure().getColumnNames().length;
    IDisplayConverter[] converters = new IDisplayConverter[columnsNo];
    for (int i = 0; i < columnsNo; ++i) { 
      // Labels are one-based: column 0 reads the converter registered under "COLUMN_1".
      converters[i] = natTable.getConfigRegistry().getSpecificConfigAttribute(
          CellConfigAttributes.DISPLAY_CONVERTER, DisplayMode.NORMAL, "COLUMN_" + (i + 1));
    }
    return converters;
  }

}
