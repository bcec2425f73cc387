package com.miremex.ui;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Where a new agent type comes from: a plain agent, a template (with its parameters) or a table of
 * the model's database (a parameter for each column). The choice goes into the model at once.
 */
public class ObjectSourcePanel extends Composite {

	/** Set once the page has applied the panel's choice. */
	public boolean changesApplied;

	private final ObjectSourcePage page;
	private final Button[] kinds = new Button[ElementKind.values().length];
	private final Combo templates;
	private final List<TemplateItem> templateItems = SampleModelTemplates.createSampleDataTypes();

	public ObjectSourcePanel(Composite parent, ObjectSourcePage page) {
		super(parent, SWT.NONE);
		this.page = page;
		setLayout(new GridLayout(2, false));
		Map<ElementKind, String> texts = Map.of(ElementKind.SIMPLE_AGENT, UiStrings.simpleAgentOption, ElementKind.DATABASE_TABLE,
				UiStrings.databaseTableOption, ElementKind.TEMPLATE, UiStrings.agentTemplateLabel);
		Combo combo = null;
		for (ElementKind kind : ElementKind.values()) {
			Button button = new Button(this, SWT.RADIO);
			button.setText(texts.get(kind));
			button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, kind == ElementKind.TEMPLATE ? 1 : 2, 1));
			button.addListener(SWT.Selection, e -> {
				if (button.getSelection()) {
					page.getContext().sourceKind.setValue(kind);
					updateContent();
				}
			});
			kinds[kind.ordinal()] = button;
			if (kind == ElementKind.TEMPLATE) {
				combo = new Combo(this, SWT.READ_ONLY);
			}
		}
		templates = combo;
		for (TemplateItem item : templateItems) {
			templates.add(item.getName());
		}
		templates.addListener(SWT.Selection, e -> {
			page.getContext().templateItem.setValue(templateItems.get(templates.getSelectionIndex()));
			updateContent();
		});
		updateContent();
	}

	/** Shows the model's source and template, and updates the wizard's buttons. */
	public void updateContent() {
		AgentCreationModel model = page.getContext();
		for (ElementKind kind : ElementKind.values()) {
			kinds[kind.ordinal()].setSelection(model.sourceKind.getValue() == kind);
		}
		kinds[ElementKind.DATABASE_TABLE.ordinal()].setEnabled(!model.getModel().getDatabase().getTables().isEmpty());
		templates.setEnabled(model.sourceKind.getValue() == ElementKind.TEMPLATE);
		TemplateItem template = model.templateItem.getValue();
		templates.select(template == null ? -1 : List.of(templates.getItems()).indexOf(template.getName()));
		page.updateButtons();
	}

	/** A source is chosen, a template when the source is one. */
	public boolean isValid() {
		ElementKind kind = page.getContext().sourceKind.getValue();
		return kind != null && (kind != ElementKind.TEMPLATE || page.getContext().templateItem.getValue() != null);
	}
}
