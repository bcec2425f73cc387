/*
 * Lets the user choose the destination jar for a library export and set two persisted option
 * checkboxes plus one extra checkbox. It proposes an initial jar path and keeps the owning
 * LibraryWizardPage complete only while the path field is non-blank. Option states are kept in a
 * local map keyed by ExportOptions ids and also in workspace custom properties, so they carry over
 * to later exports. Callers read the result through getPath, getOption and isCheckboxSelected.
 */
package com.miremex.ui;

import com.miremex.internal.util.PlatformInfo;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.library.Library;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class LibraryExportComposite extends Composite {
	/**
	 * Holds the last suggested or browsed path and seeds the save dialog's file name; typing in
	 * the field does not update it.
	 */
	private String jarPath = null;

	private Label label = null;
    
    /**
     * Maps ExportOptions ids to Boolean selection states; addOption fills each entry and every
     * later click updates it.
     */
    private Map<Integer, Object> options = new HashMap<Integer, Object>();
    
    private Text pathText = null;
    
    private Button browseButton = null;
    
    private LibraryWizardPage page;
    
    private Library library;
    
    private boolean checkboxSelected;
    
    private Button checkbox;
    
	public LibraryExportComposite(Composite parent, int style, LibraryWizardPage page, Library library) {
		super(parent, style);
		this.page = page;
		this.library = library;
		createControls();
	}

    private void createControls() {
        GridData formData6 = new GridData();
        formData6.horizontalSpan = 2;
        formData6.verticalAlignment = GridData.CENTER;
        formData6.grabExcessHorizontalSpace = false;
        formData6.horizontalAlignment = GridData.FILL;
        
        GridData formData7 = new GridData();
        formData7.horizontalAlignment = GridData.FILL;
        formData7.grabExcessHorizontalSpace = true;
        formData7.verticalAlignment = GridData.CENTER;
        
        GridData formData8 = new GridData();
        formData8.horizontalAlignment = GridData.END;
        formData8.verticalAlignment = GridData.CENTER;

        GridLayout layout = new GridLayout();
        // Four columns hold the label, the path field and the browse button spanning two columns;
        // each checkbox row spans all four.
        layout.numColumns = 4;
        layout.verticalSpacing = 0;
        layout.marginHeight = 5;
        layout.marginWidth = 18;
        layout.makeColumnsEqualWidth = false;
        this.setLayout(layout);
        this.setSize(new Point(401, 138));
        label = new Label(this, SWT.RIGHT);
        label.setText(Messages.exportPathLabel);
        label.setLayoutData(formData8);
        pathText = new Text(this, SWT.SINGLE | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        pathText.setLayoutData(formData7);
        // The path is chosen in priority order: the history entry for this library id, then on
        // internal builds an existing jar in a lib folder beside the model folder, then a jar in
        // the model folder.
        jarPath = MiremexWorkspace.getWorkspace().getSettings().getExportHistory(library.getId());
        if (PlatformInfo.isInternalBuild()) {
        	// Only letters and digits of the library name are kept, so a library named "My Lib-2"
        	// maps to MyLib2.jar.
        	File f = new File(new File(library.getModel().getModelFolder()).getParent() + File.separator + "lib" + File.separator + library.getName().replaceAll("[^\\p{Alnum}]", "") + ".jar");
        	if (f.exists()) {
        		try {
					jarPath = f.getCanonicalPath();
				} catch (IOException e) {
					// okay
				}
        	}
        }
        // With no history and no internal jar, the default is the model folder plus the cleaned
        // name plus .jar, and a separator is added when the folder lacks a trailing one.
        if (jarPath == null) {
        	String modelFolder = library.getModel().getModelFolder();
        	if (!modelFolder.endsWith(File.separator)) {
        		modelFolder += File.separator;
        	}
        	jarPath = modelFolder + library.getName().replaceAll("[^\\p{Alnum}]", "") + ".jar"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        pathText.setText(jarPath);
        pathText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent event) {
                // Completeness tracks only whether the field has non-whitespace text; the path is
                // not checked for existence or extension.
                page.setPageComplete(isPathValid());
            }
        });
        browseButton = new Button(this, SWT.PUSH);
        browseButton.setText(Messages.browseButton);
        browseButton.setLayoutData(formData6);
        browseButton.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent arg0) {
                
            }

            public void widgetSelected(SelectionEvent arg0) {
                String openFileDialog = openFileDialog();
                // open returns null when the dialog is cancelled, which leaves both the field and
                // jarPath unchanged.
                if (openFileDialog != null) {
                    pathText.setText(openFileDialog);
                    jarPath = openFileDialog;
                }
            }
        });
        addOption(ExportOptions.EXTERNALIZE,  Messages.externalizeOption, "externalize");
        addOption(ExportOptions.JAVADOC,   Messages.javadocOption, "javadoc");
        checkbox = new Button(this, SWT.CHECK);
        checkbox.setText(Messages.additionalOptionCheckbox);
        GridData grid = new GridData();
        grid.horizontalSpan = 4;
        grid.verticalIndent = 8;
        checkbox.setLayoutData(grid);
        checkbox.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		checkboxSelected = checkbox.getSelection();
        	}
        });
        // Captures the initial state, since the listener fires only on user clicks.
        checkboxSelected = checkbox.getSelection();
        Label label1 = new Label(this, SWT.NONE);
        label1.setText(String.format(Messages.modelNameNoteFormat, library.getModel().getName()));
        GridData grid1 = new GridData();
        grid1.horizontalSpan = 4;
        grid1.horizontalIndent = 15;
        label1.setLayoutData(grid1);
    }

    private void addOption(final int id, String name, final String property) {
        Button checkbox = new Button(this, SWT.CHECK);
        checkbox.setText(name);
        // An unset property means unchecked; otherwise the stored value is read as a Boolean.
        checkbox.setSelection(MiremexWorkspace.getWorkspace().getSettings().getCustomProperty(property) == null ? false : 
        	(Boolean)MiremexWorkspace.getWorkspace().getSettings().getCustomProperty(property) );
        GridData formData8 = new GridData();
        formData8.horizontalSpan = 4;
        formData8.verticalIndent = 8;
        checkbox.setLayoutData(formData8);
        // Seeding the map here lets getOption return a value even if the user never clicks.
        options.put(id, checkbox.getSelection());
        checkbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                boolean selection = ((Button)arg0.widget).getSelection();
                options.put(id, selection);
                // Each click is written to workspace settings at once, so the choice persists even
                // if the wizard is cancelled.
                MiremexWorkspace.getWorkspace().getSettings().setCustomProperty(property, selection);
            }
        });
    }

    private boolean isPathValid() {
        if (pathText == null || pathText.getText() == null || (pathText != null && pathText.getText().trim().length() == 0)) {
            return false;
        }
        return true;
    }
    
    public Text getPathText() {
        return pathText;
    }
    
    /**
     * Returns the live field text, which can differ from jarPath after the user types.
     */
    public String getPath() {
        return pathText != null ? pathText.getText() : null;
    }
    
    private String openFileDialog() {
        FileDialog fileDlg = new FileDialog(getShell(), SWT.SAVE);
        fileDlg.setFileName(jarPath);
        fileDlg.setFilterNames(new String[] { Messages.jarFilterName }); 
        fileDlg.setFilterExtensions(new String[] { "*.jar" }); 
        return fileDlg.open();
    }
    
    /**
     * Returns the Boolean for an ExportOptions id, or null for an id that addOption never
     * registered.
     */
    public Object getOption(Integer option) {
        return options.get(option);
    }

	public boolean isCheckboxSelected() {
		return checkboxSelected;
	}

}
