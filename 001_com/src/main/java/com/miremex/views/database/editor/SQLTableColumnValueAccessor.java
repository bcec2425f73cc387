/*
 * Connects NatTable cell reads and writes to Record objects and to the editor's table metadata.
 * Reads go straight to Record.getValue. Writes are first filtered by isValueUnchanged and then run
 * as an InsertRowCommand or UpdateRowCommand on the editor's command stack, after which the filter
 * source on the NatTable is cleared. Column names and counts come from the editor's structure and
 * table element, so both must be set before the table queries the accessor.
 */
package com.miremex.views.database.editor;

import com.miremex.objectmodel.elements.database.IDatabaseColumn;
import com.miremex.objectmodel.elements.database.IDatabaseTable;
import com.miremex.views.database.editor.command.InsertRowCommand;
import com.miremex.views.database.editor.command.UpdateRowCommand;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.views.database.editor.filter.ClearFilterSourceCommand;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;

/**
 * Class-helper for interaction of {@link ISQLTableEditor} with {@link IColumnPropertyAccessor},
 * provides methods for interaction with data in {@link com.miremex.views.database.editor.data.IBatchedList}
 */
public class SQLTableColumnValueAccessor implements IColumnPropertyAccessor<Record> {
    final private ISQLTableEditor<IDatabaseTable, Record, SQLTableStructure> editor;

    public SQLTableColumnValueAccessor(ISQLTableEditor editor) {
        this.editor = editor;
    }

    @Override
    public Object getDataValue(Record record, int columnIndex) {
        return record.getValue(columnIndex);
    }

    @Override
    public void setDataValue(Record row, int columnIndex, Object value) {
        // Writes that would change nothing, or that are not accepted, stop here without creating a
        // command or clearing the filter.
        if (isValueUnchanged(row, columnIndex, value)) {
            return;
        }
        // Rows not yet stored are inserted; every other row is updated.
        if (row.isNew()) {
            editor.getCommandStack().execute(new InsertRowCommand(editor, row, columnIndex, value));
        } else {
            editor.getCommandStack().execute(new UpdateRowCommand(editor, row, columnIndex, value));
        }
        clearFilter();
    }

    /**
     * Returns true for auto-increment columns, for null written to a NOT NULL column, and for a
     * value equal to the current one. For example, null written to a NOT NULL column is ignored,
     * while "a" written over a null value counts as a change.
     */
    private boolean isValueUnchanged(Record row, int column, Object value) {
        boolean isAutoIncrement = editor.getStructure().isAutoIncrement(column);
        List<IDatabaseColumn> columns = editor.getTableEditorInput().getElement().getColumns();
        return !(!isAutoIncrement && (value != null || !columns.get(column).isNotNull()) && (row.getValue(column) == null || !row.getValue(column).equals(value)));
    }

    @Override
    public int getColumnCount() {
        return editor.getTableEditorInput().getElement().getColumns().size();
    }

    @Override
    public String getColumnProperty(int columnIndex) {
        return editor.getStructure().getColumnNames()[columnIndex];
    }

    @Override public int getColumnIndex(String propertyName) {
        SQLTableStructure structure = editor.getStructure();
        for (int i = 0; i < structure.getColumnNames().length; i++) {
            if (structure.getColumnNames()[i].equals(propertyName)) {
                return i;
            }
        }
        // A property name that matches no column falls back to column 0.
        return 0;
    }

    private void clearFilter() {
        editor.getNatTable().doCommand(new ClearFilterSourceCommand());
    }
}
