package com.miremex.database.editor;

import com.miremex.database.util.DatabaseJDBCType;

/**
 * A row of a table in the database table editor: its values by column.
 */
public interface IRowRecord {

	Object getValue(int columnIndex);

	/**
	 * Sets the value of a column, converted to the column's type.
	 */
	void setValue(int columnIndex, Object value, DatabaseJDBCType jdbcType);

	void setNullValue(int columnIndex);
}
