/*
 * Holds the data of a single-cell edit on a row: the target record, the column index and the value
 * to write. Subclasses apply it through the table editor kept by the superclass, and the fields
 * are set once in the constructor.
 */
package com.miremex.views.database.editor.command;

import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.Record;

public abstract class EditRowCommand extends SQLTableEditorCommand {
    private Record record;
    private int columnIndex;
    private Object newValue;

    public EditRowCommand(ISQLTableEditor tableEditor, Record record, int columnIndex, Object newValue) {
        super(tableEditor);
        this.record = record;
        this.columnIndex = columnIndex;
        this.newValue = newValue;
    }

    public Record getRecord() {
        return record;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public Object getNewValue() {
        return newValue;
    }
}
