package com.miremex.ui;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.util.ui.HumanReadableEnums;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Text;

/**
 * The page of the new-model wizard: the model's name, the folder the model's own folder is made
 * in and, when shown, the model's time unit. A model named N in folder F is kept in F/N/N.alp.
 */
public class ModelNamePage extends BasePage {

	private final MiremexWorkspace workspace;

	private final boolean showTimeUnit;

	private String modelName;

	private String folder;

	private ModelTimeUnitEnum timeUnit = ModelTimeUnitEnum.Second;

	private Text nameText;

	private Text folderText;

	private Combo timeUnitCombo;

	public ModelNamePage(MiremexWorkspace workspace, String modelName, String title, String message, String folder,
			String template, boolean withDefaults, boolean showTimeUnit) {
		super(UiStrings.modelNamePageTitle, title, null);
		setDescription(message);
		this.workspace = workspace;
		this.modelName = modelName != null ? modelName : ""; //$NON-NLS-1$
		this.folder = folder != null ? folder : LayoutUtils.getDefaultDirectory();
		this.showTimeUnit = showTimeUnit;
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = LayoutUtils.createComposite(parent, 3, false);
		LayoutUtils.createLabel(composite, Messages.modelNameLabel);
		nameText = createValidatedText(composite, SWT.SINGLE | SWT.BORDER, modelName, new TextValidator(Messages.invalidModelNameError) {
			@Override
			public boolean isValid() {
				return isValidName(workspace, nameText.getText());
			}
		});
		LayoutUtils.createSpacer(composite, 1);
		LayoutUtils.createLabel(composite, Messages.modelLocationLabel);
		folderText = createValidatedText(composite, SWT.SINGLE | SWT.BORDER, folder, new TextValidator(Messages.invalidModelNameError) {
			@Override
			public boolean isValid() {
				return !folderText.getText().trim().isEmpty();
			}
		});
		Button browse = new Button(composite, SWT.PUSH);
		browse.setText(Messages.browseButton);
		browse.addListener(SWT.Selection, e -> {
			DirectoryDialog dialog = new DirectoryDialog(getShell());
			dialog.setFilterPath(folderText.getText());
			String chosen = dialog.open();
			if (chosen != null) {
				folderText.setText(chosen);
			}
		});
		if (showTimeUnit) {
			LayoutUtils.createLabel(composite, ModelMessages.timeUnitsLabel);
			timeUnitCombo = new Combo(composite, SWT.READ_ONLY);
			for (ModelTimeUnitEnum unit : ModelTimeUnitEnum.values()) {
				timeUnitCombo.add(HumanReadableEnums.getText(unit));
			}
			timeUnitCombo.select(timeUnit.ordinal());
		}
		nameText.addModifyListener(e -> modelName = nameText.getText().trim());
		folderText.addModifyListener(e -> folder = folderText.getText().trim());
		if (timeUnitCombo != null) {
			timeUnitCombo.addListener(SWT.Selection, e -> timeUnit = ModelTimeUnitEnum.values()[timeUnitCombo.getSelectionIndex()]);
		}
		setControl(composite);
		updatePageStatus();
	}

	/** Not empty, without the characters a file name can't hold, and not the name of an open model. */
	static boolean isValidName(MiremexWorkspace workspace, String name) {
		String n = name.trim();
		if (n.isEmpty() || n.matches(".*[\\\\/:*?\"<>|#!].*")) { //$NON-NLS-1$
			return false;
		}
		for (Model model : workspace.getModels()) {
			if (n.equals(model.getName())) {
				return false;
			}
		}
		return true;
	}

	public String getModelName() {
		return modelName;
	}

	/** The model's own folder: the chosen folder and the model's name. */
	public String getModelPath() {
		return new File(folder, modelName).getPath();
	}

	/** The model's file in its folder (what the wizard gives as the model's file name). */
	public String getPageTitle() {
		return new File(getModelPath(), modelName + ".alp").getPath(); //$NON-NLS-1$
	}

	/** The model's own folder (what the wizard gives as the model's project folder). */
	public String getModelDescription() {
		return getModelPath();
	}

	public ModelTimeUnitEnum getTimeUnit() {
		return timeUnit;
	}
}
