/*
 * Shows one radio button per ImportMode, labelled from OPTION_TEXTS by the mode's ordinal and
 * preselected from the model's current mode. Picking a button writes its mode into the shared
 * NewDatabaseTableModel and asks the container to refresh its buttons, which re-evaluates
 * getNextPage. Only IMPORT_TABLES yields the following page of the wizard; any other mode gives
 * null, so there is no Next.
 */
package com.miremex.ui;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * First page of the new database table wizard: how the table is made. Only an import goes on to
 * the next page (the tables to import); the other options finish here.
 */
public class TableCreationOptionPage extends WizardPage implements ElementHolder<NewDatabaseTableModel> {

    /**
     * Indexed by ImportMode ordinal, so the order and count must match the enum's constants, or
     * the lookup will pick the wrong text or fail.
     */
    private static final String[] OPTION_TEXTS = { "Create an empty table",
            "Import table(s) from a database or an Excel/Access file", "Create a table from data copied from Excel" };

    private final NewDatabaseTableModel tableSource;

    public TableCreationOptionPage(NewDatabaseTableModel tableSource, String pageName) {
        super(pageName);
        setTitle(pageName);
        this.tableSource = tableSource;
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());
        for (ImportMode mode : ImportMode.values()) {
            Button option = new Button(container, SWT.RADIO);
            option.setText(OPTION_TEXTS[mode.ordinal()]);
            option.setSelection(mode == tableSource.getMode());
            option.addListener(SWT.Selection, e -> {
                // A radio group fires Selection for the button turned off as well as the one
                // turned on; the check keeps only the newly picked mode.
                if (option.getSelection()) {
                    tableSource.setMode(mode);
                    getContainer().updateButtons();
                }
            });
        }
        setControl(container);
    }

    @Override
    public IWizardPage getNextPage() {
        if (tableSource.getMode() != ImportMode.IMPORT_TABLES) {
            return null;
        }
        List<IWizardPage> pages = Arrays.asList(getWizard().getPages());
        int index = pages.indexOf(this);
        // When this page is the wizard's last, index + 1 equals the size and there is no next
        // page.
        return index + 1 < pages.size() ? pages.get(index + 1) : null;
    }

    @Override
    public void applyChanges() {
        // the mode is set as the option is picked
    }

    @Override
    public NewDatabaseTableModel getElement() {
        return tableSource;
    }
}
