package com.miremex.ui;

import com.miremex.database.TableImportSettings;
import com.miremex.objectmodel.elements.database.DatabaseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * The connection properties and the tables of an external database: all tables are picked when
 * they are loaded, and each change of the picked rows is reported to the listener. The conflict
 * controls show while a picked table meets a model table of its name.
 */
public class TableImportPanel extends DatabaseImportComposite {

    private final Consumer<List<Map.Entry<DatabaseTable, TableImportSettings>>> selectionListener;

    public TableImportPanel(Composite parent, DatabaseImportContext context,
            Consumer<List<Map.Entry<DatabaseTable, TableImportSettings>>> selectionListener) {
        super(parent, context);
        this.selectionListener = selectionListener;
        getTable().addListener(SWT.Selection, e -> reportSelection());
    }

    @Override
    protected void populateTable(Table table, List<Map.Entry<DatabaseTable, TableImportSettings>> elements) {
        table.selectAll();
        reportSelection();
    }

    @SuppressWarnings("unchecked")
    private void reportSelection() {
        List<Map.Entry<DatabaseTable, TableImportSettings>> picked = new ArrayList<>();
        for (TableItem item : getTable().getSelection()) {
            picked.add((Map.Entry<DatabaseTable, TableImportSettings>) item.getData());
        }
        setControlsVisible(picked.stream().anyMatch(e -> e.getValue().getConflictingTable() != null));
        selectionListener.accept(picked);
    }
}
