/*
 * Takes a snapshot of the editor's selection when constructed. It visits each cell of the grid
 * formed by the selected row ranges and the selected column positions. For each row it records the
 * row's record, the column indexes of cells that are actually selected, and the column indexes in
 * that row that are not selected.
 */
package com.miremex.views.database.editor.action;

import com.miremex.objectmodel.elements.database.IDatabaseTable;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.data.SQLTableStructure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;

public class NatTableSelectionInfoHolder {

    /**
     * One record per row position inside the selected ranges, added when that row's first cell is
     * visited.
     */
    private final List<Record> updatedRecords = new ArrayList<>();
    /**
     * Holds an entry only for records whose row has at least one unselected cell within the grid.
     */
    private final Map<Record, Set<Integer>> unselectedColumns = new HashMap<>();
    /**
     * Union, over all rows, of the column indexes of selected cells.
     */
    private final Set<Integer> columnIndexes = new HashSet<>();

    public NatTableSelectionInfoHolder(ISQLTableEditor<IDatabaseTable, Record, SQLTableStructure> tableEditor) {
        SelectionLayer selectionLayer = tableEditor.getSelectionLayer();
        int[] selectedColumnPositions = selectionLayer.getSelectedColumnPositions();
        Set<Range> rowPositions = selectionLayer.getSelectedRowPositions();
        Collection<ILayerCell> cells = selectionLayer.getSelectedCells();

        for (Range r : rowPositions) {
            // Range ends are exclusive, so the range [2, 5) visits rows 2, 3 and 4.
            for (int rowPosition = r.start; rowPosition < r.end; rowPosition++){
                Record rec = null;
                Set<Integer> set = null;
                // With no selected column positions, a row adds no record.
                for (int columnPosition : selectedColumnPositions) {
                    ILayerCell cell = selectionLayer.getCellByPosition(columnPosition, rowPosition);
                    if (rec == null) {
                        // The cell's row index, not its position, is used to look up the data
                        // list.
                        rec = tableEditor.getData().get(cell.getRowIndex());
                        updatedRecords.add(rec);
                    }
                    // If rows 1–2 and columns 0–1 form the grid but cell (1, 2) is not selected,
                    // that cell's column index goes into the set for row 2's record. The other
                    // three cells add their columns to columnIndexes.
                    if (cells.contains(cell)) {
                        columnIndexes.add(cell.getColumnIndex());
                    } else {
                        if (set == null) {
                            set = new HashSet<>();
                            unselectedColumns.put(rec, set);
                        }
                        set.add(cell.getColumnIndex());
                    }
                }
            }
        }
    }

    public Set<Integer> getColumnIndexes() {
        return columnIndexes;
    }

    public Map<Record, Set<Integer>> getUnselectedColumns() {
        return unselectedColumns;
    }

    public List<Record> getUpdatedRecords() {
        return updatedRecords;
    }
}
