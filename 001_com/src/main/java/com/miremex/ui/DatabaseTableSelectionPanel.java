/*
 * Panel that lists the model database's tables, valid views, log tables and log views in a
 * check-box table. It keeps the caller's set of selected tables in step with the check boxes. The
 * widgets are built from that set, so rows already in it start checked and the first of them is
 * scrolled into view. After each toggle the status is refreshed. validate adds a warning on top of
 * the base checks when nothing is selected.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;

public class DatabaseTableSelectionPanel extends AbstractSelectionPanel {
    /**
     * This is the caller's own set, not a copy: check events add to it and remove from it, and
     * getSelectedTables returns the same object.
     */
    private Set<AbstractDatabaseTable<?>> selectedTables;
    private Label hintLabel;
    private Composite tableComposite;

    public DatabaseTableSelectionPanel(Composite parent, Model model, DatabaseGroup parentGroup,
                                       Set<AbstractDatabaseTable<?>> selectedTables,
                                       Consumer<IStatus> statusUpdateHandler) {
        super(parent, model, parentGroup, statusUpdateHandler);
        // Assigned before createContents so the set is there when createWidgets pre-checks rows.
        this.selectedTables = selectedTables;
        createContents();
    }

    @Override
    void createWidgets(Composite parent) {
        hintLabel = new Label(parent, SWT.WRAP);
        hintLabel.setText(UiStrings.selectTablesHint);

        ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
        // createImage allocates a new image for each panel, so both images are disposed together
        // with the parent composite.
        Image tableImage =
                imageManager.findImage("DatabaseTable", ImageManager.ImageType.OBJECT).createImage();
        Image viewImage =
                imageManager.findImage("DatabaseView", ImageManager.ImageType.OBJECT).createImage();
        parent.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent disposeEvent) {
                tableImage.dispose();
                viewImage.dispose();
            }
        });

        tableComposite = new Composite(parent, SWT.NONE);
        TableViewer tableViewer = new TableViewer(tableComposite, SWT.BORDER | SWT.FULL_SELECTION |
                SWT.CHECK);
        tableViewer.setContentProvider(new ArrayContentProvider());

        TableViewerColumn nameColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        nameColumn.getColumn().pack();
        nameColumn.getColumn().setText(UiStrings.tableColumnName);
        nameColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                AbstractDatabaseTable<?> table = (AbstractDatabaseTable<?>) element;
                return table.getName();
            }

            @Override
            public Image getImage(Object element) {
                // Only DatabaseTable instances get the table icon; every other row gets the view
                // icon.
                return element instanceof DatabaseTable ? tableImage : viewImage;
            }
        });
        tableViewer.getTable().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only check-box toggles change the set; a plain row click reports a different
                // detail and is ignored.
                if (e.detail != SWT.CHECK) {
                    return;
                }
                TableItem row = (TableItem) e.item;
                AbstractDatabaseTable<?> table = (AbstractDatabaseTable<?>) row.getData();
                boolean selected = row.getChecked();
                if (selected) {
                    selectedTables.add(table);
                } else {
                    selectedTables.remove(table);
                }
                // The status is refreshed after every toggle, so the empty-selection warning can
                // appear or clear at once.
                updateStatus();
            }
        });

        TableColumnLayout columnLayout = new TableColumnLayout();
        tableComposite.setLayout(columnLayout);
        // Weight 100, minimum width 50 and resizable, so the single column takes the whole table
        // width.
        columnLayout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(100, 50, true));

        // Each group is sorted on its own and the groups are appended in turn: tables, views that
        // are not invalid, log tables, then log views. A view therefore never sorts before a
        // table.
        List<Object> sortedList = new ArrayList<>(ModelUtilities.sortList(
                getModel().getDatabase().getTables()));
        sortedList.addAll(ModelUtilities.sortList(
                getModel().getDatabase().getViews().stream().filter(x -> !x.isInvalid()).collect(Collectors.toList())));
        sortedList.addAll(ModelUtilities.sortList(
                getModel().getDatabase().getLogTables()));
        sortedList.addAll(ModelUtilities.sortList(
                getModel().getDatabase().getLogViews()));

        tableViewer.setInput(sortedList);

        // Every row whose element is in the set is checked. Only the first one is also selected
        // and scrolled to: with the third and fifth rows in the set, both are checked and the
        // third is shown.
        boolean shown = false;
        for (TableItem row : tableViewer.getTable().getItems()) {
            boolean selected = selectedTables.contains(row.getData());
            row.setChecked(selected);
            if (!shown && selected) {
                tableViewer.getTable().showItem(row);
                tableViewer.getTable().setSelection(row);
                shown = true;
            }
        }
    }

    @Override
    String getDescription() {
        return UiStrings.selectTablesTitle;
    }

    public Set<AbstractDatabaseTable<?>> getSelectedTables() {
        return selectedTables;
    }

    @Override
    String getDefaultName() {
        // Asks the database for an unused element name based on the default group name.
        return getModel().getDatabase().getFreeElementName(DatabaseStrings.defaultGroupName);
    }

    @Override
    void layoutWidgets(Control nameControl) {
        FormData data = new FormData();
        // The hint sits 10 pixels below the name control at full width. The table sits 2 pixels
        // below the hint, reaches the bottom and asks for a height of 270.
        data.top = new FormAttachment(nameControl, 10);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        hintLabel.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(hintLabel, 2);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(100);
        data.height = 270;
        tableComposite.setLayoutData(data);
    }

    @Override
    protected IStatus validate() {
        IStatus status = super.validate();
        // This is an identity check against OK_STATUS, so the warning is added only when the base
        // result is that exact object. Any other status passes through unchanged.
        if (status == Status.OK_STATUS) {
            if (selectedTables.isEmpty()) {
                status = new Status(IStatus.WARNING, "com.miremex.core", 0, ValidationMessages.noTablesSelected, null);
            }
        }
        return status;
    }
}
