/*
 * Wizard panel for choosing the data source of a new agent: no database, an existing table of the
 * model's database, or an imported table from an ImportedTablesViewer. createControls builds the
 * widgets once and starts on "no database". refreshLayout hides or repositions the radio buttons
 * with FormData according to whether an external database is valid and whether tables exist. Each
 * radio click goes through applySelection. applySelection keeps the radio states, control
 * enablement, model.databaseChoice and model.databaseTable in step, then calls updateButtons so
 * the page's completeness is checked again.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.components.combo.TableComboViewer;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseTable;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DatabaseTableSelector extends Composite {    
    
    private AgentCreationModel             model;
    /**
     * Read once in the constructor; createControls and refreshLayout both decide from this same
     * list whether the existing-table controls exist.
     */
    private final List<DatabaseTable>      tables;

    private ContextWizardPage<AgentCreationModel> wizardPage;
    
    private ImportedTablesViewer           importedTablesViewer;

    private Button                         existingTableButton;
    /**
     * Like existingTableButton, this is created only when tables exist and stays null otherwise;
     * every later use is guarded by that check.
     */
    private TableComboViewer                    existingTableCombo;
    
    private Button                         noDatabaseButton;

    private Button                         importTableButton;

    public DatabaseTableSelector(Composite parent, ContextWizardPage<AgentCreationModel> page) {
        super(parent, SWT.NONE);
        this.wizardPage = page;
        this.model = page.getContext();
        this.tables = model.getModel().getDatabase().getTables();
        createControls();
    }

    private void createControls() {
        FormLayout mainLayout = new FormLayout();
        mainLayout.marginLeft = mainLayout.marginRight = mainLayout.marginTop = mainLayout.marginBottom = 10;
        setLayout(mainLayout);
        
        // Choosing an entry in the imported viewer stores its key as the table, or null when the
        // selection is cleared. It leaves databaseChoice unchanged and refreshes the wizard
        // buttons.
        importedTablesViewer = new ImportedTablesViewer(this, model.getImportedTables(), e -> {

            model.databaseTable.setValue(
                e == null ? null : e.getKey());
            
            wizardPage.getWizard().getContainer().updateButtons();
        });

        boolean tablesExist = tables != null && !tables.isEmpty();
        
        noDatabaseButton = new Button(this, SWT.RADIO);
        noDatabaseButton.setText(Messages.noDatabaseLabel);

        if (tablesExist) {

            existingTableButton = new Button(this, SWT.RADIO);
            existingTableButton.setText(Messages.existingTableLabel);
            
            final Image tableImage = 
                    ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle())
                    .findImage("DatabaseTable", ImageManager.ImageType.OBJECT).createImage();
            
            existingTableCombo = new TableComboViewer(this, SWT.BORDER | SWT.READ_ONLY);
            existingTableCombo.setContentProvider(ArrayContentProvider.getInstance());
            existingTableCombo.setLabelProvider(new LabelProvider() {
                @Override
                public Image getImage(Object element) {
                    return tableImage;
                }
                @Override
                public String getText(Object element) {
                    return ((AbstractModelElement) element).getName();
                }
            });
            existingTableCombo.setInput(tables);
            // Preselects the first table; get(0) cannot fail because this block only runs when the
            // list is non-empty.
            existingTableCombo.setSelection(new StructuredSelection(tables.get(0)));
            
            existingTableCombo.addSelectionChangedListener(new ISelectionChangedListener() {    
                @Override
                public void selectionChanged(SelectionChangedEvent event) {

                    // Changing the combo updates only the chosen table, not databaseChoice.
                    model.databaseTable.setValue((DatabaseTable) ((StructuredSelection) existingTableCombo.getSelection()).getFirstElement());  
                }
            });
        }
        
        importTableButton = new Button(this, SWT.RADIO);
        importTableButton.setText(Messages.importTableLabel);
        
        SelectionAdapter selectionListener = createSelectionListener();

        // Initial state is "no database", with the imported viewer disabled until the import radio
        // is chosen.
        noDatabaseButton.setSelection(true);
        model.databaseChoice.setValue(DatabaseChoice.DO_NOT_USE_DATABASE_TABLE);
        ComponentUtils.setEnabled(importedTablesViewer, false);
        
        noDatabaseButton.addSelectionListener(selectionListener);
        if (existingTableButton != null) 
            existingTableButton.addSelectionListener(selectionListener);
        importTableButton.addSelectionListener(selectionListener);
    }
    
    public void refreshLayout() {
        // Does nothing until the wizard context is initialized, because the flags below come from
        // it.
        if (!wizardPage.getContext().isInitialized())
            return;
        final boolean externalDBValid = model.externalDatabaseValid.getValue();
        final boolean tablesExist = tables != null && !tables.isEmpty();
        // The import radio is worth showing only when some alternative exists; with neither tables
        // nor a valid external database the imported viewer is the sole option and its radio is
        // hidden.
        final boolean importTableVisible = tablesExist || externalDBValid;
        
        noDatabaseButton.setVisible(externalDBValid);
        importTableButton.setVisible(importTableVisible);
        
        // The no-database radio is about to be hidden. A selection on it is moved to the existing
        // table if there are tables, otherwise to import, so a hidden radio never stays selected.
        if (noDatabaseButton.getSelection() && !externalDBValid) {
            noDatabaseButton.setSelection(false);
            if (tablesExist)
                applySelection(false, true, false);
            else
                applySelection(false, false, true);
        }
        
        FormData noDataBaseData = null;
        if (externalDBValid) {
            noDatabaseButton.setVisible(true);
            noDataBaseData = new FormData();
            noDataBaseData.left = new FormAttachment(0);
            noDataBaseData.top = new FormAttachment(0);
            noDatabaseButton.setLayoutData(noDataBaseData);
        }
        else {
            noDatabaseButton.setVisible(false);
        }
        
        // lastButton tracks the lowest visible control so each next row is attached 10 pixels
        // below it.
        Control lastButton = noDataBaseData != null ? noDatabaseButton : null;
        if (tablesExist) {
            FormData existingTableButtonData = new FormData();
            existingTableButtonData.left = new FormAttachment(0);
            // The existing-table radio is centred vertically on the combo, while the combo carries
            // the row's vertical position.
            existingTableButtonData.top = new FormAttachment(existingTableCombo.getControl(), 0, SWT.CENTER);
            existingTableButton.setLayoutData(existingTableButtonData);

            FormData existingTableComboData = new FormData();
            existingTableComboData.left = new FormAttachment(existingTableButton, 10);
            existingTableComboData.top = 
                    (noDataBaseData == null ? new FormAttachment(0) : new FormAttachment(noDatabaseButton, 10));
            existingTableCombo.getControl().setLayoutData(existingTableComboData);
            lastButton = existingTableCombo.getControl();
        }
        
        if (importTableVisible) {
            FormData importButtonData = new FormData();
            importButtonData.left = new FormAttachment(0);
            importButtonData.top = new FormAttachment(lastButton, 10);
            importTableButton.setLayoutData(importButtonData);
            lastButton = importTableButton;
        }
        
        FormData importedTableData = new FormData();

        // When the import radio is shown the viewer is indented 10 pixels, so it reads as
        // belonging to that radio.
        importedTableData.left = new FormAttachment(0, importTableVisible ? 10 : 0);
        importedTableData.right = new FormAttachment(100);
        importedTableData.top = new FormAttachment(lastButton, 10);
        importedTableData.bottom = new FormAttachment(100);
        importedTablesViewer.setLayoutData(importedTableData);
        
        // Lays out all descendants again so the new FormData takes effect even when sizes are
        // unchanged.
        layout(true, true);
    }    

    @Override
    public void dispose() {
        super.dispose();
        importedTablesViewer.dispose();
    }
    
    private SelectionAdapter createSelectionListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A single listener serves all radios; the source widget decides which one flag is
                // true.
                boolean selectNoDatabase = e.widget == noDatabaseButton;
                boolean selectExistingTable = e.widget == existingTableButton;
                boolean selectImportTable = e.widget == importTableButton;
                applySelection(selectNoDatabase, selectExistingTable, selectImportTable);
            }
        };
    }
    
    private void applySelection(boolean selectNoDatabase, boolean selectExistingTable, boolean selectImportTable) {
        noDatabaseButton.setSelection(selectNoDatabase);
        importTableButton.setSelection(selectImportTable);
        if (existingTableButton != null) {
            existingTableButton.setSelection(selectExistingTable);
            existingTableCombo.getControl().setEnabled(selectExistingTable);
        }
        // The imported viewer is enabled when import is chosen, or when the import radio is hidden
        // and the viewer is the only choice. refreshLayout sets visibility before calling here, so
        // getVisible reflects the current state.
        ComponentUtils.setEnabled(importedTablesViewer, selectImportTable || !importTableButton.getVisible());
        
        if (selectImportTable) {
            Map.Entry selectedTable = importedTablesViewer.getSelectedEntry();
            // Import takes the viewer's current entry as the table, or null when none is selected;
            // the page stays incomplete until one is picked.
            model.databaseTable.setValue(selectedTable == null ? null : (AbstractDatabaseTable) selectedTable.getKey());
            model.databaseChoice.setValue(DatabaseChoice.USE_IMPORTED_TABLE);
        }
        
        if (selectExistingTable) {
            model.databaseTable.setValue((DatabaseTable) ((StructuredSelection) existingTableCombo.getSelection()).getFirstElement());
            model.databaseChoice.setValue(DatabaseChoice.USE_EXISTING_TABLE);
        }
        
        if (selectNoDatabase) {
            // Only the choice changes; the previous databaseTable is left set, and isPageValid
            // ignores it for this choice.
            model.databaseChoice.setValue(DatabaseChoice.DO_NOT_USE_DATABASE_TABLE);
        }
        
        // Asks the wizard container to query isPageComplete again, so Next and Finish follow the
        // new choice.
        wizardPage.getWizard().getContainer().updateButtons();
    }
}
