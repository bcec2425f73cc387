/*
 * Collects a render's settings in fields of the wizard, which a caller reads through the getters
 * once the wizard has closed. The constructor keeps the model's agent types that
 * ModelUtilities.notIgnored accepts and preselects the first. The single page binds each control
 * to one field through a listener. Finishing is allowed only with an agent type and a nonempty
 * output path, and performFinish does nothing beyond that check.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Asks what a model render writes: the agent type whose scene is rendered, the output folder,
 * whether a scene is also written for each 3D object of the model (a generated agent), whether
 * only the stage files are saved, and whether the result is opened afterwards.
 */
public class RenderWizard extends Wizard {

	private final List<OMActiveObjectClass> agentClasses;
	private OMActiveObjectClass agentClass;
	private String outputPath = ""; //$NON-NLS-1$
	private boolean openScene = true;
	private boolean generateAgent;
	private boolean saveStageOnly;

	public RenderWizard(OMModel model) {
		// The filter keeps the model's order, which the combo repeats, so a combo index is also an
		// index into this list.
		agentClasses = model.getActiveObjectClasses().stream().filter(ModelUtilities::notIgnored).collect(Collectors.toList());
		// With no agent type left, agentClass stays null and canFinish stays false.
		agentClass = agentClasses.isEmpty() ? null : agentClasses.get(0);
		setWindowTitle(UiStrings.renderModel);
	}

	@Override
	public void addPages() {
		addPage(new WizardPage("page") { //$NON-NLS-1$
			@Override
			public void createControl(Composite parent) {
				Composite container = new Composite(parent, SWT.NONE);
				// Three columns: a label, then either the combo spanning two cells or the output
				// text and its browse button; each check box spans all three.
				container.setLayout(new GridLayout(3, false));
				new Label(container, SWT.NONE).setText(UiStrings.renderAgentLabel);
				Combo agents = new Combo(container, SWT.READ_ONLY);
				agents.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				agentClasses.forEach(a -> agents.add(a.getName()));
				// Matches the constructor's choice of the first agent type; with an empty list the
				// combo has no items and nothing is selected.
				agents.select(0);
				agents.addListener(SWT.Selection, e -> agentClass = agentClasses.get(agents.getSelectionIndex()));
				new Label(container, SWT.NONE).setText(UiStrings.renderOutputLabel);
				Text output = new Text(container, SWT.SINGLE | SWT.BORDER);
				output.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				// The text is trimmed, so "  out " is stored as "out" and a blank field counts as
				// empty; completeness is recomputed on each edit.
				output.addModifyListener(e -> {
					outputPath = output.getText().trim();
					setPageComplete(canFinish());
				});
				Button browse = new Button(container, SWT.PUSH);
				browse.setText(UiStrings.browse);
				browse.addListener(SWT.Selection, e -> {
					String path = new DirectoryDialog(getShell()).open();
					// The directory dialog returns null when cancelled; otherwise setting the text
					// fires the modify listener, which updates outputPath and completeness.
					if (path != null) {
						output.setText(path);
					}
				});
				// Each check box starts from its field's current value: openScene true, the other
				// two false.
				Button generate = check(container, UiStrings.renderGenerateAgent, generateAgent);
				generate.addListener(SWT.Selection, e -> generateAgent = generate.getSelection());
				Button stageOnly = check(container, UiStrings.renderSaveStageOnly, saveStageOnly);
				stageOnly.addListener(SWT.Selection, e -> saveStageOnly = stageOnly.getSelection());
				Button open = check(container, UiStrings.renderOpenScene, openScene);
				open.addListener(SWT.Selection, e -> openScene = open.getSelection());
				setTitle(UiStrings.renderModel);
				setDescription(UiStrings.renderModelTooltip);
				// The output path starts empty, so the page cannot be complete until the user
				// gives one.
				setPageComplete(false);
				setControl(container);
			}
		});
	}

	private static Button check(Composite container, String text, boolean selected) {
		Button button = new Button(container, SWT.CHECK);
		button.setText(text);
		button.setSelection(selected);
		// A horizontal span of three puts each check box on its own row.
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
		return button;
	}

	@Override
	public boolean canFinish() {
		return agentClass != null && !outputPath.isEmpty();
	}

	@Override
	public boolean performFinish() {
		// No work happens on finish; the caller acts on the getters afterwards.
		return canFinish();
	}

	public OMActiveObjectClass getAgentClass() {
		return agentClass;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public boolean isOpenScene() {
		return openScene;
	}

	public boolean isGenerateAgent() {
		return generateAgent;
	}

	public boolean isSaveStageOnly() {
		return saveStageOnly;
	}
}
