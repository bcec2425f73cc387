/*
 * Dialog that hosts a table-import panel, records the tables the panel reports as chosen and shows
 * an error status until at least one is chosen. selectedTables changes only in the panel's
 * callback, and each call refreshes the dialog status through getStatus.
 */
package com.miremex.ui;

import com.miremex.database.TableImportSettings;
import com.miremex.objectmodel.elements.database.DatabaseTable;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class TableImportPage extends StatusDialog2{

    private ImportCommandFactory importModel;
    /**
     * Null until the panel first reports a selection, so getSelectedTables may return null.
     */
    private List<Map.Entry<DatabaseTable, TableImportSettings>> selectedTables = null;

    public TableImportPage(Shell parentShell, ImportCommandFactory importModel) {
        super(parentShell);
        this.setTitle(DialogTitles.TABLE_IMPORT);
        this.importModel = importModel;
    }

    @Override
    void createPageContents(Composite container) {
        final TableImportPanel panel = new TableImportPanel(container, this.importModel, tables -> {
            this.selectedTables = tables;
            // Recomputes the status at once, so the dialog reflects an empty or filled selection
            // as soon as it changes.
            this.updateStatus(this.getStatus());
        });

        FormData data = new FormData();
        // Attached to all four edges, so the panel fills the container.
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(100);
        panel.setLayoutData(data);
        

        // Disposes the panel together with its container.
        container.addDisposeListener(new DisposeListener() {
            
            @Override
            public void widgetDisposed(DisposeEvent e) {
                panel.dispose();
            }
        });
    }

    @Override
    IStatus getStatus() {
        // A null list and an empty list both give the error status.
        return this.selectedTables != null && !this.selectedTables.isEmpty() ? Status.OK_STATUS
                : new Status(Status.ERROR, "com.miremex.ui", DialogTitles.NO_TABLES_SELECTED);
    }

    public List<Map.Entry<DatabaseTable, TableImportSettings>> getSelectedTables() {
        return this.selectedTables;
    }
    
    @Override
    protected Point getInitialSize() {
        Point initialSize = super.getInitialSize();
        // Replaces the computed size with a fixed 780 by 470.
        initialSize.x = 780;
        initialSize.y = 470;
        return initialSize;
    }
    
    
}
