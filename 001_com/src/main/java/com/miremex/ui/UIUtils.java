package com.miremex.ui;

import com.miremex.actions.StatusLineContributionItem;
import com.miremex.objectmodel.elements.Model;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;

public final class UIUtils {

	private UIUtils() {
	}

	/**
	 * A model name is valid when it isn't blank (the file and package checks are the callers').
	 */
	public static boolean isValidModelName(String name) {
		return name != null && !name.trim().isEmpty();
	}

	/**
	 * Shows the time units of the model in the status-line field with that id (made on first
	 * use); without a model the field is emptied.
	 */
	public static void updateTimeUnitsStatusLine(IStatusLineManager statusLineManager, String id, Model model) {
		if (statusLineManager == null) {
			return;
		}
		IContributionItem item = statusLineManager.find(id);
		StatusLineContributionItem field;
		if (item instanceof StatusLineContributionItem) {
			field = (StatusLineContributionItem) item;
		} else {
			field = new StatusLineContributionItem(id, 24);
			statusLineManager.add(field);
		}
		field.setText(model == null || model.getModelTimeUnit() == null ? "" : id + ": " + model.getModelTimeUnit().name().toLowerCase());
		statusLineManager.update(true);
	}
}
