/*
 * Deletes a set of table rows from the database and from the editor's in-memory row list, as an
 * undoable command. execute removes the rows through DatabaseTableEditorUtils and then drops them
 * from the data list. undo inserts the saved records back with one prepared INSERT run inside a
 * transaction, and redo deletes them from the table again. Both undo and redo ask the editor to
 * update its data afterwards.
 */
package com.miremex.views.database.editor.action;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.DatabaseStatements;
import com.miremex.ui.ActionStrings;
import com.miremex.views.database.editor.DatabaseTableEditorUtils;
import com.miremex.views.database.editor.IDatabaseTableEditorInput;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.command.SQLTableEditorCommand;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.data.SQLTableStructure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;

public class DeleteRowsCommand extends SQLTableEditorCommand {
    /**
     * Maps a row index in the editor's data list to the record at that index. The indexes drive
     * the in-memory removal, and the records drive the database delete and reinsert.
     */
    private final Map<Integer, Record> records;

    public DeleteRowsCommand(ISQLTableEditor tableEditor, Map<Integer, Record> records) {
        super(tableEditor);
        this.records = records;
    }

    @Override
    public void execute() {
        DatabaseTableEditorUtils.deleteRowsFromTable(getTableEditor(), records.values());

        // Remove rows starting from the highest index so the remaining indexes stay valid.

        List<Record> data = getTableEditor().getData();
        List<Integer> indeces = new java.util.ArrayList<>(records.keySet());
        indeces.sort(Collections.reverseOrder());
        // With keys {2, 5}, 5 goes before 2, so row 5 is not shifted to 4 first. intValue selects
        // List.remove(int), which removes by position rather than searching for an Integer object.
        for (Integer index : indeces)
            data.remove(index.intValue());
    }

    @Override
    public void undo() {
        reinsertRecords(records.values());
        getTableEditor().updateData();
    }

    @Override
    public void redo() {
        DatabaseTableEditorUtils.deleteRowsFromTable(getTableEditor(), records.values());
        getTableEditor().updateData();
    }

    @Override
    public String getCommandName() {
        return ActionStrings.DELETE_ROWS;
    }

    /**
     * Reuses one prepared INSERT over every column name of the structure for all records. Each
     * value is bound by column position, and JDBC parameters count from 1, so column index 0 goes
     * to parameter 1. A SQLException is shown in an information dialog rather than rethrown.
     */
    private void reinsertRecords(Collection<Record> records) {
        IDatabaseTableEditorInput input = getTableEditor().getTableEditorInput();
        SQLTableStructure structure = getTableEditor().getStructure();
        try (Connection connection = input.getConnection();
             PreparedStatement statement = DatabaseStatements.prepareInsertStatement(
                     connection, input.getElement().getName(), false, structure.getColumnNames())) {
            // All inserts run in one transaction through DatabaseUtils, in the iteration order of
            // the map's values.
            DatabaseUtils.executeInTransaction(connection, conn -> {
                for (Record r : records) {
                    for (int index = 0; index < structure.getColumnNames().length; index++) {
                        Object value = r.getValue(index);
                        DatabaseUtils.setValueInPreparedStatement(
                                structure.getColumnTypes()[index], statement, index + 1, value);
                    }
                    statement.execute();
                }
            });
        } catch (SQLException e) {
            MessageDialog.openInformation(null, "MireMex", e.getLocalizedMessage());
        }
    }
}
