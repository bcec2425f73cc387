/*
 * Lets the user edit which libraries the global workspace context holds. The dialog works on its
 * own list, filled from the context when it is constructed. The table shows one row per list
 * entry, and the Add and Remove buttons change the rows and the list together. Nothing reaches the
 * context until OK: then the context is brought in line with the list and a properties update is
 * requested. Cancel discards the edits.
 */
package com.miremex.ui;

import com.miremex.LibrariesLinkMediator;
import com.miremex.actions.file.OpenLibraryAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class LibrariesDialog extends Dialog {
    /**
     * The working list; row i of the table shows libraries.get(i), and the remove handler relies
     * on that.
     */
    private List<OMLibrary> libraries;

    public LibrariesDialog(Shell parentShell) {
        super(parentShell);
        libraries = ModelUtilitiesEx.getAvailableLibs(MireMexWorkspace.getGlobalContext());
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        return createLibrariesContents(parent);
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.LibrariesDialog_Title);
    }

    @Override
    protected void okPressed() {
        BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
            @Override
            public void run() {
                WorkspaceContext context = MireMexWorkspace.getGlobalContext();
                List<OMLibrary> availableLibs = ModelUtilitiesEx.getAvailableLibs(context);
                // Removal pass: each library the context offers that the working list no longer
                // holds is dropped.
                for (OMLibrary lib : availableLibs) {
                    if (!libraries.contains(lib)){
                        context.removeModelElement(lib);
                    }
                }

                // A set of the context's current libraries, so each membership test in the add
                // pass is a hash lookup.
                Set<OMLibrary> ctxLibs = new HashSet<OMLibrary>(context.getLibraries());
                for (OMLibrary library : libraries) {
                    if (!ctxLibs.contains(library)) {
                        context.addModelElement(library);
                    }
                }
            }
        });
        // Runs after the context changes, so the properties update sees the final set;
        // super.okPressed then closes the dialog.
        LibrariesLinkMediator.get().requestForPropertiesUpdate();
        super.okPressed();
    }

    /**
     * Opens and activates the view with the given id in the active page; a view that fails to
     * start is only printed.
     */
    public static void showView(String id) {
        IWorkbenchPage page =
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try {
            page.showView(id, null, IWorkbenchPage.VIEW_ACTIVATE);
        } catch (PartInitException e) {
            e.printStackTrace();
        }
    }

    // dialog controls

    private static final int NAME_COLUMN_WIDTH = 110;
    /**
     * Column widths in pixels: name and provider get NAME_COLUMN_WIDTH, version gets 55 and file
     * gets this width.
     */
    private static final int PATH_COLUMN_WIDTH = 425;

    /**
     * Created on first use and then reused, so the filters are set only once.
     */
    private FileDialog fileDialog;
    private Table libraryTable;
    private Button addButton;
    private Button removeButton;

    private SelectionListener addListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // The chooser runs before the busy cursor is shown; a cancelled chooser returns an
            // empty array, so the loop adds nothing.
            final String[] files = chooseLibraryFiles();
            BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
                @Override
                public void run() {
                    for (String file : files) {
                        // A file that does not load as a library yields null and is skipped;
                        // otherwise the row and the list entry are appended together, keeping row
                        // i and libraries.get(i) in step.
                        OMLibrary library = OpenLibraryAction.loadLibrary(file, false);
                        if (library != null) {
                            addLibraryRow(library);
                            libraries.add(library);
                        }
                    }
                }
            });
        }
    };

    private SelectionListener removeListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // The libraries are gathered by index before anything is removed, since each removal
            // would shift the later indices.
            int[] indices = libraryTable.getSelectionIndices();
            List<OMLibrary> toRemove = new ArrayList<OMLibrary>();
            for (int index : indices) {
                toRemove.add(libraries.get(index));
            }
            libraries.removeAll(toRemove);
            // Rows are removed by the same indices, keeping the table and the list aligned.
            libraryTable.remove(indices);
            updateRemoveButton();
        }
    };

    /**
     * Remove is enabled only while at least one row is selected; it is called after each selection
     * change, after each removal and once at setup.
     */
    private void updateRemoveButton() {
        int[] items = libraryTable.getSelectionIndices();
        removeButton.setEnabled(items.length > 0);
    }

    private Control createLibrariesContents(Composite parent) {
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        gridLayout.horizontalSpacing = 10;
        Composite main = new Composite(parent,SWT.NULL);
        main.setLayout(gridLayout);
        GridData gd;

        gd = new GridData();
        gd.horizontalSpan =  3;
        Label labelFrame = new Label(main, SWT.NULL);
        labelFrame.setText(Messages.LibrariesDialog_Label);
        labelFrame.setLayoutData(gd);

        gd = new GridData();
        gd.verticalSpan = 2;
        gd.widthHint = 720;
        gd.heightHint = 260;
        gd.verticalAlignment = SWT.FILL;
        libraryTable = new Table(main, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        libraryTable.setLayoutData(gd);
        libraryTable.setLinesVisible(true);
        libraryTable.setHeaderVisible(true);

        String[] titles = {Messages.LibrariesDialog_NameColumn, Messages.LibrariesDialog_ProviderColumn,
                Messages.LibrariesDialog_VersionColumn, Messages.LibrariesDialog_FileColumn};
        for (int i=0; i<titles.length; i++) {
            TableColumn column =  new TableColumn(libraryTable, SWT.NULL);
            column.setText(titles[i]);
            int width = 0;
            switch (i) {
            case 0:
            case 1:
                width = NAME_COLUMN_WIDTH;
                break;
            case 2:
                width = 55;
                break;
            case 3:
                width = PATH_COLUMN_WIDTH;
                break;
            }
            column.setWidth(width);
        }
        libraryTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateRemoveButton();
            }
        });

        gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        addButton = new Button(main, SWT.NULL);
        addButton.setText(Messages.LibrariesDialog_AddButton);
        addButton.setLayoutData(gd);
        addButton.addSelectionListener(addListener);

        gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.BEGINNING;
        removeButton = new Button(main, SWT.NULL);
        removeButton.setText(Messages.LibrariesDialog_RemoveButton);
        removeButton.addSelectionListener(removeListener);
        removeButton.setLayoutData(gd);

        populateLibraries();
        updateRemoveButton();

        return main;
    }

    /**
     * Fills the table from the context in its current order, the same source the constructor used
     * for the working list.
     */
    private void populateLibraries() {
        List<OMLibrary> availableLibs = ModelUtilitiesEx.getAvailableLibs(MireMexWorkspace.getGlobalContext());
        availableLibs.forEach((lib) -> addLibraryRow(lib));
    }

    private void addLibraryRow(OMLibrary lib) {
        TableItem item = new TableItem(libraryTable, SWT.NULL);
        item.setText(0, lib.getName());
        item.setText(1, lib.getProvider());
        // Version shown as major.minor.build, for example 2.1.0 for major 2, minor 1, build 0.
        item.setText(2, new StringBuilder().append(lib.getVersionMajor()).append(".")
                .append(lib.getVersionMinor()).append(".").append(lib.getVersionBuild()).toString());
        // A library with no file name shows an empty file cell.
        item.setText(3, lib.getLibraryFileName() == null ? "" : lib.getLibraryFileName());
    }

    private String[] chooseLibraryFiles() {
        if (fileDialog == null) {
            fileDialog = new FileDialog(getShell(), SWT.MULTI);
            fileDialog.setFilterNames(new String[] { Messages.LibrariesDialog_JarFilter, Messages.LibrariesDialog_AllFilesFilter });
            fileDialog.setFilterExtensions(new String[] {"*.jar", "*.*"});
        }

        // open returns null on cancel; on success the selected names are read back without their
        // folder.
        String lib = fileDialog.open();
        if (lib == null) {
            return new String[0];
        }
        String[] fileNames = fileDialog.getFileNames();
        String[] absoluteFileNames = new String[fileNames.length];
        String separator = System.getProperty("file.separator");
        int index = 0;
        for (String fileName : fileNames) {
            // Each selected name is joined to the dialog's folder and resolved to a canonical
            // path, the form loadLibrary is given.
            final File file = new File(fileDialog.getFilterPath() + separator + fileName);
            try {
                absoluteFileNames[index++] = file.getCanonicalPath();
            } catch (IOException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            }
        }
        return absoluteFileNames;
    }
}
