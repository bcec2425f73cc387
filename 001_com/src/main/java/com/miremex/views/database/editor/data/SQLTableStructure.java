/*
 * Describes the columns of a query result: their names and JDBC types, index arrays marking
 * unique, auto-increment and foreign-key columns, at most one column to hide, and whether editing
 * is allowed. The arrays are stored and returned as passed in, without being copied. Each is*
 * lookup scans its array from the start, so its cost grows with the array's length.
 */
package com.miremex.views.database.editor.data;

import com.miremex.database.util.DatabaseJDBCType;

public class SQLTableStructure {

  /**
   * -1 as columnToHideIndex means no column is hidden.
   */
  public final static int INVALID_COLUMN_INDEX = -1;

  private final String[] columnNames;

  private final DatabaseJDBCType[] columnTypes;

  private final int[] uniqueColumnIndexes;

  private final int[] autoIncrementColumnIndexes;

  private final int[] foreignKeyColumnIndexes;

  private final int columnToHideIndex;

  private final boolean editable;

  public SQLTableStructure(
      String[] columnNames,
      DatabaseJDBCType[] columnTypes,
      int[] uniqueColumnIndexes,
      int[] autoIncrementColumnIndexes,
      int[] foreignKeyColumnIndexes,
      int columnToHideIndex,
      boolean editable) {
    super();
    this.columnNames = columnNames;
    this.columnTypes = columnTypes;
    this.uniqueColumnIndexes = uniqueColumnIndexes;
    this.autoIncrementColumnIndexes = autoIncrementColumnIndexes;
    this.foreignKeyColumnIndexes = foreignKeyColumnIndexes;
    this.columnToHideIndex = columnToHideIndex;
    this.editable = editable;
  }

  public String[] getColumnNames() {
    return columnNames;
  }

  public DatabaseJDBCType[] getColumnTypes() {
    return columnTypes;
  }

  public int[] getUniqueColumnIndexes() {
    return uniqueColumnIndexes;
  }

  public int[] getAutoincrementColumnIndexes() {
    return autoIncrementColumnIndexes;
  }

  public boolean isAutoIncrement(int columnIndex) {
    // The lookup stops at the first match, so duplicate entries make no difference, and an empty
    // array always gives false.
    for (int i = 0; i < autoIncrementColumnIndexes.length; i++) {
      if (columnIndex == autoIncrementColumnIndexes[i])
        return true;
    }

    return false;
  }

  public boolean isUnique(int columnIndex) {
    for (int i = 0; i < uniqueColumnIndexes.length; i++) {
      if (columnIndex == uniqueColumnIndexes[i])
        return true;
    }

    return false;
  }

  public boolean isForeignKey(int columnIndex) {
    for (int i = 0; i < foreignKeyColumnIndexes.length; i++) {
      if (columnIndex == foreignKeyColumnIndexes[i])
        return true;
    }

    return false;
  }

  public int getColumnToHideIndex() {
    return columnToHideIndex;
  }

  /**
   * Any value other than -1 counts as a hidden column, including other negative numbers.
   */
  public boolean hasHiddenColumn() {
    if (columnToHideIndex != INVALID_COLUMN_INDEX)
      return true;
    return false;
  }

  public boolean isEditable() {
    return editable;
  }

}
