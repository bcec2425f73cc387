/*
 * Shows a row with a checkbox, a path text field and a browse button for picking a model file,
 * filtered to .als files by default. The checkbox enables or disables the other two controls, and
 * getPath returns the typed path only while the checkbox is ticked. The browse dialog reads the
 * model folder from the selected class, so setSelectedClass must be called before the button is
 * pressed.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.util.FileUtils;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

public class ModelFileChooser extends Composite
{

	private ActiveObjectClass selectedClass;
	/**
	 * Filter names and patterns are paired by index: the first filter shows .als files, the second
	 * shows all files.
	 */
	private static final String[] filterNames = new String[] { UiStrings.alsFilesFilterName, UiStrings.allFilesFilterName };
	private static final String[] filterExtensions = new String[] { "*.als", "*.*" };
	private Button enableCheck;
	private Text pathText;
	private Button browseButton;
	private SelectionListener browseListener = new SelectionAdapter()
	{

		@Override
		public void widgetSelected(SelectionEvent e)
		{
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			dialog.setFilterNames(filterNames);
			dialog.setFilterExtensions(filterExtensions);
			String modelPath = selectedClass.getModel().getModelFolder();
			String selectedPath = dialog.open();
			String filterPath = dialog.getFilterPath();

			/* a file chosen inside the model folder is stored relative to it */
			if (selectedPath != null && filterPath.contains(modelPath))
			{
				File modelFolder = new File(modelPath);
				File selectedFile = new File(selectedPath);
				selectedPath = FileUtils.getRelativePath(modelFolder, selectedFile);
			}

			// A cancelled dialog returns null, and the text is left unchanged.
			if (selectedPath != null)
				pathText.setText(selectedPath);
		}
	};

	public ModelFileChooser(Composite parent, int style, CustomExperimentPage page)
	{
		super(parent, style);
		buildUi();
	}

	private void buildUi()
	{
		setLayout(new GridLayout(3, false));
		enableCheck = new Button(this, SWT.CHECK);
		enableCheck.setText(UiStrings.enablePathCheckText);
		enableCheck.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				setControlsEnabled(enableCheck.getSelection());
			}
		});
		GridData layoutData = new GridData();
		layoutData.widthHint = 200;
		pathText = new Text(this, SWT.BORDER | SWT.SINGLE);
		pathText.setLayoutData(layoutData);
		browseButton = new Button(this, SWT.NONE);
		browseButton.setText(UiStrings.browseButtonText);
		browseButton.addSelectionListener(browseListener);
		// Syncs the initial state: a new SWT check button starts unticked, so the path field and
		// the button start disabled.
		setControlsEnabled(enableCheck.getSelection());
	}

	public void setSelectedClass(ActiveObjectClass aoc)
	{
		// The class is only replaced when it differs; passing null after a class was set stores
		// null, since equals(null) is false.
		if (selectedClass == null || !selectedClass.equals(aoc))
		{
			this.selectedClass = aoc;
		}
	}

	private void setControlsEnabled(boolean enabled)
	{
		pathText.setEnabled(enabled);
		browseButton.setEnabled(enabled);
	}

	public Text getPathText()
	{
		return pathText;
	}

	public String getPath()
	{
		// Null, not an empty string, signals that the path option is off.
		return enableCheck.getSelection() ? pathText.getText() : null;
	}
}
