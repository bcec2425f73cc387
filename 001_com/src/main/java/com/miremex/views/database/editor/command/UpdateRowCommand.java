/*
 * Writes one cell edit of a table editor to the database as an update keyed on the structure's
 * first unique column, with undo and redo. execute captures the key and the old cell value, then
 * runs the update, and copies the new value into the in-memory record only when the update
 * succeeded. undo and redo reuse the captured keys, then reload and refresh the editor. execute
 * must run before undo or redo, since they read the fields it fills.
 */
package com.miremex.views.database.editor.command;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.DatabaseStatements;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DialogsMessages;
import com.miremex.views.database.editor.DatabaseTableEditorUtils;
import com.miremex.views.database.editor.IDatabaseTableEditorInput;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.data.SQLTableStructure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

import org.eclipse.jface.dialogs.MessageDialog;

public class UpdateRowCommand extends EditRowCommand {
  private Object oldKeyValue;
  private Object newKeyValue;
  private Object oldValue;

  public UpdateRowCommand (final ISQLTableEditor tableEditor, Record data, int col, Object newValue) {
    super(tableEditor, data, col, newValue);
  }

  @Override
  public void execute() {
    SQLTableStructure tableStructure = getTableEditor().getStructure();
    // Only the first unique column is used as the row key.
    int usedColumn = tableStructure.getUniqueColumnIndexes()[0];
    oldKeyValue = getRecord().getValue(usedColumn);
    oldValue = getRecord().getValue(getColumnIndex());
    // A failed update leaves the record as the database still has it.
    if (updateRow(oldKeyValue, getNewValue())) {
      getRecord().setValue(getColumnIndex(), getNewValue(), tableStructure.getColumnTypes()[getColumnIndex()]);
    }
    // Read after the update because the edited column may be the key itself; for example, changing
    // key 5 to 7 leaves newKeyValue at 7, which undo needs to find the row.
    newKeyValue = getRecord().getValue(usedColumn);
  }

  @Override
  public void undo() {
    // Finds the row by its current key and writes back the value from before execute.
    updateRow(newKeyValue, oldValue);
    getTableEditor().updateData();
    getTableEditor().refresh();
  }

  @Override
  public void redo() {
    // Finds the row by the key from before execute, the same key the first update used.
    updateRow(oldKeyValue, getNewValue());
    getTableEditor().updateData();
    getTableEditor().refresh();
  }

  private boolean updateRow(Object keyValue, Object newValue) { 
        SQLTableStructure tableStructure = getTableEditor().getStructure();
        IDatabaseTableEditorInput input = getTableEditor().getTableEditorInput();
        int usedColumn = tableStructure.getUniqueColumnIndexes()[0];
      // The connection taken from the input is closed after every update by this
      // try-with-resources.
      try (Connection connection = input.getConnection()) {
          // A null key selects the other statement builder, which takes no key parameter; the new
          // value is bound to parameter 1 and a non-null key to parameter 2.
          try (PreparedStatement statement = prepareUpdate(keyValue == null, tableStructure.getColumnNames()[usedColumn],
                  tableStructure.getColumnNames()[getColumnIndex()], input.getElement().getName(), connection)) {
            if (keyValue != null) {
              DatabaseUtils.setValueInPreparedStatement(tableStructure.getColumnTypes()[usedColumn], statement, 2, keyValue);
            }
            DatabaseUtils.setValueInPreparedStatement(tableStructure.getColumnTypes()[getColumnIndex()], statement, 1, newValue);
            statement.execute();
          }
      }
      catch (SQLIntegrityConstraintViolationException e) {
        // Errors are shown to the user and not rethrown; false tells execute to leave the
        // in-memory record unchanged.
        DatabaseTableEditorUtils.handleConstraintViolationException(getTableEditor().getTableEditorInput(), e);
        return false;
      }
      catch (SQLException e) {
        MessageDialog.openInformation(null, "MireMex", DialogsMessages.databaseErrorMessage + ": " + e.getLocalizedMessage());
        return false;
      }
      return true;
  }

  private PreparedStatement prepareUpdate(boolean keyIsNull, String columnForKey, String columnForValue,  final String tableName, Connection connection) throws SQLException {
    PreparedStatement preparedStatement;
    if (keyIsNull) {
      preparedStatement = DatabaseStatements.prepareUpdateStatementWhereIsNull(connection, tableName, columnForKey, new String[]{columnForValue});
    } else {
      preparedStatement = DatabaseStatements.prepareUpdateStatement(connection, tableName, columnForKey, new String[]{columnForValue});
    }
    return preparedStatement;
  }

  @Override
  public String getCommandName() {
    return ActionStrings.updateRowCommandName;
  }
}
