/*
 * Builds the publish page's fields from its page's CloudPublishModel and writes each edit straight
 * back into that model. The four word fields are stored, in order, in the model holders errors,
 * warnings, notices and infoMessages, each as a list of trimmed, non-empty words.
 */
package com.miremex.ui;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The publish page's content: the description of the model and the words it is found by in the
 * cloud (categories, areas, methods and tags, each a comma-separated list).
 */
public class PageContent extends Composite {

	private final CloudPublishPage page;

	public PageContent(CloudPublishPage page, Composite parent) {
		super(parent, SWT.NONE);
		this.page = page;
		setLayout(new GridLayout(2, false));
		CloudPublishModel model = page.getModel();

		new Label(this, SWT.NONE).setText(UiStrings.modelDescriptionLabel);
		Text description = new Text(this, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData descriptionData = new GridData(GridData.FILL_BOTH);
		descriptionData.heightHint = 80;
		description.setLayoutData(descriptionData);
		// A null description shows as an empty field; the first edit then stores the whole text,
		// line breaks included.
		description.setText(model.description.getValue() == null ? "" : model.description.getValue());
		description.addModifyListener(e -> model.description.setValue(description.getText()));

		createListField(UiStrings.modelCategoriesLabel, model.errors);
		createListField(UiStrings.modelAreasLabel, model.warnings);
		createListField(UiStrings.modelMethodsLabel, model.notices);
		createListField(UiStrings.modelTagsLabel, model.infoMessages);
	}

	private void createListField(String label, ValueHolder<List<String>> words) {
		new Label(this, SWT.NONE).setText(label);
		Text text = new Text(this, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The stored list is shown joined by ", ", so [a, b] appears as "a, b".
		text.setText(String.join(", ", words.getValue()));
		text.addModifyListener(e -> {
			// Each edit splits the whole text again at commas and drops empty pieces, so " a,, b
			// ," becomes [a, b]; duplicates are kept.
			words.setValue(Arrays.stream(text.getText().split(",")).map(String::trim).filter(s -> !s.isEmpty())
					.collect(Collectors.toList()));
			// The buttons are only updated once the wizard has a container showing a current page.
			if (page.getWizard().getContainer() != null && page.getWizard().getContainer().getCurrentPage() != null) {
				page.getWizard().getContainer().updateButtons();
			}
		});
	}
}
