/*
 * Holds one table row as an array of column values, plus a flag that is set only through setNew.
 * Values written by setValue are first converted to the column's JDBC type.
 */
package com.miremex.views.database.editor.data;

import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.database.util.DatabaseUtils;

public class Record implements Cloneable {

  /**
   * The values array of this shared instance is empty, so getValue is overridden to return null
   * for every column instead of throwing.
   */
  public static final Record NOT_LOADED = new Record() {

    @Override
    public Object getValue(int columnIndex) {
      return null;
    }

  };

  private boolean newFlag;

  private final Object[] values;

  public Record(Object... values) {
    this.values = values;
  }

  public Object getValue(int columnIndex) {
    return values[columnIndex];
  }

  public void setValue(int colNumber, Object value, DatabaseJDBCType type) {
    // autoConvert turns the value into the form expected for the given column type before it is
    // stored.
    values[colNumber] = DatabaseUtils.autoConvert(value, type);
  }

  public void setNullValue(int colNumber) {
    values[colNumber] = null;
  }

  public boolean isNew() {
    return newFlag;
  }

  public void setNew(boolean newFlag) {
    this.newFlag = newFlag;
  }

  @Override
  public Record clone() {
    // Copies the array but not the values it holds, and the new flag is not copied, so the clone's
    // flag is false.
    return new Record(values.clone());
  }

}
