/*
 * Collects and checks the input for a new model: name, parent location, Java package, format and
 * extra checkboxes, an optional time unit, and a preview of the resulting file path. Every edit
 * reaches updateStatus. It reads the name, optionally derives the package from it and calls
 * validateInput. It then builds the target directory and canonical file path and sends message,
 * error and completeness to the owning NewModelWizardPage. Both methods can replace a taken name
 * by stepping NameGenerator until the workspace accepts it. They write the new text while the
 * static suppressUpdates flag is false, so the modify listeners do not re-enter. The wizard reads
 * the results back through the getters.
 */
package com.miremex.internal.wizards.newmodel;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.combo.ALCombo;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.UIUtils;
import com.miremex.ui.NameGenerator;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.LocationDialogs;
import com.miremex.ui.ModelMessages;
import com.miremex.ui.Features;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ui.HumanReadableEnums;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardContainer;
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

class ModelNameComposite extends Composite {
	
	/**
	 * Shared by all instances because it is static. While true, the name and package listeners run
	 * validation; it is set false only around the setText calls of an auto-rename, so those writes
	 * raise no nested update.
	 */
	private static boolean suppressUpdates = true;

	private Text nameText = null;
	
	private Label nameLabel = null;
	
	private Label locationLabel = null;

	private Text locationText = null;

	private Button browseButton = null;
	
	private Label pathLabel = null;
	
	private Text pathText = null;

	private Button optionButton = null;

	private Button extraButton = null;
	
	/**
	 * Snapshot of the extra checkbox taken on each updateStatus; stays false when the checkbox is
	 * not created.
	 */
	private boolean extraSelected;
	
	/**
	 * Canonical form of locationDir plus name plus extension, refreshed by updateStatus; keeps its
	 * previous value when canonicalization throws.
	 */
	private String canonicalPath = null;
	
	/**
	 * Location text plus separator, name and separator; e.g. "/work" and "Foo" give "/work/Foo/"
	 * where the separator is "/". The model file sits inside this directory.
	 */
	private String locationDir = null;
	
	/**
	 * Baseline for isNameChanged. It is set at construction and after an auto-rename in
	 * updateStatus or validateInput.
	 */
	private String originalName = "";
	
	/**
	 * Re-read from nameText on each updateStatus and replaced by the generated name after an
	 * auto-rename.
	 */
	private String modelName = "MyModel";
	
	/**
	 * validateInput compares this with the name of an OMModel found under an unlinked package;
	 * only a match lets the package be reused.
	 */
	private String originalModelName;

	private NewModelWizardPage wizardPage;
	
	private Label packageLabel = null;

	private Text packageText = null;
	
	/**
	 * When true the package follows the name: updateStatus overwrites packageText from modelName,
	 * and an existing package counts as a name conflict.
	 */
	private boolean linkPackage = true;
	
	private String packageName;
	
	/**
	 * Created only when showAdvanced is true; while null, getTimeUnit returns null.
	 */
	private ALCombo timeUnitCombo;
	
	private final boolean initialOption;
	
	private final boolean extraInitial;
	
	private boolean showAdvanced;

	/**
	 * Settings are stored before buildControls because building ends with updateStatus(true),
	 * which reads them; a taken initial name is therefore renamed during construction, and
	 * wizardPage must already return its wizard and container.
	 */
	public ModelNameComposite(Composite parent, int style, String modelName, String originalModelName, String packageName, 
			NewModelWizardPage wizardPage, boolean linkPackage, boolean showAdvanced, boolean initialOption, boolean extraInitial) {
		super(parent, style);
		this.modelName = modelName;
		this.originalModelName = originalModelName;
		this.wizardPage = wizardPage;
		this.linkPackage = linkPackage;
		this.packageName = packageName;
		this.showAdvanced = showAdvanced;
		this.initialOption = initialOption;
		this.extraInitial = extraInitial;
		buildControls();
	}

	/**
	 * Three-column grid: most rows are a right-aligned label plus a field spanning two columns;
	 * location has text plus a Browse button, and the checkbox and path rows span all three.
	 */
	private void buildControls() {
		
		final GridData packageTextLayoutData = new GridData();
		packageTextLayoutData.horizontalAlignment = GridData.FILL;
		packageTextLayoutData.grabExcessHorizontalSpace = true;
		packageTextLayoutData.horizontalSpan = 2;
		packageTextLayoutData.verticalAlignment = GridData.CENTER;
		
		 final GridData pathTextLayoutData = new GridData();
		 pathTextLayoutData.horizontalSpan = 3;
		 pathTextLayoutData.horizontalAlignment = GridData.FILL;
		 pathTextLayoutData.verticalAlignment = GridData.FILL;
		 pathTextLayoutData.verticalSpan = 1;
		 pathTextLayoutData.grabExcessVerticalSpace = true;
		 pathTextLayoutData.grabExcessHorizontalSpace = false;
		
		final GridData pathLabelLayoutData = new GridData();
		pathLabelLayoutData.horizontalSpan = 3;
		
		final GridData nameTextLayoutData = new GridData();
		nameTextLayoutData.horizontalAlignment = GridData.FILL;
		nameTextLayoutData.grabExcessHorizontalSpace = true;
		nameTextLayoutData.horizontalSpan = 2;
		nameTextLayoutData.verticalAlignment = GridData.CENTER;
		
		final GridData locationTextLayoutData = new GridData();
		locationTextLayoutData.grabExcessHorizontalSpace = true;
		locationTextLayoutData.horizontalAlignment = GridData.FILL;
		locationTextLayoutData.verticalAlignment = GridData.CENTER;
		locationTextLayoutData.horizontalSpan = 1;
		locationTextLayoutData.grabExcessVerticalSpace = false;
		
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.makeColumnsEqualWidth = false;
		setLayout(gridLayout);
		
		this.setSize(new Point(435, 221));
				
		GridData nameLabelLayoutData = new GridData();
		nameLabelLayoutData.horizontalAlignment = GridData.END;

		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setText(DialogMessages.modelNameLabel);
		
		nameLabel.setLayoutData(nameLabelLayoutData);
		
		nameText = new Text(this, SWT.BORDER);
		// Initial texts are set before any listener is attached, so they trigger no update;
		// originalName starts from this value.
		nameText.setText(modelName);
		originalName = modelName;
		nameText.selectAll();
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (suppressUpdates) {
					updateStatus(false);
				}
			}
		});
		nameText.setLayoutData(nameTextLayoutData);
		
		GridData locationLabelLayoutData2 = new GridData();
		locationLabelLayoutData2.horizontalAlignment = GridData.END;
		locationLabel = new Label(this, SWT.NONE);
		locationLabel.setText(DialogMessages.locationLabel);
		locationLabel.setLayoutData(locationLabelLayoutData2);
		
		locationText = new Text(this, SWT.BORDER);
		locationText.setText(LocationDialogs.getDefaultLocation());
		// Location edits always revalidate, unlike name and package, because auto-rename never
		// writes this field.
		locationText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateStatus(false);
			}
		});
		locationText.setLayoutData(locationTextLayoutData);
		browseButton = new Button(this, SWT.NONE);
		browseButton.setText(DialogMessages.browseButton);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String currentDir = locationText.getText().trim();
				String newDir = LocationDialogs.chooseDirectory(currentDir, getShell());
				// A null result leaves the text unchanged. setText already fires the modify
				// listener, so a chosen directory runs updateStatus twice.
				if (newDir != null) {
					locationText.setText(newDir);
					updateStatus(false);
				}
			}
		});
		
		final GridData browseButtonLayoutData = new GridData();
		browseButtonLayoutData.horizontalAlignment = GridData.END;
		browseButtonLayoutData.verticalAlignment = GridData.CENTER;		
		browseButton.setLayoutData(browseButtonLayoutData);

		final GridData packageLabelLayoutData = new GridData();
		packageLabelLayoutData.horizontalAlignment = GridData.END;
		packageLabel = new Label(this, SWT.NONE);
		packageLabel.setText(DialogMessages.packageLabel);
		
		packageLabel.setLayoutData(packageLabelLayoutData);

		packageText = new Text(this, SWT.BORDER);

		packageText.setLayoutData(packageTextLayoutData);
		packageText.setText(packageName);

		packageText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// With a linked package only validateInput runs here, because updateStatus itself
				// writes packageText and calling it would re-enter this listener.
				if (suppressUpdates) {
					if (linkPackage) {
						validateInput(false);
					} else {
						updateStatus(false);
					}
				}
			}
		});
		
		GridData layoutData9 = new GridData(SWT.FILL, SWT.CENTER, true, false);
		layoutData9.horizontalSpan = 3;
		// The extra checkbox exists only with advanced options and extended mode; otherwise
		// extraButton stays null, which updateStatus checks.
		if (showAdvanced && Features.isExtendedModeAvailable()) {
			extraButton = new Button(this, SWT.CHECK);
			extraButton.setText(DialogMessages.extraOptionCheckbox);
			extraButton.setSelection(false);
			extraButton.setLayoutData(layoutData9);
			extraButton.setSelection(extraInitial);
			extraButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent evt) {
					updateStatus(false);
				}
				
				public void widgetDefaultSelected(SelectionEvent evt) {
					updateStatus(false);
				}
			});
		}
		
		optionButton = new Button(this, SWT.CHECK);
		optionButton.setText(DialogMessages.alpxFormatCheckbox);
		// Checked means the preview path uses ".alpx" instead of ".alp".
		optionButton.setSelection(initialOption);
		optionButton.setLayoutData(layoutData9);
		optionButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent evt) {
				updateStatus(false);
			}
			
			public void widgetDefaultSelected(SelectionEvent evt) {
				updateStatus(false);
			}
		});
		
		if (showAdvanced) {
			GridData layoutData0 = new GridData();
			Label timeUnitLabel = new Label(this, SWT.NONE);
			timeUnitLabel.setText(ModelMessages.timeUnitsLabel);
			layoutData0.horizontalAlignment = GridData.END;
			timeUnitLabel.setLayoutData(layoutData0);
			
			timeUnitCombo = new ALCombo(this, SWT.BORDER);
			timeUnitCombo.setEditable(false);
			
			// Items are the display texts of all ModelTimeUnitEnum values in declaration order;
			// getTimeUnit maps the chosen text back through the same HumanReadableEnums text.
			for (ModelTimeUnitEnum mtue : ModelTimeUnitEnum.values()) {
				timeUnitCombo.add(HumanReadableEnums.getText(mtue));
			}
			timeUnitCombo.setText(HumanReadableEnums.getText(ModelTimeUnitEnum.Second));
			timeUnitCombo.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			
			GridData layoutDataTimeUnit = new GridData();
			layoutDataTimeUnit.horizontalSpan = 2;
			timeUnitCombo.setLayoutData(layoutDataTimeUnit);
		}
		
		pathLabel = new Label(this, SWT.NONE);
		pathLabel.setText(DialogMessages.modelPathLabel);
		pathLabel.setLayoutData(pathLabelLayoutData);

		pathText = new Text(this, SWT.MULTI | SWT.WRAP | SWT.BORDER);
		pathText.setEditable(false);

		pathText.setLayoutData(pathTextLayoutData);
		
		// The first pass uses rename=true, so a name already in use is replaced before the page is
		// shown.
		updateStatus(true);
		
		nameText.selectAll();
		nameText.setFocus();
	}
	
	public Text getPathText() {
		return this.pathText;
	}

	private void updateStatus(boolean rename) {
		// Messages and completeness are reset first; validateInput and the existence check below
		// set them again, and the last writer wins.
		wizardPage.setMessage(null);
		wizardPage.setPageComplete(true);
		extraSelected = showAdvanced && extraButton != null && extraButton.getSelection();
		modelName = nameText.getText();
		
		// Writing packageText fires its listener, which runs validateInput(false) first; the call
		// below validates again with the real rename flag and overrides those messages.
		if (linkPackage) {
			String pack = StringUtilities.createPackageName(modelName);
			packageText.setText(pack);
		}
		
		if (validateInput(rename)) {
			String separator = System.getProperty("file.separator");
			String dirName = separator + modelName + separator;
			this.locationDir = locationText.getText().trim() + dirName;
			// Example: location "/work", name "Foo", format box unchecked gives
			// "/work/Foo/Foo.alp" before canonicalization.
			File f = new File(locationDir + modelName + (optionButton != null && optionButton.getSelection() ? ".alpx" : ".alp"));
			try {
				canonicalPath = f.getCanonicalPath();
				pathText.setText(canonicalPath);
			} catch (IOException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				wizardPage.setErrorMessage(DialogMessages.invalidPathError);
				wizardPage.setPageComplete(false);
			}
			
			// check if model with such name exists
			if (modelExists(modelName)) {
				// The rename loop checks only the workspace name and, if linked, the package, not
				// files; the recursive updateStatus(true) repeats the file check with the new
				// name.
				if (rename) {
					WorkspaceContext ws = wizardPage.getWorkspaceContext();
					String pack = "";
					do {
						modelName = NameGenerator.next(modelName);
						pack = StringUtilities.createPackageName(modelName);
					} while (!ws.isFreeElementName(modelName) || (linkPackage && ws.findPackageElement(pack, true) != null));
					suppressUpdates = false;
					nameText.setText(modelName);
					originalName = modelName;
					suppressUpdates = true;
					updateStatus(true);
				} else {
					// An existing file only warns; the page stays complete.
					wizardPage.setMessage(String.format(DialogMessages.modelExistsWarning, canonicalPath), IMessageProvider.WARNING);
				}
			}
		} else {
			// For invalid input the preview is still recomputed, replacing the empty text
			// validateInput set, and a canonicalization error is ignored.
			String separator = System.getProperty("file.separator");
			String dirName = separator + modelName + separator;
			this.locationDir = locationText.getText().trim() + dirName;
			File f = new File(locationDir + modelName + (optionButton != null && optionButton.getSelection() ? ".alpx" : ".alp"));
			try {
				canonicalPath = f.getCanonicalPath();
				pathText.setText(canonicalPath);
			} catch (IOException e) {}
		}
		// getCurrentPage is null before the container shows a page, as in the construction-time
		// call, so buttons refresh only after that.
		IWizardContainer container = wizardPage.getWizard().getContainer();
		if (container.getCurrentPage() != null) {
			container.updateButtons();
		}
	}

	/**
	 * Checks both extensions, whatever the format checkbox says; locationDir must have been built
	 * from the same name just before.
	 */
	private boolean modelExists(String modelName) {
		File f = new File(locationDir + modelName + ".alp");
		if (f.exists()) {
			return true;
		}
		f = new File(locationDir + modelName + ".alpx");
		return f.exists();
	}
	
	/**
	 * Returns whether the page may complete, and sets the error for the first failing rule: name
	 * syntax and a nonblank location, a canonicalizable name, forbidden characters, Java package
	 * syntax, then workspace conflicts. With rename true, a linked-package conflict is resolved by
	 * renaming and still returns true.
	 */
	private boolean validateInput(boolean rename) {
		wizardPage.setPageComplete(true);
		wizardPage.setErrorMessage(null);
		boolean result = true;
		
		if (UIUtils.isValidModelName(modelName) && locationText.getText().trim().length() > 0) {
			// check if we can create File class by path
			try {
				// Any Throwable from building the canonical file, not only IOException, marks the
				// name invalid.
				new File(modelName).getCanonicalFile();
			}
			catch (Throwable e) {
				result = false;
			}

			// check if incorrect symbols present
			if (result) {
				// Rejected in addition to UIUtils.isValidModelName: backslash, colon, hash and
				// exclamation mark.
				result = !modelName.contains("\\") && !modelName.contains(":") && !modelName.contains("#") && !modelName.contains("!");
			}
		} else {
			result = false;
		}
		
		if (!result) {
			pathText.setText("");
			wizardPage.setPageComplete(false);
			wizardPage.setErrorMessage(DialogMessages.invalidModelNameError);
		} else {
			// Checked at Java 1.5 source and compliance levels; the JDT status message is appended
			// to the error prefix.
			IStatus status= JavaConventions.validatePackageName(packageText.getText(), "1.5", "1.5");
			if (!status.isOK()) {
				result = false;
				wizardPage.setPageComplete(false);
				wizardPage.setErrorMessage(DialogMessages.invalidPackagePrefix+status.getMessage());
			}
			if (result) {
				WorkspaceContext ws = wizardPage.getWorkspaceContext();
				// Without a workspace context no conflict check runs and the result stays true.
				if (ws != null) {
					if (linkPackage) {
						if (!ws.isFreeElementName(modelName) || ws.findPackageElement(packageText.getText(), true)!=null) {
							if (rename) {
								// The result stays true after this rename, and originalName follows
								// the new name.
								do {
									modelName = NameGenerator.next(modelName);
									packageName = StringUtilities.createPackageName(modelName);
								} while (!ws.isFreeElementName(modelName) || (linkPackage && ws.findPackageElement(packageName, true) != null));
								suppressUpdates = false;
								nameText.setText(modelName);
								originalName = modelName;
								packageText.setText(packageName);
								suppressUpdates = true;
							} else {
								result = false;
								// The error names the package when the model name itself is free,
								// otherwise the model name.
								wizardPage.setErrorMessage(ws.isFreeElementName(modelName) ? DialogMessages.packageTakenError : DialogMessages.modelNameTakenError);
								wizardPage.setPageComplete(false);
							}
						}						
					} else { //not linked
						//check if module with such name exists
						IModule module = ws.findPackageElement(packageText.getText(), true);
						// An unlinked package conflicts only with an OMModel whose name differs
						// from originalModelName; other module kinds pass.
						if (module != null && (module instanceof OMModel)) {
							OMModel m = (OMModel)module;
							result = m.getName().equals(originalModelName);
							if (!result) {
								wizardPage.setErrorMessage(DialogMessages.packageTakenError);
								wizardPage.setPageComplete(false);
							}
						}
					}
				}
			}
		}
		return result;
	}

	public void setLocation(String loc) {
		locationText.setText(loc);
	}
	
	public String getCanonicalPath() {
		return canonicalPath;
	}

	public String getLocationDir() {
		return locationDir;
	}

	public String getModelName() {
		return modelName;
	}


	public boolean isExtraSelected() {
		return extraSelected;
	}	
	
	public void setModelName(String modelName) {
		this.modelName = modelName;
		// While suppressUpdates is true this fires the name listener, which re-reads the name
		// through updateStatus(false).
		this.nameText.setText(modelName);
	}

	public String getPackageName() {
		// Reads the text field; the packageName field changes only at construction and during a
		// rename in validateInput.
		return packageText.getText();
	}
	
	/**
	 * @return true if user has changed the name of a model. 
	 */
	public boolean isNameChanged() {
		// Compares against the modelName field, so a typed edit counts only after updateStatus has
		// read it.
		return !originalName.equals(modelName);
	}
	
	public ModelTimeUnitEnum getTimeUnit() {
		if (timeUnitCombo == null) {
			return null;
		}
		// The combo is not editable, so its text is normally one of the added display texts; a
		// text with no matching enum throws.
		final String text = timeUnitCombo.getText();
		if (text.equals("")) {
			return null;
		}
		for (ModelTimeUnitEnum mtue : ModelTimeUnitEnum.values()) {
			if (HumanReadableEnums.getText(mtue).equals(text)) {
				return mtue;
			}
		}
		throw new IllegalArgumentException("Value wasn't found by text");
	}
}
