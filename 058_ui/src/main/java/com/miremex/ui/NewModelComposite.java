/*
 * Builds the new-model form: name, location folder with browse button, Java package, a
 * save-as-ALPX checkbox, an optional time-unit combo and a read-only preview of the model file
 * path. Edits to the name, folder and checkbox funnel into updatePaths. It derives the package
 * from the name when syncing, runs validateInput, writes folder/name/name.alp or .alpx into the
 * preview and reports problems on the owning wizard page. With setDefaultName true, as in the call
 * ending buildLayout, a name whose file exists is replaced by generated names until one is free.
 * Programmatic text changes set the static suppressEvents false around themselves so the name and
 * package listeners do not re-enter.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.combo.ALCombo;
import com.miremex.internal.wizards.newmodel.NewModelWizardPage;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ui.HumanReadableEnums;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jface.dialogs.IMessageProvider;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * contains widgets for selection name, location, etc...
 * 
 */
class NewModelComposite extends Composite
{
	/**
	 * Static, so one flag is shared by every instance; the name and package listeners act only
	 * while it is true.
	 */
	private static boolean suppressEvents = true;
	private Text nameText = null;
	private Label nameLabel = null;
	private Label folderLabel = null;
	private Text folderText = null;
	private Button browseButton = null;
	private Label infoLabel = null;
	private Text pathText = null;
	private Button alpxCheckbox = null;

	/**
	 * Canonical form of the previewed file path, set by updatePaths once a path resolves.
	 */
	private String canonicalPath = null;
	/**
	 * Folder text followed by separator, model name and separator, e.g. base + /MyModel/;
	 * modelFileExists appends file names to it.
	 */
	private String folderPath = null;
	/**
	 * Name at build time or after automatic renaming in updatePaths; isNameChanged compares the
	 * current name against it.
	 */
	private String originalName = ""; //$NON-NLS-1$
	private String modelName = "MyModel"; //$NON-NLS-1$
	private String existingModelName;
	private NewModelWizardPage wizardPage;

	private Label packageLabel = null;
	private Text packageText = null;
	/**
	 * When true the package follows the name: updatePaths rewrites the package text from the name,
	 * and validateInput demands both a free element name and an unused package.
	 */
	private boolean syncPackage = true;
	private String packageName;

	private ALCombo timeUnitCombo;

	private final boolean alpxSelected;
	private boolean showTimeUnit;

	public NewModelComposite(Composite parent, int swtStyle, String modelName,
			String existingModelName, String packageName,
			NewModelWizardPage wizardPage, boolean showSyncPackagesCheckbox, boolean showTimeUnit,
			boolean alpxSelected) {
		super(parent, swtStyle);
		this.modelName = modelName;
		this.existingModelName = existingModelName;
		this.wizardPage = wizardPage;
		// This flag alone decides whether the package is synced to the name; no checkbox widget is
		// created for it in this class.
		this.syncPackage = showSyncPackagesCheckbox;
		this.packageName = packageName;
		this.showTimeUnit = showTimeUnit;
		
		this.alpxSelected = alpxSelected;

		// All fields are assigned first because buildLayout reads them and ends with updatePaths,
		// which uses syncPackage and wizardPage.
		buildLayout();
	}

	private void buildLayout() {
		GridData modelPathData = new GridData();
		modelPathData.horizontalAlignment = GridData.FILL;
		modelPathData.grabExcessHorizontalSpace = true;
		modelPathData.horizontalSpan = 2;
		modelPathData.verticalAlignment = GridData.CENTER;

		GridData pathTextData = new GridData();
		pathTextData.horizontalSpan = 3;
		pathTextData.horizontalAlignment = GridData.FILL;
		pathTextData.verticalAlignment = GridData.FILL;
		pathTextData.verticalSpan = 1;
		pathTextData.grabExcessVerticalSpace = true;
		pathTextData.grabExcessHorizontalSpace = false;

		GridData infoLabelData = new GridData();
		infoLabelData.horizontalSpan = 3;

		GridData buttonData = new GridData();
		buttonData.horizontalAlignment = GridData.END;
		buttonData.verticalAlignment = GridData.CENTER;

		GridData nameData = new GridData();
		nameData.horizontalAlignment = GridData.FILL;
		nameData.grabExcessHorizontalSpace = true;
		nameData.horizontalSpan = 2;
		nameData.verticalAlignment = GridData.CENTER;

		GridData folderData = new GridData();
		folderData.grabExcessHorizontalSpace = true;
		folderData.horizontalAlignment = GridData.FILL;
		folderData.verticalAlignment = GridData.CENTER;
		folderData.horizontalSpan = 1;
		folderData.grabExcessVerticalSpace = false;

		GridLayout gridLayout = new GridLayout();
		// Three columns: label, field and an optional trailing widget such as the browse button;
		// spans of 2 or 3 fill the rest of a row.
		gridLayout.numColumns = 3;
		gridLayout.makeColumnsEqualWidth = false;
		this.setLayout(gridLayout);

		this.setSize(new Point(435, 221));

		GridData namelainData = new GridData();
		namelainData.horizontalAlignment = GridData.END;

		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setText(Messages.modelNameLabel);
		nameLabel.setLayoutData(namelainData);

		nameText = new Text(this, SWT.BORDER);
		nameText.setText(modelName);

		originalName = modelName;

		nameText.selectAll();
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Skipped while generated names are written into the field, which would otherwise
				// call updatePaths again from inside updatePaths or validateInput.
				if (suppressEvents) {
					updatePaths(false);
				}
			}
		});
		nameText.setLayoutData(nameData);

		// folder label
		GridData flGD = new GridData();
		flGD.horizontalAlignment = GridData.END;

		folderLabel = new Label(this, SWT.NONE);
		folderLabel.setText(Messages.modelLocationLabel);
		folderLabel.setLayoutData(flGD);

		folderText = new Text(this, SWT.BORDER);
		folderText.setText(LocationDialogs.getDefaultLocation());
		
		folderText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Unlike the name and package listeners, this one reacts regardless of
				// suppressEvents.
				updatePaths(false);
			}
		});
		
		folderText.setLayoutData(folderData);

		browseButton = new Button(this, SWT.NONE);
		browseButton.setText(Messages.browseButton);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String folder = folderText.getText().trim();
				folder = LocationDialogs.chooseDirectory(folder, getShell());
				// A null result leaves the folder text unchanged.
				if (folder != null) {
					folderText.setText(folder);
					updatePaths(false);
				}
			}
		});
		browseButton.setLayoutData(buttonData);

		// package labels
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;

		packageLabel = new Label(this, SWT.NONE);
		packageLabel.setText(Messages.packageNameLabel);
		packageLabel.setLayoutData(gridData);

		// package text
		packageText = new Text(this, SWT.BORDER);
		packageText.setLayoutData(modelPathData);
		packageText.setText(packageName);
		packageText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// With syncing on, the package is derived from the name, so a package edit only
				// needs revalidation; otherwise updatePaths runs to reset the page state and
				// refresh the preview.
				if (suppressEvents) {
					if (syncPackage) {
						validateInput(false);
					} else {
						updatePaths(false);
					}
				}
			}
		});

		MireMexPreferences.getPreferenceStore();

		// Save file in ALPX checkbox
		gridData = new GridData();
		gridData.horizontalSpan = 3;

		alpxCheckbox = new Button(this, SWT.CHECK);
		alpxCheckbox.setText(Messages.saveAsAlpxCheckbox);
		alpxCheckbox.setSelection(alpxSelected);
		alpxCheckbox.setLayoutData(gridData);
		alpxCheckbox.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				updatePaths(false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				updatePaths(false);
			}
		});

		if (showTimeUnit) {

			// 'time unit' label
			Label timeUnitLabel = new Label(this, SWT.NONE);
			timeUnitLabel.setText(ModelMessages.timeUnitsLabel);
			GridData lgd = new GridData();
			lgd.horizontalAlignment = GridData.END;
			timeUnitLabel.setLayoutData(lgd);

			// 'time unit' combo
			timeUnitCombo = new ALCombo(this, SWT.BORDER);
			timeUnitCombo.setEditable(false);

			// getTimeUnit maps the shown text back through the same HumanReadableEnums text, so
			// the combo items and that lookup must stay in agreement.
			for (ModelTimeUnitEnum e : ModelTimeUnitEnum.values()) {
				timeUnitCombo.add( HumanReadableEnums.getText( e ) );
			}
			timeUnitCombo.setText( HumanReadableEnums.getText( ModelTimeUnitEnum.Second ) );
			timeUnitCombo.setBackground(Display.getDefault().getSystemColor(
					SWT.COLOR_WHITE));

			GridData gridDataCombo = new GridData();
			gridDataCombo.horizontalSpan = 2;
			timeUnitCombo.setLayoutData(gridDataCombo);
		}

		// path preview label
		infoLabel = new Label(this, SWT.NONE);
		infoLabel.setText(Messages.modelFilePathLabel);
		infoLabel.setLayoutData(infoLabelData);

		pathText = new Text(this, SWT.WRAP | SWT.MULTI | SWT.BORDER);

		pathText.setEditable(false);
		pathText.setLayoutData(pathTextData);

		// First pass with setDefaultName true, so an initial name whose file already exists is
		// swapped for a generated free name instead of producing a warning.
		updatePaths(true);
		nameText.selectAll();
		nameText.setFocus();
	}

	public Text getPathText() {
		return pathText;
	}

	/**
	 * Clears the message and marks the page complete before anything else, so only a failure found
	 * in this run leaves the page incomplete.
	 */
	private void updatePaths(boolean setDefaultName) {

		wizardPage.setMessage(null);
		wizardPage.setPageComplete(true);

		modelName = nameText.getText();
		if (syncPackage) {
			// Setting the package text fires its listener, which with syncing on only calls
			// validateInput.
			String newPName = StringUtilities.createPackageName(modelName);
			packageText.setText(newPName);
		}
		if (validateInput(setDefaultName)) {
			String fsep = System.getProperty("file.separator"); //$NON-NLS-1$
			String newName = fsep + modelName + fsep;
			folderPath = folderText.getText().trim() + newName;
			// Name MyModel, folder F and the checkbox ticked give F/MyModel/MyModel.alpx before
			// canonicalisation.
			File tempFile = new File(folderPath + modelName + ((alpxCheckbox != null && alpxCheckbox.getSelection()) ? ".alpx" : ".alp")); //$NON-NLS-1$
			try {
				canonicalPath = tempFile.getCanonicalPath();
				pathText.setText(canonicalPath);
			} catch (IOException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				wizardPage.setErrorMessage(Messages.canonicalPathError);
				wizardPage.setPageComplete(false);
			}
			// modelFileExists checks both extensions, so an existing .alp also counts as a clash
			// for a new .alpx of the same name, and the reverse.
			if (modelFileExists(modelName)) {
				if (setDefaultName) {
					WorkspaceContext jcontext = wizardPage.getWorkspaceContext();
					String pname = ""; //$NON-NLS-1$
					// Loops until NameGenerator yields a name that is free in the workspace and,
					// when syncing, whose derived package is unused; break is the only exit.
					while (true) {
						modelName = NameGenerator.next(modelName);
						pname = StringUtilities.createPackageName(modelName);
						if (jcontext.isFreeElementName(modelName)
								&& (!syncPackage || jcontext
										.findPackageElement(pname, true) == null)) {
							break;
						}
					}
					// Listeners are muted so setText does not start a nested updatePaths with
					// setDefaultName false; the explicit call with true then re-checks the new
					// name on disk.
					suppressEvents = false;
					nameText.setText(modelName);
					originalName = modelName;
					suppressEvents = true;
					updatePaths(true);
				} else {
					wizardPage.setMessage(String.format(Messages.modelFileExistsWarning, canonicalPath), IMessageProvider.WARNING);
				}
			}
		} else {
			// Even after failed validation, folderPath and canonicalPath are recomputed and the
			// preview is refilled over the blank text validateInput left.
			String fsep = System.getProperty("file.separator"); //$NON-NLS-1$
			String newName = fsep + modelName + fsep;
			folderPath = folderText.getText().trim() + newName;
			File tempFile = new File(folderPath + modelName + ((alpxCheckbox != null && alpxCheckbox.getSelection()) ? ".alpx" : ".alp")); //$NON-NLS-1$
			try {
				canonicalPath = tempFile.getCanonicalPath();
				pathText.setText(canonicalPath);
			} catch (IOException e) {
			}

		}
	}

	private boolean modelFileExists(String modelName) {
		// Relies on folderPath having been set by updatePaths for the same name.
		File tempFile = new File(folderPath + modelName + ".alp"); //$NON-NLS-1$
		if (tempFile.exists()) { // alp file exists
			return true;
		}
		tempFile = new File(folderPath + modelName + ".alpx"); //$NON-NLS-1$
		if (tempFile.exists()) { // alpx file exists
			return true;
		}
		return false;
	}

	/**
	 * Fails, with a page error, for an invalid model name or empty folder, or a name the file
	 * system cannot canonicalise or that contains \, :, # or !. It also fails for a package name
	 * JavaConventions rejects at source level 1.5, or a clash with an existing element or package.
	 */
	private boolean validateInput(boolean updateName) {
		wizardPage.setPageComplete(true);
		wizardPage.setErrorMessage(null);
		boolean valid = true;
		if (!UIUtils.isValidModelName(modelName) || folderText.getText().trim().length() <= 0) {
			valid = false;
		} else {
			try {
				new File(modelName).getCanonicalFile();
			} catch (Throwable e) {
				valid = false;
			}
			if (valid) {
				valid = !modelName.contains("\\") && !modelName.contains(":") //$NON-NLS-1$ //$NON-NLS-2$
						&& !modelName.contains("#") && !modelName.contains("!"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if (!valid) {
			pathText.setText(""); //$NON-NLS-1$
			wizardPage.setPageComplete(false);
			wizardPage.setErrorMessage(Messages.invalidModelNameError);
		} else {
			IStatus status = JavaConventions.validatePackageName(packageText.getText(),
							"1.5", "1.5"); //$NON-NLS-1$ //$NON-NLS-2$

			if (!status.isOK()) {
				valid = false;
				wizardPage.setPageComplete(false);
				wizardPage.setErrorMessage(Messages.invalidPackageNamePrefix+ status.getMessage());
			}
			if (valid) {
				WorkspaceContext jcontext = wizardPage.getWorkspaceContext();
				// With no workspace context the clash checks are skipped and valid input stays
				// valid.
				if (jcontext != null) {
					if (syncPackage) {
						if (!jcontext.isFreeElementName(modelName)
								|| jcontext.findPackageElement(packageText.getText(), true) != null) {
							// Only with updateName true is a clash resolved by generating names;
							// otherwise a name clash is reported ahead of a package clash.
							if (updateName) {
								while (true) {
									modelName = NameGenerator.next(modelName);
									packageName = StringUtilities.createPackageName(modelName);
									if (jcontext.isFreeElementName(modelName)
											&& (!syncPackage || jcontext.findPackageElement(packageName, true) == null)) {
										break;
									}
								}
								// originalName is not updated here, so a rename made in this
								// branch makes isNameChanged return true.
								suppressEvents = false;
								nameText.setText(modelName);
								packageText.setText(packageName);
								suppressEvents = true;
							} else {
								valid = false;
								wizardPage.setErrorMessage(!jcontext.isFreeElementName(modelName) ?
										Messages.modelNameNotFreeError:Messages.packageExistsError);
								wizardPage.setPageComplete(false);
							}
						}
					} else {
						// Without syncing, an existing package passes only when it belongs to a
						// model named existingModelName; a package held by any other kind of
						// module passes too.
						IModule module = jcontext.findPackageElement( packageText.getText(), true );
						if( module != null && module instanceof OMModel ) {
							OMModel model = (OMModel) module;
							valid = model.getName().equals(existingModelName);
							if (!valid) {
								wizardPage.setErrorMessage(Messages.packageExistsError);
								wizardPage.setPageComplete(false);
							}
						}
					}
				}
			}
		}
		return valid;
	}

	public void setFolderPath(final String path) {
		folderText.setText(path);
	}

	public String getCanonicalPath() {
		return canonicalPath;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName( String newName ) {
		modelName = newName;
		nameText.setText( newName );
	}

	public String getPackageName() {
		return packageText.getText();
	}

	public boolean isNameChanged() {
		return !originalName.equals(modelName);
	}
	
	public ModelTimeUnitEnum getTimeUnit() {
		// Returns null when the combo was never built or shows nothing; text matching no enum's
		// display text throws IllegalArgumentException.
		if ( timeUnitCombo == null ) {
			return null;
		}
		
		String e = timeUnitCombo.getText();

		if ( e.equals( "" ) ) { //$NON-NLS-1$
			return null;
		}

		for ( ModelTimeUnitEnum mo : ModelTimeUnitEnum.values() ) {
			if ( HumanReadableEnums.getText( mo ).equals( e ) ) {
				return mo;
			}
		}

		throw new IllegalArgumentException( "Value wasn't found by text" ); //$NON-NLS-1$
	}
}
