/*
 * Inserts one table row built from an edited record into the database; undo deletes that row and
 * redo inserts it again. The column list is computed once and cached as required columns, then the
 * edited column, then any other filled cell, and both the SQL column names and the bound
 * parameters follow that order. After the insert, a table with an auto-increment column has the
 * new row read back into the record. Execute also marks the record as stored and appends a fresh
 * blank record, while redo and undo reload and refresh the editor instead.
 */
package com.miremex.views.database.editor.command;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.DatabaseStatements;
import com.miremex.objectmodel.elements.database.IDatabaseColumn;
import com.miremex.objectmodel.elements.database.IDatabaseTable;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DialogsMessages;
import com.miremex.views.database.editor.DatabaseTableEditorUtils;
import com.miremex.views.database.editor.IDatabaseTableEditorInput;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.data.SQLTableStructure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;

public class InsertRowCommand extends EditRowCommand {
    /**
     * Both lists are filled on first use and kept for the command's life, so undo and redo reuse
     * them; insertColumnIndexes can also gain the auto-increment column after the first insert.
     */
    private List<Integer> requiredColumnIndexes = null;
    private List<Integer> insertColumnIndexes;

    public InsertRowCommand(ISQLTableEditor tableEditor, Record newRecord, int columnIdx, Object newValue) {
        super(tableEditor, newRecord, columnIdx, newValue);
    }

    @Override
    public void redo() {
        // Redo neither marks the record nor appends a blank row; the editor reloads its data and
        // redraws instead.
        insertRow(false);
        getTableEditor().updateData();
        getTableEditor().refresh();
    }

    @Override
    public void undo() {
        List<Record> deletedRecords = new ArrayList<>();
        deletedRecords.add(getRecord());
        // The very record that was inserted is handed to the shared delete helper, then the editor
        // reloads and redraws.
        DatabaseTableEditorUtils.deleteRowsFromTable(getTableEditor(), deletedRecords);
        getTableEditor().updateData();
        getTableEditor().refresh();
    }

    @Override
    public void execute() {
        // Execute does not reload or refresh the editor itself.
        insertRow(true);
    }

    private void insertRow(boolean addNewRecord) {
        SQLTableStructure structure = getTableEditor().getStructure();
        List<Integer> columnIndexes = this.getInsertColumnIndexes(structure);

        IDatabaseTableEditorInput tableEditorInput = getTableEditor().getTableEditorInput();
        IDatabaseTable table = tableEditorInput.getElement();
        try {
            // The connection and statement are closed when the block ends, even on failure; the
            // key read-back opens its own connection.
            try (
                    Connection conn = tableEditorInput.getConnection();
                    PreparedStatement pstmt = this.prepareInsert(columnIndexes, table.getName(), conn)
            ) {
                // Binding must follow the order used to build the statement, since parameter i + 1
                // belongs to columnIndexes.get(i).
                this.bindValues(pstmt, columnIndexes);
                pstmt.execute();
                this.fetchGeneratedKeys(pstmt);

                // Only the first insert flags the record as stored and appends a blank row, and
                // only when the insert and key read-back did not throw.
                if (addNewRecord) {
                    getRecord().setNew(false);
                    this.appendBlankRecord();
                }
            }
        } catch (SQLIntegrityConstraintViolationException ex) {
            // The constraint-violation catch has to come before the general SQLException catch
            // because it is a subclass; neither handler rethrows to the caller.
            DatabaseTableEditorUtils.handleConstraintViolationException(getTableEditor().getTableEditorInput(), ex);
        } catch (SQLException ex) {
            // Any other SQL failure is shown to the user in an information dialog carrying the
            // driver's message.
            MessageDialog.openInformation(
                    null,
                    "MireMex",
                    DialogsMessages.sqlError + ": " + ex.getLocalizedMessage()
            );
        }
    }

    private List<Integer> getInsertColumnIndexes(SQLTableStructure structure) {
        // Built only on the first call. Example: required columns [0, 2], edited column 3, and the
        // record also holds a value in column 1, giving [0, 2, 3, 1]; the contains checks skip
        // duplicates.
        if (insertColumnIndexes == null) {
            insertColumnIndexes = new ArrayList<>(getRequiredColumnIndexes());
            if (!insertColumnIndexes.contains(getColumnIndex())) {
                insertColumnIndexes.add(getColumnIndex());
            }
            for (int i = 0; i < structure.getColumnNames().length; i++) {
                if (!insertColumnIndexes.contains(i) && getRecord().getValue(i) != null) {
                    insertColumnIndexes.add(i);
                }
            }
        }
        return insertColumnIndexes;
    }

    private PreparedStatement prepareInsert(List<Integer> columnIndexes, String table, Connection conn) throws SQLException {
        // Names come out in the same order as columnIndexes, which keeps them aligned with the
        // bound parameters.
        List<String> colNames = getInsertColumnNames(columnIndexes);
        return DatabaseStatements.prepareInsertStatement(conn, table, true, colNames.toArray(new String[0]));
    }

    private void appendBlankRecord() {
        // A fresh array sized to the column count holds only nulls, giving an empty row for the
        // next entry.
        Record newRecord = new Record(new Object[getTableEditor().getStructure().getColumnNames().length]);
        newRecord.setNew(true);
        getTableEditor().getData().add(newRecord);
    }

    private List<Integer> getRequiredColumnIndexes() {
        if (requiredColumnIndexes == null) {
            requiredColumnIndexes = computeRequiredColumnIndexes();
        }
        return requiredColumnIndexes;
    }

    private List<Integer> computeRequiredColumnIndexes() {
        List<Integer> indexes = new ArrayList<>();
        SQLTableStructure structure = getTableEditor().getStructure();
        // Unique columns that are not auto-increment come first, then each NOT NULL column that is
        // not auto-increment; the contains check keeps a column that is both from appearing twice.
        for (int idx : structure.getUniqueColumnIndexes()) {
            if (!structure.isAutoIncrement(idx)) {
                indexes.add(idx);
            }
        }
        // Positions in the table element's column list are used as structure column indexes, so
        // both must list the columns in the same order.
        List<IDatabaseColumn> columns = getTableEditor().getTableEditorInput().getElement().getColumns();
        for (int index = 0; index < columns.size(); index++) {
            if (columns.get(index).isNotNull() && !indexes.contains(index) && !structure.isAutoIncrement(index)) {
                indexes.add(index);
            }
        }
        return indexes;
    }

    private List<String> getInsertColumnNames(List<Integer> columnIndexes) {
        List<String> colNames = new ArrayList<>();
        for (Integer i : columnIndexes) {
            colNames.add(getTableEditor().getStructure().getColumnNames()[i]);
        }
        return colNames;
    }

    private void bindValues(PreparedStatement pstmt, List<Integer> columnIndexes) {
        SQLTableStructure structure = getTableEditor().getStructure();
        List<IDatabaseColumn> databaseColumns = getTableEditor().getTableEditorInput().getElement().getColumns();
        for (int i = 0; i < columnIndexes.size(); i++) {
            Object value = null;

            int columnIdx = columnIndexes.get(i);
            // The edited column takes the new value; other columns take the record's value, else
            // the database column default if it is non-empty, else the column type's default.
            // Example: a blank NOT NULL column with default "0" is bound as that string.
            if (columnIdx == getColumnIndex()) {
                value = getNewValue();
            } else {
                if (getRecord().getValue(columnIdx) != null) {
                    value = getRecord().getValue(columnIdx);
                } else {
                    if (databaseColumns.get(columnIdx).getDefaultValue() != null && !databaseColumns.get(columnIdx).getDefaultValue().isEmpty()) {
                        value = databaseColumns.get(columnIdx).getDefaultValue();
                    } else {
                        value = structure.getColumnTypes()[columnIdx].getDefaultValue();
                    }

                }
            }

            // don't write auto-increment values to the grid since they will be fetched later
            if (structure.getAutoincrementColumnIndexes().length == 0) {
                // When the table has any auto-increment column, no bound value goes into the
                // record here, because fetchGeneratedKeys overwrites every cell from the database
                // instead.
                getRecord().setValue(columnIdx, value, structure.getColumnTypes()[columnIdx]);
            }
            // JDBC parameters are 1-based, hence i + 1.
            DatabaseUtils.setValueInPreparedStatement(structure.getColumnTypes()[columnIdx], pstmt, i + 1, value);
        }
    }

    /**
     * This runs only for tables with auto-increment columns. The row that has the key the
     * database generated for the insert is read back into every cell of the record.
     */
    private void fetchGeneratedKeys(PreparedStatement insertStatement) throws SQLException {
        SQLTableStructure structure = getTableEditor().getStructure();
        if (structure.getAutoincrementColumnIndexes().length == 0) {
            return;
        }
        IDatabaseTableEditorInput tableEditorInput = getTableEditor().getTableEditorInput();
        // Only the first auto-increment column is used to find the row, and only the first
        // generated key column is read.
        int autoIncrementColumnIndex = structure.getAutoincrementColumnIndexes()[0];
        // The rows of a table come in no set order, so the new row is looked up by its key.
        try (Connection conn = tableEditorInput.getConnection();
                ResultSet keys = insertStatement.getGeneratedKeys();
                PreparedStatement rowStmt = conn.prepareStatement("SELECT * FROM " + tableEditorInput.getElement().getName()
                        + " WHERE " + structure.getColumnNames()[autoIncrementColumnIndex] + " = ?")) {
            // read back the inserted row to get the generated values
            rowStmt.setObject(1, keys.next() ? keys.getObject(1) : null);
            try (ResultSet rs = rowStmt.executeQuery()) {
                // If no key came back, null is bound, and a comparison with NULL matches no row in
                // SQL, so the record's cells are left unchanged.
                if (rs.next()) {
                    for (int i = 0; i < structure.getColumnNames().length; i++) {
                        // Result columns are read by 1-based position, so SELECT * must return
                        // them in the structure's column order.
                        getRecord().setValue(i, rs.getObject(i + 1), structure.getColumnTypes()[i]);
                    }
                }
                // include auto-incremented column if it was inserted
                if (!insertColumnIndexes.contains(autoIncrementColumnIndex)) {
                    // Adding the auto-increment column to the cached list makes a later redo
                    // insert it explicitly with the key just read into the record, so the
                    // re-created row keeps that key.
                    insertColumnIndexes.add(autoIncrementColumnIndex);
                }
                rs.close();
            }
        }
    }

    @Override
    public String getCommandName() {
        return ActionStrings.insertRow;
    }

}
