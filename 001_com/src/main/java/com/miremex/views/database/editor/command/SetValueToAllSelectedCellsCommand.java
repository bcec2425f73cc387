/*
 * Writes one value function's results into every selected cell of the database table and into the
 * editor's records as an undoable command. On the first apply it snapshots each affected record by
 * instance. execute and redo write the function's values, while undo writes the snapshot values
 * back and deletes rows that execute inserted. Each apply runs in one transaction: existing rows
 * are updated by the first unique column (or an IS NULL match), new editor rows are inserted, and
 * only then are the in-memory records changed. The editor data is reloaded only when a row was
 * inserted or deleted.
 */
package com.miremex.views.database.editor.command;

import com.miremex.database.DatabaseManager;
import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.DatabaseStatements;
import com.miremex.ui.ActionStrings;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.action.NatTableSelectionInfoHolder;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.data.SQLTableStructure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;

public class SetValueToAllSelectedCellsCommand extends SQLTableEditorCommand {

  /**
   * Compared by identity: only this exact instance stops new rows from being inserted on execute
   * or deleted on undo. Another function that returns null does not.
   */
  public static Function<Integer, Object> NULL_VALUE_FUNCTION = i -> null;

  /**
   * Supplies the updated records, the selected column indexes and each record's unselected
   * columns.
   */
  private final NatTableSelectionInfoHolder selectionInfo;
  private final Function<Integer, Object> valueFunction;

  /**
   * Snapshot keyed by the selected record instance, taken on the first apply only.
   */
  private Map<Object, Record> originalRecords = null;

  public SetValueToAllSelectedCellsCommand(ISQLTableEditor editor,
                                           NatTableSelectionInfoHolder selectionInfo,
                                           Function<Integer, Object> valueFunction) {
    super(editor);
    this.selectionInfo = selectionInfo;
    this.valueFunction = valueFunction;
  }

  @Override
  public void redo() {
    // Reuses the first snapshot, since originalRecords is already set.
    execute();
  }

  @Override
  public void undo() {
    SQLTableStructure struct = getTableEditor().getStructure();
    // Every selected column gets its snapshot value back. Unselected columns still hold it, so
    // rewriting them leaves them unchanged. New rows that execute inserted are deleted.
    applyToSelection(
      (record, columnIndex) -> getOldValue(struct, record, columnIndex),
      (record, columnIndex) -> record.setValue(columnIndex, getOldValue(struct, record, columnIndex),
              struct.getColumnTypes()[columnIndex]), true);
  }

  /**
   * Execute command: writes the value function's results into all selected
   * cells, leaving unselected columns of each row unchanged.
   */
  @Override
  public void execute() {
    // Columns listed as unselected for a record keep the record's current value in the database
    // write; every other column takes the function's value for its column index.
    BiFunction<Record, Integer, Object> function = (record, columnIdx) -> {
      Set<Integer> cantEdit = selectionInfo.getUnselectedColumns().get(record);
      return cantEdit != null && cantEdit.contains(columnIdx) ? record.getValue(columnIdx) : valueFunction.apply(columnIdx);
    };
    SQLTableStructure struct = getTableEditor().getStructure();
    // The consumer changes the in-memory record, and applyToSelection calls it only for the
    // selected columns of each row.
    applyToSelection(function,
            (record, columnIdx) -> record.setValue(columnIdx, valueFunction.apply(columnIdx),
                    struct.getColumnTypes()[columnIdx]), false);
  }

  @Override
  public String getCommandName() {
    return ActionStrings.TABLE_EDIT_COMMAND_NAME;
  }

  /**
   * Expects a record instance captured by the first applyToSelection call.
   */
  private Object getOldValue(SQLTableStructure struct, Record record, Integer columnIdx) {
    // Looks up the snapshot by the record instance, so a changed key value does not matter.
    return originalRecords.get(record).getValue(columnIdx);
  }

  private boolean applyToSelection(BiFunction<Record, Integer, Object> applyFunction,
      BiConsumer<Record, Integer> editorConsumer, boolean undo) {
    // A one-element array, so the transaction lambda can set the flag, since captured locals
    // cannot be reassigned.
    boolean[] doReset = new boolean[1];
    SQLTableStructure struct = getTableEditor().getStructure();

    // create records from all selection for possible undo
    if (originalRecords == null) {
      // IdentityHashMap keys by instance, so records that compare equal stay separate; if a record
      // appears twice, the first clone is kept.
      originalRecords = selectionInfo.getUpdatedRecords().stream().collect(
              Collectors.toMap(
                      rec -> (Object) rec,
                      Record::clone,
                      (first, second) -> first,
                      IdentityHashMap::new
              ));
    }

    // This column order fixes both the statement column list and the parameter order in
    // bindValues.
    Integer[] columnIndexes = selectionInfo.getColumnIndexes().toArray(new Integer[0]);
    String[] columnNames = getColumnNames(struct, columnIndexes);
    String uniqueKey = struct.getColumnNames()[struct.getUniqueColumnIndexes()[0]];

    String tableName = getTableEditor().getTableEditorInput().getElement().getName();

    try (
      Connection connection = getTableEditor().getTableEditorInput().getConnection();
      PreparedStatement nullableUpdateStatement = DatabaseStatements
        .prepareUpdateStatementWhereIsNull(connection, tableName, uniqueKey, columnNames);
      PreparedStatement updateStatement = DatabaseStatements
        .prepareUpdateStatement(connection, tableName, uniqueKey, columnNames)) {

      DatabaseUtils.executeInTransaction(connection, conn -> {

        try {
          Object value;
          DatabaseJDBCType type;
          PreparedStatement st;
          for (Record forUpd : selectionInfo.getUpdatedRecords()) {

            // The key value as the record holds it now, before the in-memory edit below.
            value = forUpd.getValue(struct.getUniqueColumnIndexes()[0]);
            if (forUpd.isNew()) {
              // new rows are inserted only when a non-null value is set; undo deletes them by the
              // key they were inserted with
              if (undo && valueFunction != NULL_VALUE_FUNCTION) {
                try (
                  PreparedStatement deleteStatement = DatabaseManager
                    .createDeleteRowStatement(connection, tableName, uniqueKey, value == null)) {

                  if (value != null) {
                    DatabaseUtils.setValueInPreparedStatement(struct.getColumnTypes()[struct.getUniqueColumnIndexes()[0]],
                            deleteStatement, 1, value);
                  }
                  deleteStatement.execute();
                  doReset[0] = true;
                }
              } else if (valueFunction != NULL_VALUE_FUNCTION) {
                try (
                  PreparedStatement insertStatement = DatabaseStatements
                    .prepareInsertStatement(connection, tableName, true, columnNames)) {

                  // The insert lists only the selected columns, bound with the apply function's
                  // values.
                  bindValues(insertStatement, forUpd, columnIndexes, applyFunction);
                  insertStatement.execute();
                  doReset[0] = true;
                }
              }

            } else {
              // value for key is null, use query for null value
              if (value == null) {
                // The IS NULL statement takes only the column values.
                st = nullableUpdateStatement;
              } else {
                st = updateStatement;
                bindValues(st, forUpd, columnIndexes, applyFunction);
                type = struct.getColumnTypes()[struct.getUniqueColumnIndexes()[0]];
                // key parameter follows the column values
                DatabaseUtils.setValueInPreparedStatement(type, st, columnIndexes.length + 1, value);

                st.execute();
                continue;
              }

              bindValues(st, forUpd, columnIndexes, applyFunction);

              st.execute();
            }
          }

          // Runs only after every statement has succeeded, so a failing statement leaves the
          // in-memory records unchanged; unselected columns of a row are skipped.
          for (Record forUpd : selectionInfo.getUpdatedRecords()) {

            Set<Integer> unselected = selectionInfo.getUnselectedColumns().get(forUpd);
            for (Integer columnIndex : columnIndexes) {
              if (unselected == null || !unselected.contains(columnIndex)) {
                editorConsumer.accept(forUpd, columnIndex);
              }
            }
          }
        } catch (SQLException e) {
          throw sneakyThrow(e);
        }
      });

    } catch (SQLException e) {
      // On failure the dialog is shown, the error is logged and false is returned without
      // reloading.
      MessageDialog.openInformation(null, "MireMex", e.getLocalizedMessage());
      ErrorHandlingUtils.log(e);
      return false;
    }

    // actual update on table is made, reseting
    if (doReset[0]) {
      // Updates to existing rows need no reload, because the loop above already changed the
      // records.
      getTableEditor().updateData();
    }
    return true;
  }

  /**
   * Binds parameters 1 to n in columnIndexes order, each value taken from the apply function for
   * that record and column.
   */
  private void bindValues(PreparedStatement st, Record forUpd,
                          Integer[] columnIndexes, BiFunction<Record, Integer, Object> applyFunction) {
    int index = 0;
    Object value;
    DatabaseJDBCType type;
    for (Integer columnIndex : columnIndexes) {
      value = applyFunction.apply(forUpd, columnIndex);

      type = getTableEditor().getStructure().getColumnTypes()[columnIndex];
      DatabaseUtils.setValueInPreparedStatement(type, st, index + 1, value);

      index++;
    }
  }

  /**
   * Names in the same order as columnIndexes, matching the parameters bound by bindValues.
   */
  private String[] getColumnNames(SQLTableStructure struct, Integer[] columnIndexes) {
    int i = 0;
    String[] columnNames = new String[columnIndexes.length];

    for (Integer index : columnIndexes) {
      columnNames[i] = struct.getColumnNames()[index];
      i++;
    }
    return columnNames;
  }

  // rethrows a checked exception out of a lambda without wrapping it
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
    // The erased cast rethrows the checked exception as is.
    throw (E) thrown;
  }

}
