/*
 * Serves a fixed array of column names as a single-row, read-only header for NatTable; the row
 * index is ignored, so any row request returns the name for the column.
 */
package com.miremex.views.database.editor.configuration;

import org.eclipse.nebula.widgets.nattable.data.IDataProvider;

public class ColumnHeaderDataProvider implements IDataProvider {
  private String[] headerNames;

  public ColumnHeaderDataProvider(String[] headerNames) {
      this.headerNames = headerNames;
  }

  @Override
  public int getColumnCount() {
      return headerNames.length;
  }

  @Override
  public int getRowCount() {
      return 1;
  }

  @Override
  public Object getDataValue(int columnIndex, int rowIndex) { 
      return headerNames[columnIndex]; 
  }

  @Override
  public void setDataValue(int columnIndex, int rowIndex, Object newValue) { 
      // Header names cannot be edited through this provider.
      throw new UnsupportedOperationException(); 
  }

}
