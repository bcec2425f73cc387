/*
 * Inserts a block of spreadsheet values through the shared InsertValuesCommand logic, supplying a
 * converter that turns each cell value into the type its target column expects.
 */
package com.miremex.views.database.editor.command;

import com.miremex.engine.Pair;
import com.miremex.objectmodel.elements.database.IDatabaseTable;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.data.SQLTableStructure;

import java.util.List;
import java.util.function.BiFunction;

public class InsertExcelValuesCommand extends InsertValuesCommand<Pair<Integer, Object>> {

    private final BiFunction<Pair<Integer, Object>, Integer, Object> valueFunction;

    public InsertExcelValuesCommand(ISQLTableEditor<IDatabaseTable, Record, SQLTableStructure> tableEditor, List<List<Pair<Integer, Object>>> values, int offsetColumnIndex, int offsetRowIndex, List<Record> newRecords) {
        super(tableEditor, values, offsetColumnIndex, offsetRowIndex, newRecords);
        // The converter is built once, after the superclass is set up, from the editor's table
        // structure at that moment; getValueFunction returns this same instance on every call.
        valueFunction = new ExcelValueToSQLConverter(tableEditor.getStructure());
    }

    @Override
    BiFunction<Pair<Integer, Object>, Integer, Object> getValueFunction() {
        return valueFunction;
    }
}
