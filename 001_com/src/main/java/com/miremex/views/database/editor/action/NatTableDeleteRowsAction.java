/*
 * Deletes the rows touched by the current cell selection through the editor's command stack. It
 * maps each affected row index to its record, leaving out new records. It then wraps a
 * DeleteRowsCommand in a CommandDecorator along with the editor's refresh.
 */
package com.miremex.views.database.editor.action;

import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.command.CommandDecorator;
import com.miremex.views.database.editor.data.IBatchedList;
import com.miremex.views.database.editor.data.Record;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;

public class NatTableDeleteRowsAction implements Runnable {
    private final ISQLTableEditor editor;

    public NatTableDeleteRowsAction(ISQLTableEditor editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        SelectionLayer selectionLayer = editor.getSelectionLayer();
        IBatchedList<Record> data = editor.getData();
        // distinct() keeps toMap from meeting a duplicate key when several cells share a row, so
        // cells in rows 3, 3 and 7 give keys {3, 7}. New records are skipped, so selecting only
        // new rows yields an empty map.
        Map<Integer, Record> updatedRecords = selectionLayer.getSelectedCells().stream()
                .map(ILayerCell::getRowIndex).distinct()
                .filter(row -> !data.get(row).isNew())
                .collect(Collectors.toMap(Function.identity(),
                        row -> data.get(row)));

        DeleteRowsCommand command = new DeleteRowsCommand(editor, updatedRecords);
        CommandDecorator commandDecorator = new CommandDecorator(command, editor::refresh);
        editor.getCommandStack().execute(commandDecorator);
    }
}
