package com.miremex.ui;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * The results a new experiment traces when it ends, one {@code label = expression} a line.
 */
public class ExperimentResultsPanel extends ExperimentSettingsPanel {

	public ExperimentResultsPanel(Composite parent, int style, WizardPage page) {
		super(parent, style, page, UiStrings.experimentResultsLabel);
	}

	/** @return whether every line is a result (none is fine) */
	@Override
	public boolean isComplete() {
		return rows(text.getText(), false) != null;
	}

	public ResultEntry[] getEntries() {
		List<String[]> rows = rows(text.getText(), false);
		return rows.stream().map(row -> new ResultEntry(row[0], row[1])).toArray(ResultEntry[]::new);
	}
}
