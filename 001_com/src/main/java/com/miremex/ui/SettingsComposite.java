package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The options of a new population: whether it starts empty, whether its agents take no parameter
 * values of their own, and whether they turn vertically in flowcharts. Each click goes into the
 * model.
 */
public class SettingsComposite extends Composite {

	private final SettingsWizardPage page;
	private final Button createEmpty;
	private final Button skipParameters;
	private final Button rotateVertically;

	public SettingsComposite(Composite parent, SettingsWizardPage page) {
		super(parent, SWT.NONE);
		this.page = page;
		setLayout(new GridLayout());
		createEmpty = check(UiStrings.createEmptyOption, page.getModel().createEmpty);
		skipParameters = check(UiStrings.skipParametersOption, page.getModel().skipParameters);
		rotateVertically = check(UiStrings.rotateVerticallyOption, page.getModel().rotateEntityVertically);
		refresh();
	}

	private Button check(String text, ValueHolder<Boolean> value) {
		Button button = new Button(this, SWT.CHECK);
		button.setText(text);
		button.addListener(SWT.Selection, e -> value.setValue(button.getSelection()));
		return button;
	}

	/** Shows the model's options. */
	public void refresh() {
		AgentCreationModel model = page.getModel();
		createEmpty.setSelection(model.createEmpty.getValue());
		skipParameters.setSelection(model.skipParameters.getValue());
		rotateVertically.setSelection(model.rotateEntityVertically.getValue());
	}

	/** No choice of the options is wrong. */
	public boolean isInvalid() {
		return false;
	}
}
