/*
 * Builds the panel where the user picks the Excel file and the database tables and views to
 * export, and turns those choices into one undoable command. The constructor copies the database's
 * exported table references into exportedTables. buildLayout fills the checkbox table from that
 * set, and setItemChecked copies every check change back into the set. The file path is held in
 * excelFileName and changes only through browseForFile or the path button callback, each of which
 * also updates the read-only text field. createCommand reads both pieces of state when it is
 * called and changes nothing in the model itself.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.switchbutton.FilePathExtraButton;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.resources.NewResourceReferenceCommand;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class DatabaseExportComposite extends Composite {

    private final MireMexDatabase database;
    /**
     * Tables and views currently chosen for export. The LinkedHashSet keeps the order in which
     * tables were first added and ignores a second add of the same table, so createCommand writes
     * each table once.
     */
    private final Set<AbstractDatabaseTable<?>> exportedTables;

    /**
     * Path shown in fileNameText. It may be relative to the model folder or absolute, and an empty
     * string means no file has been chosen yet.
     */
    private String excelFileName = "";

    private Text fileNameText;
    private Button browseButton;
    private Button selectAllButton;
    private Consumer<IStatus> statusConsumer;
    private TextFieldFactory pathControl;

    public DatabaseExportComposite(MireMexDatabase database, Consumer<IStatus> statusConsumer, Composite parent, int style) {
        super(parent, style);
        this.database = database;
        this.statusConsumer = statusConsumer;

        // References whose element resolves to null are dropped here, so only resolvable tables
        // start checked. This must run before buildLayout, which reads the set to set the initial
        // checks.
        exportedTables = new LinkedHashSet<AbstractDatabaseTable<?>>(
                database
                        .getExportedTablesReferences()
                        .stream()
                        .map(ref -> (AbstractDatabaseTable<?>)ref.getElement())
                        .filter(t -> t != null)
                        .collect(Collectors.toList())
        );

        buildLayout();
    }

    private void buildLayout() {
        setLayout(new FormLayout());

        // ---- Excel file path row ----
        Label fileNameLabel = new Label(this, SWT.NONE);
        fileNameLabel.setText(ButtonStrings.excelFileLabel);

        String savedFileName = database.getExportExcelFileName();
        // A null saved name becomes empty, which also makes buildLayout open the file dialog
        // automatically at its end.
        excelFileName = savedFileName != null ? savedFileName : "";
        fileNameText = new Text(this, SWT.BORDER | SWT.SINGLE);
        fileNameText.setText(excelFileName);
        // Not editable: the path is set only through the browse dialog or the path button, and
        // both keep excelFileName and this text in step.
        fileNameText.setEditable(false);

        browseButton = new Button(this, SWT.PUSH);
        browseButton.addSelectionListener(browseListener);
        browseButton.setText(ButtonStrings.browse);
        // The callback stores the chosen string in both excelFileName and the text field, the same
        // pair that browseForFile updates.
        Control pathButton = new FilePathExtraButton(
                this, fileNameText,
                s -> {
                    excelFileName = s;
                    fileNameText.setText(s);
                },
                database.getModel().getModelFolder(),
                true
        );

        // ---- Exported tables label ----
        Label lblExportedTables = new Label(this, SWT.WRAP);
        lblExportedTables.setText(UiStrings.exportedTablesLabel);

        // ---- Select All button ----
        selectAllButton = new Button(this, SWT.CHECK);
        selectAllButton.setText(ActionText.selectAll);

        // ---- create images and object table ----
        ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
        // These images are created here and owned by this composite; the dispose listener below
        // frees both when the composite goes away.
        final Image tableImage = imageManager.findImage("DatabaseTable", ImageManager.ImageType.OBJECT).createImage();
        final Image viewImage = imageManager.findImage("DatabaseView", ImageManager.ImageType.OBJECT).createImage();
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent disposeevent) {
                tableImage.dispose();
                viewImage.dispose();
            }
        });

        Composite tableContainer = new Composite(this, SWT.NONE);
        final TableViewer tableViewer = new TableViewer(tableContainer, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
        tableViewer.setContentProvider(new ArrayContentProvider());
        TableViewerColumn nameColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        nameColumn.getColumn().pack();
        nameColumn.getColumn().setText(UiStrings.tableNameColumn);
        nameColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                AbstractDatabaseTable databaseTable = (AbstractDatabaseTable)element;
                return databaseTable.getName();
            }

            @Override
            public Image getImage(Object element) {
                // Any row element that is not a DatabaseTable instance gets the view icon.
                return element instanceof DatabaseTable ? tableImage : viewImage;
            }
        });

        tableViewer.getTable().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clicks that only select a row carry another detail value and are ignored; only
                // checkbox toggles change the export set.
                if (e.detail != SWT.CHECK) {
                    return;
                }
                final TableItem tableItem = (TableItem)e.item;
                setItemChecked(tableItem);
            }
        });

        selectAllButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean checked = ((Button)e.widget).getSelection();
                // Checks or unchecks every row and copies each one into exportedTables.
                // setItemChecked also recomputes the Select All state, which ends up matching the
                // button.
                for (TableItem tableItem : tableViewer.getTable().getItems()) {
                    tableItem.setChecked(checked);
                    setItemChecked(tableItem);
                }
            }

        });

        TableColumnLayout columnLayout = new TableColumnLayout();
        tableContainer.setLayout(columnLayout);
        columnLayout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(100, 50, true));

        // Rows are grouped as tables, then views that are not invalid, then log views, then log
        // tables, and each group is sorted on its own. An exported view that is invalid gets no
        // row, so it stays in exportedTables and createCommand still passes it on.
        List<AbstractDatabaseTable<?>> entries = new ArrayList<AbstractDatabaseTable<?>>(ModelUtilities.sortList(database.getTables()));
        entries.addAll(ModelUtilities.sortList(database.getViews().stream().filter(v -> !v.isInvalid()).collect(Collectors.toList())));
        entries.addAll(ModelUtilities.sortList(database.getLogViews()));
        entries.addAll(ModelUtilities.sortList(database.getLogTables()));
        tableViewer.setInput(entries);

        boolean selected = false;
        // Checks each row whose table is in the export set, then scrolls to and selects the first
        // checked row so the user sees where the current choice starts.
        for (TableItem tableItem : tableViewer.getTable().getItems()) {
            boolean checked = exportedTables.contains(tableItem.getData());
            tableItem.setChecked(checked);
            if (checked && !selected) {
                tableViewer.getTable().showItem(tableItem);
                tableViewer.getTable().setSelection(tableItem);
                selected = true;
            }
        }
        // Select All starts checked only when every row is checked.
        selectAllButton.setSelection(LayoutUtils.allItemsChecked(tableViewer.getTable()));

        // ---- Layout all that stuff ----
        FormData gd;

        gd = new FormData();
        gd.top = new FormAttachment(fileNameText, 0, SWT.CENTER);
        fileNameLabel.setLayoutData(gd);

        gd = new FormData();
        // The text stretches between the label and the Browse button, with a width hint of 200.
        // The Browse button sits left of the path button, which is pinned to the right edge.
        gd.left = new FormAttachment(fileNameLabel, 10);
        gd.right = new FormAttachment(browseButton, -10);
        gd.width = 200;
        fileNameText.setLayoutData(gd);

        gd = new FormData();
        gd.right = new FormAttachment(pathButton, -10);
        gd.top = new FormAttachment(fileNameText, 0, SWT.CENTER);
        gd.height = 20;
        browseButton.setLayoutData(gd);

        gd = new FormData();
        gd.right = new FormAttachment(100);
        gd.top = new FormAttachment(fileNameText, 0, SWT.CENTER);
        gd.height = 20;
        pathButton.setLayoutData(gd);

        gd = new FormData();
        gd.top = new FormAttachment(fileNameText, 20);
        gd.left = new FormAttachment(0);
        gd.right = new FormAttachment(100);
        lblExportedTables.setLayoutData(gd);

        gd = new FormData();
        gd.top = new FormAttachment(lblExportedTables, 10);
        gd.left = new FormAttachment(0, 7);
        gd.right = new FormAttachment(100);
        selectAllButton.setLayoutData(gd);

        gd = new FormData();
        gd.top = new FormAttachment(selectAllButton, 2);
        gd.left = new FormAttachment(0);
        gd.right = new FormAttachment(100);
        gd.bottom = new FormAttachment(100);
        // The table area takes all remaining space down to the bottom edge, with a height hint of
        // 270.
        gd.height = 270;

        tableContainer.setLayoutData(gd);

        //if we don't have path to xlsx file, start browse process "automatically"
        if (excelFileName == null || excelFileName.isEmpty()) {
            // Opens the save dialog while the panel is still being built; if the user cancels, the
            // path stays empty.
            browseForFile();
        }
    }

    /**
     * Builds, but does not run, a compound of two commands. The first sets the database's exported
     * table references from the current set, in set order; the second sets the Excel file path. A
     * path that is blank after trimming is passed as null, so a value of "  " clears the path
     * instead of storing spaces.
     */
    public ICommand createCommand() {
        ICommand changeTables = PropertyChangeCommandFactory.createCommand(
                new StructuredSelection(database), "Export tables references",
                exportedTables.stream().map(t -> ReferenceUtil.createReference(t)).collect(Collectors.toList())
        );
        String pathToUse = excelFileName != null && !excelFileName.trim().isEmpty() ? excelFileName.trim() : null;
        NewResourceReferenceCommand newResourceReferenceCommand = new NewResourceReferenceCommand(database, "Export excel file path", pathToUse);
        return new CompoundCommand("Export database properties change", new ICommand[] { changeTables, newResourceReferenceCommand});
    }

    /**
     * A field initializer, so it already exists when the constructor calls buildLayout and
     * attaches it to the Browse button.
     */
    private final SelectionListener browseListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent selectionEvent) {
            browseForFile();
        }
    };

    /**
     * Lets the user choose the target .xlsx file in a save dialog prefilled with the current name;
     * cancelling leaves everything unchanged.
     */
    private void browseForFile() {
        final FileDialog dialog = new FileDialog(browseButton.getShell(), SWT.SAVE);
        dialog.setFilterNames(new String[] { "Excel (*.xlsx)" });
        dialog.setFilterExtensions(new String[] { "*.xlsx" });
        dialog.setFileName(excelFileName);
        final String filePath = dialog.open();
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        String relativePath = null;
        // A substring test: any path that contains the model folder string is stored relative to
        // that folder through FileUtils.getRelativePath. Other paths stay absolute, and the full
        // path is also used when no relative path results.
        if (filePath.contains(database.getModel().getModelFolder())) {
            // in model folder
            relativePath = FileUtils.getRelativePath(new File(database.getModel().getModelFolder()), file);
        }
        String pathToSet = (relativePath != null) ? relativePath : filePath;
        // Choosing a file that already exists asks for confirmation, and answering No keeps the
        // previous path. Nothing is written here; only the path is recorded.
        if (file.exists() && !MessageDialog.openQuestion(
                Display.getDefault().getActiveShell(), "MireMex",
                String.format("The file \"%s\" will be overwritten. Continue?", file.getName())
        )) {
            return;
        }
        excelFileName = pathToSet;
        fileNameText.setText(pathToSet);
    }

    /**
     * Reads the item's checked state, already changed by SWT or by the Select All loop, and adds
     * or removes its table so the set matches the table.
     */
    private void setItemChecked(TableItem tableItem) {
        AbstractDatabaseTable<?> databaseTable = (AbstractDatabaseTable<?>)tableItem.getData();
        if (tableItem.getChecked()) {
            exportedTables.add(databaseTable);
        } else {
            exportedTables.remove(databaseTable);
        }
        selectAllButton.setSelection(LayoutUtils.allItemsChecked(tableItem.getParent()));
    }

}
