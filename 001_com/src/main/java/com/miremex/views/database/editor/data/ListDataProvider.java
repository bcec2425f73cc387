/*
 * Serves NatTable row data from a list obtained through a supplier, reading and writing cell
 * values through a column accessor. Every method fetches the list from the supplier again, so the
 * provider always reflects the list the supplier currently returns.
 */
package com.miremex.views.database.editor.data;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;

class ListDataProvider<T> implements IRowDataProvider<T> {

	protected Supplier<List<T>> listSupplier;
	protected IColumnAccessor<T> columnAccessor;

	public ListDataProvider(Supplier<List<T>> listSupplier, IColumnAccessor<T> columnAccessor) {
		this.listSupplier = listSupplier;
		this.columnAccessor = columnAccessor;
	}

	@Override
	public int getColumnCount() {
		return columnAccessor.getColumnCount();
	}

	@Override
	public int getRowCount() {
		final List<T> list = listSupplier.get();
		return list.size();
	}

	@Override
	public Object getDataValue(int columnIndex, int rowIndex) {
		final List<T> list = listSupplier.get();
		// An invalid row index is not caught here and the list's exception propagates;
		// RecordListDataProvider overrides this read with a fallback.
		T rowObject = list.get(rowIndex);
		return columnAccessor.getDataValue(rowObject, columnIndex);
	}

	@Override
	public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
		final List<T> list = listSupplier.get();
		T rowObject = list.get(rowIndex);
		// The new value is written into the row object through the accessor, and the list itself
		// is not modified.
		columnAccessor.setDataValue(rowObject, columnIndex, newValue);
	}

	@Override
	public T getRowObject(int rowIndex) {
		final List<T> list = listSupplier.get();
		return list.get(rowIndex);
	}

	@Override
	public int indexOfRowObject(T rowObject) {
		final List<T> list = listSupplier.get();
		// indexOf compares with equals and returns the first match, or -1 if the object is not in
		// the list.
		return list.indexOf(rowObject);
	}

	public List<T> getList() {
		return listSupplier.get();
	}
	
}
