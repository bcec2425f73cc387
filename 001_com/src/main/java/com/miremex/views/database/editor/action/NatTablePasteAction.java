/*
 * Pastes clipboard content into the table editor as an undoable command. Spreadsheet data from the
 * clipboard is preferred. When it is absent or empty, plain text is split into rows on the line
 * separator and into cells on tabs. A single clipboard cell is written into every selected cell,
 * while a larger block is inserted from the selection's top-left, moved to the first editable
 * column. findSelectionOrigin must run before the column search because it sets the startColumn
 * and startRow fields that the paste uses.
 */
package com.miremex.views.database.editor.action;

import com.miremex.components.ComponentUtils;
import com.miremex.engine.Pair;
import com.miremex.engine.TableTransferable;
import com.miremex.objectmodel.commands.IBasicCommand;
import com.miremex.objectmodel.elements.database.IDatabaseTable;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.command.CommandDecorator;
import com.miremex.views.database.editor.command.ExcelValueToSQLConverter;
import com.miremex.views.database.editor.command.InsertExcelValuesCommand;
import com.miremex.views.database.editor.command.InsertStringValuesCommand;
import com.miremex.views.database.editor.command.SetValueToAllSelectedCellsCommand;
import com.miremex.views.database.editor.command.StringToSQLConverter;
import com.miremex.views.database.editor.data.IBatchedList;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.data.SQLTableStructure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;

public class NatTablePasteAction implements Runnable {
    /**
     * Splits one text line into cells at each tab character.
     */
    private static final Pattern tabPattern = Pattern.compile("\\t");
    private final ISQLTableEditor<IDatabaseTable, Record, SQLTableStructure> editor;
    /**
     * Top-left of the current selection as set by findSelectionOrigin. The column is a layer
     * position and the row is a row index.
     */
    private int startColumn, startRow;

    public NatTablePasteAction(ISQLTableEditor editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        // A null command means there is nothing to paste or no editable column, so nothing reaches
        // the command stack.
        IBasicCommand command = createPasteCommand();;
        if (command == null) {
            return;
        }
        CommandDecorator commandDecorator = new CommandDecorator(command, editor::refresh);
        editor.getCommandStack().execute(commandDecorator);
    }

    private IBasicCommand createPasteCommand(){
        IBatchedList<Record> data = editor.getData();
        findSelectionOrigin();
        // If no editable column lies at or after the origin, the search restarts from column 0.
        // The result is -1 only when the whole table has none.
        int column = findFirstEditableColumn(startColumn);
        if (column == -1){
            return null; //no editable column found
        }
        int row = startRow;

        List<List<Pair<Integer, Object>>> clipboard = getExcelClipboardRows();
        if (isNonEmpty(clipboard)) {
            return createExcelPasteCommand(data, column, row, clipboard);
        } else {
            return createStringPasteCommand(data, column, row);
        }
    }

    private IBasicCommand createStringPasteCommand(List<Record> data, int column, int row) {
        List<List<String>> clipboardData = getClipboardRows();
        if (! isNonEmpty(clipboardData)) {
            return null;
        }

        // The string is converted for each target column index, so one clipboard value can become
        // different SQL values in columns of different types.
        if(isSingleCell(clipboardData)) {
           Function<Integer, Object> valueFactory = (columnIndex) -> new StringToSQLConverter(editor).apply(clipboardData.get(0).get(0), columnIndex);
            return new SetValueToAllSelectedCellsCommand(editor, new NatTableSelectionInfoHolder(editor), valueFactory);
        } else {
            return new InsertStringValuesCommand(editor, clipboardData, column, row, data);
        }
    }

    private IBasicCommand createExcelPasteCommand(List<Record> data, int column, int row, List<List<Pair<Integer, Object>>> clipboard) {
        if (isSingleCell(clipboard)){
            // Same single-cell handling as for text, but the clipboard pair is converted using the
            // table structure.
            Function<Integer, Object> valueFactory = (columnIndex) -> new ExcelValueToSQLConverter(editor.getStructure()).apply(clipboard.get(0).get(0), columnIndex);
            return new SetValueToAllSelectedCellsCommand(editor, new NatTableSelectionInfoHolder(editor), valueFactory);
        } else {
            return new InsertExcelValuesCommand(editor, clipboard, column, row, data);
        }
    }

    /**
     * Only the first row is examined. A null list, an empty list, a null first row or an empty
     * first row counts as empty, and later rows are not checked.
     */
    private boolean isNonEmpty(List<? extends Collection> clipboardData) {
        return !(clipboardData == null || clipboardData.size() == 0 ||
                clipboardData.get(0) == null || clipboardData.get(0).size() == 0);
    }

    /**
     * Takes the smallest column position and the smallest row index over all selected cells, so
     * cells at (2, 5) and (4, 3) give column 2, row 3. With no selection both are 0.
     */
    private void findSelectionOrigin(){
        SelectionLayer selectionLayer = editor.getSelectionLayer();
        startColumn = Integer.MAX_VALUE;
        startRow = Integer.MAX_VALUE;
        try {
            Collection<ILayerCell> collection = selectionLayer.getSelectedCells();
            if (collection.size() != 0) {
                for (ILayerCell cell : collection) {
                    startColumn = Math.min(startColumn, cell.getColumnPosition());
                    startRow = Math.min(startRow, cell.getRowIndex());
                }
            } else {
                startColumn = 0;
                startRow = 0;
            }
        } catch (NoSuchElementException e) {}
        // Falls back to column 0 when no selected cell lowered the start column.
        if(startColumn == Integer.MAX_VALUE){
            startColumn = 0;
        }
    }

    /**
     * @param obj either {@code List<List<String>>} or {@code List<List<Pair<Integer, Object>>>}
     * @return whether the data holds exactly one cell
     */
    private boolean isSingleCell(List<? extends Collection> obj) {
        return obj.size() == 1 && obj.get(0).size() == 1;
    }

    private int findFirstEditableColumn(int startColumn) {
        int column = nextEditableColumn(startColumn);
        if (column == -1) {
            column = nextEditableColumn(0);
        }
        return column;
    }
    
    private List<List<Pair<Integer, Object>>> getExcelClipboardRows() {
        List<List<Pair<Integer, Object>>> data = null;
        // Null clipboard bytes leave the result null, which isNonEmpty treats as empty.
        byte[] excelBytes = TableTransferable.getExcelClipboardData();
        if (excelBytes != null) {
            data = TableTransferable.getExcelData(excelBytes);
        }
        return data;
    }

    /**
     *
     * @param column column index
     * @return next editable column index, or -1 if there is none
     */
    private int nextEditableColumn(int column) {
        int next = -1;
        SQLTableStructure structure = editor.getStructure();
        // When the hidden column lies at or before the requested column, the search moves one step
        // right. For example, hidden index 0 and column 2 start the search at 3.
        if (structure.hasHiddenColumn() && structure.getColumnToHideIndex() <= column) {
            column = column + 1;
        }
        // Auto-increment columns are passed over, and the first other column is returned.
        for (int i = column; i < structure.getColumnNames().length; i ++) {
            if (! structure.isAutoIncrement(i)) {
                next = i;
                break;
            }
        }
        return next;
    }

    private List<List<String>> getClipboardRows(){
        // Lines that are only whitespace are dropped and the rest are split on tabs. Because
        // Pattern.split drops trailing empty strings, "a\tb\t" yields ["a", "b"].
        String[] dataString = ComponentUtils.getClipboardData(System.lineSeparator());
        List<List<String>> data = new ArrayList<>();
        for (String del : dataString){
            if (del.trim().length() != 0) {
                data.add(Arrays.asList(tabPattern.split(del)));
            }
        }
        return data;
    }
}
