package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.SourceVersion;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The outputs of each run of a new experiment, one {@code name = expression} a line.
 */
public class ExperimentSettingsPanel extends Composite {

	protected final Text text;

	public ExperimentSettingsPanel(Composite parent, int style, WizardPage page) {
		this(parent, style, page, UiStrings.experimentOutputsLabel);
	}

	ExperimentSettingsPanel(Composite parent, int style, WizardPage page, String label) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		new Label(this, SWT.NONE).setText(label);
		text = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		text.addModifyListener(e -> page.setPageComplete(isComplete()));
	}

	/** @return whether every line is an output (none is fine) */
	public boolean canProceed() {
		return rows(text.getText(), true) != null;
	}

	/** @return whether there are outputs and every line is one */
	public boolean isComplete() {
		List<String[]> rows = rows(text.getText(), true);
		return rows != null && !rows.isEmpty();
	}

	public ExperimentItem[] getItems() {
		return rows(text.getText(), true).stream().map(row -> new ExperimentItem(row[0], row[1])).toArray(ExperimentItem[]::new);
	}

	/**
	 * @param identifiers whether the names must be Java names
	 * @return the name and expression of each non-blank line, or null if a line has no name or no expression
	 */
	static List<String[]> rows(String text, boolean identifiers) {
		List<String[]> rows = new ArrayList<>();
		for (String line : text.split("\\R")) {
			if (line.isBlank()) {
				continue;
			}
			int eq = line.indexOf('=');
			String name = eq < 0 ? "" : line.substring(0, eq).trim();
			String expression = eq < 0 ? "" : line.substring(eq + 1).trim();
			if (name.isEmpty() || expression.isEmpty() || identifiers && !SourceVersion.isName(name)) {
				return null;
			}
			rows.add(new String[] { name, expression });
		}
		return rows;
	}
}
