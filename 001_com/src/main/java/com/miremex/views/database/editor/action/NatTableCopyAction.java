/*
 * Copies the selected cells to the clipboard together with the JDBC vendor type number of each
 * selected column. It uses the selection snapshot taken when the action runs. Rows come from the
 * holder's records and columns from its column index set.
 */
package com.miremex.views.database.editor.action;

import com.miremex.engine.Utilities;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.Record;

import java.util.ArrayList;
import java.util.List;

public class NatTableCopyAction extends NatTableSelectionDependentAction{

    public NatTableCopyAction(ISQLTableEditor tableEditor) {
        super(tableEditor);
    }

    @Override
    public void runImpl() {
        copySelection();
    }

    private void copySelection(){
        List<Integer> excelTypes = new ArrayList<>();

        // The type list and every value line walk the same set in the same order, so types and
        // values line up column by column.
        for (Integer column : getSelectionInfoHolder().getColumnIndexes())
            excelTypes.add(getTableEditor().getStructure().getColumnTypes()[column].getJDBCType().getVendorTypeNumber());

        List<List<Object>> data = new ArrayList<>();
        // Rows are taken in holder order, and copying stops at the first new record, so no row
        // after it is included.
        for (Record record : getSelectionInfoHolder().getUpdatedRecords()) {
            if (record.isNew()) {
                break;
            }
            List<Object> line = new ArrayList<>();
            for (Integer column : getSelectionInfoHolder().getColumnIndexes()) {
                line.add(record.getValue(column));
            }
            data.add(line);
        }

        // The clipboard is written only when every selected row covers all selected columns. An
        // uneven selection copies nothing.
        if (getSelectionInfoHolder().getUnselectedColumns().isEmpty()) {
            Utilities.copyToClipboard(data, excelTypes);
        }
    }
}
