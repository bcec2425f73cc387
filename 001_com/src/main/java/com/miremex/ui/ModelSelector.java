package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.Wizard;

/**
 * Creates an options list of a model: its name and its options, one name each.
 */
public class ModelSelector extends Wizard {

	private final Model model;
	private final OptionsList currentList;
	private String elementName = ""; //$NON-NLS-1$
	private ModelWizardPage page;
	private OptionsList optionsList;

	public ModelSelector(Model model, OptionsList currentList) {
		this.model = model;
		this.currentList = currentList;
		setWindowTitle(UiStrings.modelWizardTitle);
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	/** The list made on finish, not yet added to the model. */
	public OptionsList getOptionsList() {
		return optionsList;
	}

	@Override
	public void addPages() {
		page = new ModelWizardPage(model, this, currentList, elementName);
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		String items = page.getPanel().getItems();
		if (check(model, page.getSelectedValue(), items) != null) {
			return false;
		}
		optionsList = createOptionsList(page.getSelectedValue(), items);
		return true;
	}

	/** What is wrong with the name or the options, or null. */
	static String check(Model model, String name, String items) {
		IStatus status = ElementNameValidation.elementNameValidation(OptionsList.class, name, model);
		if (!status.isOK()) {
			return status.getMessage();
		}
		List<String> names = optionNames(items);
		if (names.isEmpty()) {
			return UiStrings.modelWizardItemsLabel;
		}
		for (String option : names) {
			IStatus optionStatus = ElementNameValidation.elementNameValidation(Option.class, option, null);
			if (!optionStatus.isOK()) {
				return optionStatus.getMessage();
			}
		}
		return null;
	}

	/** The options list the entries describe; its options are its children. */
	static OptionsList createOptionsList(String name, String items) {
		OptionsList list = new OptionsList();
		list.setName(name);
		for (String option : optionNames(items)) {
			list.addOption(new Option(option));
		}
		return list;
	}

	private static List<String> optionNames(String items) {
		return Arrays.stream(items.split("[,\\s]+")).filter(s -> !s.isEmpty()).distinct().collect(Collectors.toList()); //$NON-NLS-1$
	}
}
