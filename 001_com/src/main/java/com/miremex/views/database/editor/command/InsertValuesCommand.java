/*
 * Writes a rectangular block of source values into a database table as one undoable command. Rows
 * that land on existing editor records become UPDATEs keyed by the table's first unique column,
 * and the remaining rows become INSERTs. The constructor fixes the target columns and skips
 * auto-increment ones. writeRows snapshots the affected records once, then runs the updates and
 * inserts in a single transaction. execute also moves the grid selection over the written block,
 * and redo repeats the writes without touching the selection. undo deletes the inserted rows and
 * writes the snapshot values back, and subclasses supply only the conversion from a source value
 * to a cell value.
 */
package com.miremex.views.database.editor.command;

import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.Pair;
import com.miremex.engine.database.DatabaseStatements;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.ErrorMessages;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.database.editor.DatabaseTableEditorUtils;
import com.miremex.views.database.editor.IDatabaseTableEditorInput;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.QueryProperties;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.data.SQLTableStructure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;

/**
 * Base class for commands that write a block of values into the table,
 * updating existing rows and inserting new ones.
 * @param <T> type of the source values
 */
public abstract class InsertValuesCommand<T> extends SQLTableEditorCommand {

  /**
   * Source rows in paste order; each inner list holds one row's values for consecutive
   * non-auto-increment target columns. It must not be empty, because computeColumnIndexes reads
   * its first row.
   */
  private final List<List<T>> data;
  private final int startColumnIndex;

  /**
   * Index in records of the row that receives the first data row; execute also uses it as the row
   * position for the selection.
   */
  private final int rowOffset;
  /**
   * Editor rows at command creation. Rows from rowOffset on are overwritten, and its size decides
   * how many data rows become inserts (see executeInserts and undo).
   */
  private final List<Record> records;

  /**
   * Filled once by buildMaps. modifiedByKey maps each overwritten row's current key to a clone
   * holding the new values and is used by writeRows. originalByKey maps the key after the write to
   * the original record and is used by undo. Equal keys overwrite each other, so only one row per
   * key is kept.
   */
  private Map<Object, Record> modifiedByKey = null;
  private Map<Object, Record> originalByKey = null;

  /**
   * Table column indexes that receive the values, in source order; they also fix the parameter
   * order of every statement this class prepares.
   */
  private final List<Integer> columnIndexes;

  public InsertValuesCommand(ISQLTableEditor editor, List<List<T>> data, int startColumnIndex,
                             int rowOffset, List<Record> records) {
    super(editor);
    this.data = data;
    this.startColumnIndex = startColumnIndex;
    this.rowOffset = rowOffset;
    this.records = records;
    // Must stay after the assignments above, because computeColumnIndexes reads data and
    // startColumnIndex.
    this.columnIndexes = computeColumnIndexes();
  }

  /**
   * Returns the function converting a source value and its column index
   * to a cell value.
   *
   * @return values function
   */
  abstract BiFunction<T, Integer, Object> getValueFunction();

  @Override
  public String getCommandName() {
    return ActionStrings.TABLE_EDIT_COMMAND_NAME;
  }

  @Override
  public void redo() {
    // Writes the same rows as execute, reusing the maps from the first run, but leaves the
    // selection as it is.
    try {

      writeRows();

      // Update table
      getTableEditor().updateData();

    } catch (SQLException e) {
      // Errors are shown and logged, not rethrown, so the editor data is not refreshed after a
      // failed write.
      MessageDialog.openInformation(null, "MireMex", e.getLocalizedMessage());
      ErrorHandlingUtils.log(e);
    }
  }

  // update values for existing rows and insert values for new rows
  @Override
  public void execute() {

    SelectionLayer selectionLayer = getTableEditor().getSelectionLayer();

    try {
      // do db initial call
      Pair<Integer, Integer> selected = writeRows();

      // Update table
      getTableEditor().updateData();

      // Adjust selection
      selectionLayer.doCommand(new SelectCellCommand(selectionLayer,
              selectionLayer.getColumnPositionByIndex(startColumnIndex), rowOffset, false, false));

      // The first SelectCellCommand anchors on the block's top-left cell. The end column is the
      // start plus the number of target columns minus one, clamped to the last grid column, e.g.
      // start 2 with 3 columns gives 4.
      int columnIndex = computeEndColumn(startColumnIndex, selected);

      // Last pasted row: rowOffset 7 with 5 data rows gives 11. The shift flag on this command
      // extends the selection from the anchor to this cell.
      int rowIndex = rowOffset + selected.getSecond() - 1;
      selectionLayer.doCommand(new SelectCellCommand(selectionLayer,
              selectionLayer.getColumnPositionByIndex(columnIndex), rowIndex, true, true));

    } catch (SQLException e) {
      MessageDialog.openInformation(null, "MireMex", e.getLocalizedMessage());
      ErrorHandlingUtils.log(e);
    }
  }

  // revert values for modified rows and delete newly inserted rows
  @Override
  public void undo() {
    SQLTableStructure struct = getTableEditor().getStructure();

    // Inserted row count, mirroring executeInserts. With 10 records (the last being the blank new
    // row), rowOffset 7 and 5 data rows, lastNonInsert is 2 and 3 rows are deleted. A zero or
    // negative count prepares no delete statement.
    int endRow = records.size() - 1;
    int lastNonInsert = endRow - rowOffset;
    int delete = data.size() - lastNonInsert;

    // Uses the same key column and target columns as writeRows, so the statements match those of
    // the write being undone.
    String uniqueColumnName = struct.getColumnNames()[struct.getUniqueColumnIndexes()[0]];
    String[] columnNames = getColumnNames2(columnIndexes);

    String tableName = getTableEditor().getTableEditorInput().getElement().getName();

    // Resource order matters: countResult must exist before deleteStatement, whose query reads it.
    // The IN list is the subquery from createQuery, given the table's current row count minus
    // delete (or records.size() minus delete when COUNT returns no row) and delete.
    try (
      Connection connection = getTableEditor().getTableEditorInput().getConnection();
      PreparedStatement updateStatement = DatabaseStatements
        .prepareUpdateStatement(connection, getTableEditor().getTableEditorInput().getElement().getName(),
          uniqueColumnName, columnNames);
      PreparedStatement nullableUpdateStatement = DatabaseStatements
        .prepareUpdateStatementWhereIsNull(connection, getTableEditor().getTableEditorInput().getElement().getName(),
          uniqueColumnName, columnNames);
      ResultSet countResult = connection.createStatement().executeQuery("SELECT COUNT(*) FROM " + tableName);
      PreparedStatement deleteStatement = delete > 0 ? connection.prepareStatement("DELETE FROM " + tableName
              + " WHERE " + uniqueColumnName + " IN ("
              + DatabaseTableEditorUtils.createQuery(new QueryProperties(uniqueColumnName,
                  getTableEditor().getTableEditorInput().getElement().getName(),
                  null, null),
              countResult.next() ? countResult.getInt(1) - delete : records.size() - delete, delete) + ")")
              : null) {
      // Delete, then update
      DatabaseUtils.executeInTransaction(connection, conn -> {

        try {
          if (deleteStatement != null) {
            deleteStatement.execute();
          }

          // Writes the original records back, matching rows by the key the write left them with.
          // This relies on buildMaps having run during execute.
          executeUpdates(originalByKey, updateStatement, nullableUpdateStatement);

        } catch (SQLException e) {
          throw sneakyThrow(e);
        }
      });

      getTableEditor().updateData();

    } catch (SQLException e) {
      MessageDialog.openInformation(null, "MireMex", e.getLocalizedMessage());
      ErrorHandlingUtils.log(e);
    }
  }

  // updates existing rows and inserts the remaining ones
  private Pair<Integer, Integer> writeRows() throws SQLException {
    String[] columnNames = getColumnNames2(columnIndexes);

    SQLTableStructure struct = getTableEditor().getStructure();

    IDatabaseTableEditorInput input = getTableEditor().getTableEditorInput();
    String tableName = input.getElement().getName();

    // Must run before executeUpdates, which reads modifiedByKey.
    buildMaps();

    // The key is the first unique column. The update statement takes the target column values
    // followed by the key, and the IS NULL variant is bound with the values only.
    try (
      Connection connection = input.getConnection();
      PreparedStatement updateStatement = DatabaseStatements
        .prepareUpdateStatement(connection, tableName, struct.getColumnNames()[struct.getUniqueColumnIndexes()[0]], columnNames);
      PreparedStatement nullableUpdate = DatabaseStatements.prepareUpdateStatementWhereIsNull(
                                    connection,
                                    tableName,
                                    struct.getColumnNames()[struct.getUniqueColumnIndexes()[0]],
                                    columnNames);
      PreparedStatement insertStatement = DatabaseStatements
        .prepareInsertStatement(connection, tableName, true, columnNames)) {

      // Updates run first, then inserts, inside a single executeInTransaction call.
      DatabaseUtils.executeInTransaction(connection, conn -> {
        try {
          executeUpdates(modifiedByKey, updateStatement, nullableUpdate);

          executeInserts(insertStatement);
        } catch (SQLException e) {
          throw sneakyThrow(e);
        }
      });
    }

    // Returns the written block size as (target column count, data row count) for the selection in
    // execute.
    return new Pair<>(columnIndexes.size(), data.size());
  }

  /**
   * Compute actual indexes into which `data` should be projected
   * @return list of indexes
   */
  private List<Integer> computeColumnIndexes() {
    List<Integer> columnIndexes = new ArrayList<>();
    SQLTableStructure struct = getTableEditor().getStructure();
    // Walks columns from startColumnIndex, skipping auto-increment ones, until it has as many
    // columns as the first data row has values or the table runs out. Example: start 1, column 2
    // auto-increment and rows of width 2 give [1, 3].
    for (int i = 0; i < struct.getColumnNames().length - startColumnIndex; ++i) {
      if (columnIndexes.size() >= data.get(0).size()) {
        break;
      }

      if (!struct.isAutoIncrement(startColumnIndex + i)) {
        columnIndexes.add(startColumnIndex + i);
      }
    }
    return columnIndexes;
  }

  /**
   * With 10 records, rowOffset 7 and 5 data rows, the loop starts at 2 and inserts data rows 2 to
   * 4. If rowOffset is past the last record, the start clamps to 0 and every row is inserted.
   */
  private void executeInserts(PreparedStatement statement) throws SQLException {
    // Data rows after those mapped to existing records are inserted as new rows. The last record
    // is the editor's blank new row, so the data row pasted onto it is the first one inserted.
    for (int i = Math.max(0, Math.min(records.size() - 1 - rowOffset, data.size())); i < data.size(); ++i) {
      // Each new row starts with every column null, and only the target columns are bound.
      Record rec = createEmptyRecord();
      fillRecord(rec, data.get(i));

      bindRecord(statement, rec);
      statement.execute();
    }
  }

  /**
   * Runs one update per map entry, with the record's target column values filling parameters 1 to
   * n. A non-null key uses the key-equality statement; a null key uses the IS NULL statement,
   * which has no key parameter.
   */
  private void executeUpdates(
    Map<Object, Record> forUpdate,
    PreparedStatement updateStatement,
    PreparedStatement nullableUpdateStatement) throws SQLException {

    SQLTableStructure struct = getTableEditor().getStructure();

    PreparedStatement st;
    // rows with a null key are updated by the IS NULL statement
    for (Map.Entry<Object, Record> forUpd : forUpdate.entrySet()) {

      if (forUpd.getKey() != null) {
        st = updateStatement;
        // key parameter follows the column values
        DatabaseUtils.setValueInPreparedStatement(struct.getColumnTypes()[struct.getUniqueColumnIndexes()[0]],
          st, columnIndexes.size() + 1, forUpd.getKey());
      } else {
        st = nullableUpdateStatement;
      }

      bindRecord(st, forUpd.getValue());
      st.execute();
    }
  }

  /**
   * Pairs data row i with record rowOffset + i while both exist. Records marked new are skipped
   * here and left to executeInserts, and fillRecord writes into the clone rather than the listed
   * record.
   */
  private void buildMaps() {
    int uniqueColumnIndex = getTableEditor().getStructure().getUniqueColumnIndexes()[0];
    // built only once so that redo and undo reuse the first snapshot
    if (modifiedByKey == null && originalByKey == null) {
      modifiedByKey = new HashMap<>();
      originalByKey = new HashMap<>();
      for (int i = 0; i < records.size() - rowOffset && i < data.size(); i++) {
        Record rec = records.get(rowOffset + i);
        if (!rec.isNew()) {
          Record copy = rec.clone();
          fillRecord(copy, data.get(i));
          // The key is read before and after filling because the block may cover the key column:
          // the old key finds the row for the write, and the new one finds it again for undo.
          Object value = rec.getValue(uniqueColumnIndex);
          Object newValue = copy.getValue(uniqueColumnIndex);

          modifiedByKey.put(value, copy);
          originalByKey.put(newValue, rec);
        }
      }
    }
  }

  private Record createEmptyRecord() {
    return new Record(new Object[getTableEditor()
      .getStructure().getColumnNames().length]);
  }


  /**
   * Binds the record's target column values to parameters 1 to n in columnIndexes order. A failing
   * conversion becomes an SQLException naming the value, column and type; a 45-character value
   * shows its first 30 characters followed by "...".
   */
  private void bindRecord(PreparedStatement st, Record rec) throws SQLException {
    Object value;
    DatabaseJDBCType type;
    for (int k = 0; k < columnIndexes.size(); k++) {
      Integer index = columnIndexes.get(k);
      value = rec.getValue(index);

      type = getTableEditor().getStructure().getColumnTypes()[index];
      try {
        DatabaseUtils.setValueInPreparedStatement(type, st, k + 1, value);
      } catch (Exception ex) {
        String valueString = value == null ? "null" : value.toString();
        // adjust length so don't flood message
        int endIndex = Math.min(valueString.length(), 30);
        valueString = valueString.substring(0, endIndex)
                + (valueString.length() > endIndex ? "..." : "");
        throw new SQLException(String.format(ErrorMessages.CANNOT_SET_COLUMN_VALUE_FORMAT, valueString,
                getTableEditor().getStructure().getColumnNames()[index], type));
      }
    }
  }

  /**
   * Source position k goes to table column columnIndexes.get(k), so skipped auto-increment columns
   * use no source value: with columnIndexes [1, 3], row [a, b] writes a to column 1 and b to
   * column 3. A row shorter than the target list logs the error and leaves the rest null.
   */
  private void fillRecord(Record record, List<T> range) {
    for (int k = 0; k < columnIndexes.size(); k++) {

      DatabaseJDBCType type = getTableEditor().getStructure()
        .getColumnTypes()[columnIndexes.get(k)];
      Object temp = null;
      Object val = null;
      try {
        temp = range.get(k);
      } catch (IndexOutOfBoundsException e) {
        ErrorHandlingUtils.log(e);
      }
      // missing values stay null
      if (temp != null) {
        // Converted through the subclass function, which gets the table column index, not the
        // source position.
        val = getValueFunction().apply(range.get(k), columnIndexes.get(k));
      }
      record.setValue(columnIndexes.get(k), val, type);
    }
  }

  /**
   * Names in columnIndexes order, matching the parameter order used by bindRecord.
   */
  private String[] getColumnNames2(List<Integer> columnIndexes) {
    String[] columnNames = new String[columnIndexes.size()];
    for (int i = 0; i < columnIndexes.size(); ++i) {
      columnNames[i] = getTableEditor().getStructure()
              .getColumnNames()[columnIndexes.get(i)];
    }

    return columnNames;
  }

  public int getStartColumnIndex() {
    return startColumnIndex;
  }

  public List<List<T>> getData() {
    return data;
  }

  private IDisplayConverter[] createConverters(NatTable enclosingTable, int count, int startColumnIndex) {
    IDisplayConverter[] converters = new IDisplayConverter[count];

    for (int i = 0; i < count; ++i) {
      converters[i] = enclosingTable.getConfigRegistry().getSpecificConfigAttribute(
              CellConfigAttributes.DISPLAY_CONVERTER,
              DisplayMode.NORMAL, "COLUMN_" + (startColumnIndex + i));

    }
    return converters;
  }

  private int computeEndColumn(int startColumnIndex, Pair<Integer, Integer> selected) {
    return Math.min(startColumnIndex + selected.getFirst() - 1,
            getTableEditor().getNatTable().getColumnCount() - 1);
  }

  // rethrows a checked exception out of a lambda without wrapping it
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
    // The unchecked cast is erased, so the original exception is thrown as is; the
    // RuntimeException return type lets callers write throw sneakyThrow(e).
    throw (E) thrown;
  }
}
