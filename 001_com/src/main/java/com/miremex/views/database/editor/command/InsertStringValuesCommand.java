/*
 * Inserts a grid of text values through the shared InsertValuesCommand logic. It gives that logic
 * a StringToSQLConverter made for this editor, which turns each string and column index into a
 * value.
 */
package com.miremex.views.database.editor.command;

import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.Record;

import java.util.List;
import java.util.function.BiFunction;

public class InsertStringValuesCommand extends InsertValuesCommand<String> {

    private final StringToSQLConverter valueConverter;

    public InsertStringValuesCommand(ISQLTableEditor tableEditor, List<List<String>> values, int offsetColumnIndex, int offsetRowIndex, List<Record> newRecords) {
        super(tableEditor, values, offsetColumnIndex, offsetRowIndex, newRecords);
        // Built after the super call, so getTableEditor already returns the editor passed in.
        this.valueConverter = new StringToSQLConverter(getTableEditor());
    }

    @Override
    public BiFunction<String, Integer, Object> getValueFunction() {
        return valueConverter;
    }

}
