/*
 * Lays out a label, a text field and a Browse button in one row for choosing a file path, with the
 * dialog offering *.ld files first. Every change to the field, typed or filled in from the dialog,
 * stores the trimmed text in path and asks the owning LibraryPropertiesPage to refresh its
 * buttons. getPath and isValid read that stored value.
 */
package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FilePathChooser extends Composite {
	
	private Text pathField;
	private Button browseButton;
	private String path;
	private LibraryPropertiesPage listener;
	
	public FilePathChooser(Composite parent, LibraryPropertiesPage page){
		super(parent, SWT.NONE);
		this.listener = page;
		buildControls();
	}
	
	private void buildControls() {
		// Three columns, so the label, the field and the button share one row.
		this.setLayout(new GridLayout(3, false));

		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		
		Label label = new Label(this, SWT.NONE);
		label.setText(UiStrings.filePathLabel);
		label.setLayoutData(gd);

		GridData gdtext = new GridData(GridData.FILL_HORIZONTAL);
		this.pathField = new Text(this, SWT.BORDER);
		this.pathField.setLayoutData(gdtext);
		
		this.pathField.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent arg0) {
				// The text is trimmed so that getPath and isValid ignore surrounding spaces. The
				// page is notified only after path is updated, so its refresh sees the new value.
				FilePathChooser.this.path = FilePathChooser.this.pathField.getText().trim();
				FilePathChooser.this.listener.refreshButtons();
			}
		});
		
		// Seeds path from the newly created field, because the modify listener fires only on later
		// edits.
		this.path = this.pathField.getText().trim();
		
		GridData gdbutton = new GridData();
		gdbutton.horizontalAlignment = GridData.END;

		this.browseButton = new Button(this, SWT.NONE);
		this.browseButton.setText(UiStrings.browseButtonText);
		this.browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String newPath = openFileDialog(FilePathChooser.this.pathField.getText());
                // FileDialog.open returns null when the user cancels, and the field is then left
                // as it was. setText fires the modify listener, which updates path.
                if (newPath != null) {
                	FilePathChooser.this.pathField.setText(newPath);
                }
			}
		});
		this.browseButton.setLayoutData(gdbutton);
	}
	
	private String openFileDialog(String defaultPath) {
        FileDialog fileDialog = new FileDialog(this.getShell());
        fileDialog.setFilterNames(new String[]{"*.ld", UiStrings.allFilesFilterName});
        fileDialog.setFilterExtensions(new String[]{"*.ld", "*.*"});
        // The dialog opens in the directory named by the field's current text.
        fileDialog.setFilterPath(defaultPath);
        String path = fileDialog.open();

        return path;
    }
	
	public String getPath(){
		return this.path;
	}
	
	public boolean isValid(){
		// At least two characters are needed after trimming: "a" is invalid, while "ab" is valid.
		if(this.path != null && this.path.length() > 1){
			return true;
		}
		return false;
	}
}
