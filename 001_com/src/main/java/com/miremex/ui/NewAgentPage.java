/*
 * Edits an AgentCreationModel shared with the wizard: each widget writes its value into the model
 * as it changes, and show copies the values the model derived back into the widgets and recomputes
 * completeness. The template combo's first entry is empty and stands for a plain agent. The
 * population fields apply only in population mode, which needs a parent agent type.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.List;

import javax.lang.model.SourceVersion;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The page of the new agent wizard: the agent type's name, the template it starts from, and whether a population
 * of it (name, size) is added to the parent agent type.
 */
class NewAgentPage extends WizardPage {

	private final AgentCreationModel data;
	/**
	 * Index i of this list is combo entry i + 1, because entry 0 is the empty choice.
	 */
	private final List<TemplateItem> templates = SampleModelTemplates.createSampleDataTypes();
	private Text nameText;
	private Text populationText;
	private Text sizeText;

	NewAgentPage(AgentCreationModel data) {
		super("new agent page"); //$NON-NLS-1$
		this.data = data;
		setTitle(ActionStrings.newAgent);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText(UiStrings.agentTemplateLabel);
		Combo templateCombo = new Combo(composite, SWT.READ_ONLY);
		// Choosing this empty entry sets the source back to a plain agent.
		templateCombo.add("");
		templates.forEach(template -> templateCombo.add(template.getName()));
		templateCombo.select(0);
		nameText = text(composite, UiStrings.agentNameLabel, data.agentName.getValue());
		Button populationCheck = new Button(composite, SWT.CHECK);
		populationCheck.setText(UiStrings.createPopulationLabel);
		populationCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Without a parent agent type there is nowhere to put a population, so the box cannot be
		// checked.
		populationCheck.setEnabled(data.getParentClass() != null);
		populationText = text(composite, UiStrings.populationNameLabel, data.className.getValue());
		sizeText = text(composite, UiStrings.populationSizeLabel, String.valueOf(data.populationSize.getValue()));

		templateCombo.addListener(SWT.Selection, e -> {
			int index = templateCombo.getSelectionIndex();
			// Entry 0 means no template and leaves templateItem as it was; for example, index 2
			// picks templates.get(1).
			if (index > 0) {
				data.templateItem.setValue(templates.get(index - 1));
				data.sourceKind.setValue(ElementKind.TEMPLATE);
			} else {
				data.sourceKind.setValue(ElementKind.SIMPLE_AGENT);
			}
			show();
		});
		// Each keystroke stores the trimmed name, and show writes the model's name back into the
		// field only when it differs.
		nameText.addModifyListener(e -> {
			data.agentName.setValue(nameText.getText().trim());
			show();
		});
		populationCheck.addListener(SWT.Selection, e -> {
			// The name is kept before the mode is set and stored again afterwards, so it stands as
			// it was before the change.
			String name = data.agentName.getValue();
			data.creationMode.setValue(populationCheck.getSelection() ? ModelType.POPULATION : ModelType.AGENT_TYPE_ONLY);
			data.agentName.setValue(name);
			// the mode clears the parameters; a chosen template gives its own again
			if (data.sourceKind.getValue() == ElementKind.TEMPLATE) {
				data.parameters.setValue(data.resolveOptionsLists(data.templateItem.getValue().getParameters()));
			}
			show();
		});
		populationText.addModifyListener(e -> {
			// Only completeness is rechecked here, because neither the names shown nor the enabled
			// fields depend on this value.
			data.className.setValue(populationText.getText().trim());
			setPageComplete(isComplete());
		});
		sizeText.addModifyListener(e -> {
			try {
				// A non-number, such as "ten" or an empty field, stores -1, which isComplete
				// rejects because the size must be at least 0; "0" is accepted.
				data.populationSize.setValue(Integer.valueOf(sizeText.getText().trim()));
			} catch (NumberFormatException ex) {
				data.populationSize.setValue(-1);
			}
			setPageComplete(isComplete());
		});
		// Runs once so the fields, their enabled state and the page's completeness match the model
		// before the page appears.
		show();
		setControl(composite);
	}

	private static Text text(Composite composite, String label, String value) {
		new Label(composite, SWT.NONE).setText(label);
		Text text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.setText(value == null ? "" : value);
		return text;
	}

	/** Shows the values the model derived (names) and what applies. */
	private void show() {
		// Comparing first skips setText when the field already holds the value, since setText
		// would fire the modify listener again.
		if (!nameText.getText().trim().equals(data.agentName.getValue())) {
			nameText.setText(data.agentName.getValue());
		}
		if (!populationText.getText().trim().equals(data.className.getValue())) {
			populationText.setText(data.className.getValue());
		}
		// The population fields can only be edited in population mode, but their values stay in
		// the model in either mode.
		boolean population = data.creationMode.getValue() == ModelType.POPULATION;
		populationText.setEnabled(population);
		sizeText.setEnabled(population);
		setPageComplete(isComplete());
	}

	/** A free Java name for the type and, with a population, a Java name and a size for it. */
	private boolean isComplete() {
		String name = data.agentName.getValue();
		// SourceVersion.isName rejects keywords such as "class" but accepts dotted names such as
		// "a.b"; no agent type of the model may already have the name.
		boolean nameValid = SourceVersion.isName(name) && ModelUtilities.findByName(data.getModel().getActiveObjectClasses(), name) == null;
		// Outside population mode the population name and size are not checked; in that mode a
		// size of -1 from bad input fails.
		return nameValid && (data.creationMode.getValue() != ModelType.POPULATION
				|| SourceVersion.isName(data.className.getValue()) && data.populationSize.getValue() >= 0);
	}
}
