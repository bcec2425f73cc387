/*
 * Record data provider whose cell reads never fail because a row cannot be fetched.
 */
package com.miremex.views.database.editor.data;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;

public class RecordListDataProvider extends ListDataProvider<Record> {

  public RecordListDataProvider(Supplier<List<Record>> listSupplier, IColumnAccessor<Record> columnAccessor) {
    super(listSupplier, columnAccessor);
  }

  @Override
  public Object getDataValue(int columnIndex, int rowIndex) {
    Record record;
    try {
      record = listSupplier.get().get(rowIndex);
    } catch (Exception exp) {
      record = Record.NOT_LOADED;
    }
    return columnAccessor.getDataValue(record, columnIndex);
  }  
  
}
