/*
 * Holds one table row as an array of column values indexed from 0, together with a flag that marks
 * the row as new.
 */
package com.miremex.views.database.editor.data;

import com.miremex.database.editor.IRowRecord;
import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.database.util.DatabaseUtils;

/**
 * the most common implementation of {@link IRowRecord} and is an array holding objects
 */
public class RowRecord implements IRowRecord, Cloneable {

	/**
	 * Shared marker for a row that has not loaded yet. Its array is empty, and getValue returns
	 * null for any index instead of indexing it.
	 */
	public static final RowRecord NOT_LOADED = new RowRecord(new Object[0]) {
		@Override
		public Object getValue(int columnIndex) {
			return null;
		}
	};

	private boolean newRecord;
	private final Object[] values;

	public RowRecord(Object[] values) {
		this.values = values;
	}

	@Override
	public Object getValue(int columnIndex) {
		return values[columnIndex];
	}

	@Override
	public void setValue(int columnIndex, Object value, DatabaseJDBCType jdbcType) {
		// The value is converted to match the column's JDBC type before it is stored.
		values[columnIndex] = DatabaseUtils.autoConvert(value, jdbcType);
	}

	@Override
	public void setNullValue(int columnIndex) {
		values[columnIndex] = null;
	}

	public boolean isNew() {
		return newRecord;
	}

	public void setNew(boolean isNew) {
		this.newRecord = isNew;
	}

	@Override
	public RowRecord clone() {
		// Copies the array but not the objects it holds. The newRecord flag is not copied, so the
		// clone starts with it set to false.
		return new RowRecord(this.values.clone());
	}
}
