package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.references.DimensionItemReference;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.Wizard;

/**
 * Creates a dimension of a model: an enumeration of named items, or a range; an enumeration may
 * be a subdimension of another enumeration dimension, its items then being some of the items of
 * that one. The dimension selected when the wizard opens is offered as the superdimension.
 */
public class DimensionWizard extends Wizard {

	private final Model model;
	private final Dimension selectedDimension;
	private String dimensionName = ""; //$NON-NLS-1$
	private DimensionPage page;
	private Dimension createdDimension;

	public DimensionWizard(Model model, Dimension selectedDimension) {
		this.model = model;
		this.selectedDimension = selectedDimension;
		setWindowTitle(UiStrings.dimensionPageTitle);
	}

	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}

	/** The dimension made on finish, not yet added to the model. */
	public Dimension getCreatedDimension() {
		return createdDimension;
	}

	@Override
	public void addPages() {
		page = new DimensionPage(model, new ElementInfo(dimensionName), selectedDimension, UiStrings.dimensionNameLabel);
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		DimensionPageContent content = page.getContent();
		if (check(model, page.getResult(), content.isRange(), content.getItems(), content.getSuperDimension()) != null) {
			return false;
		}
		createdDimension = createDimension(page.getResult(), content.isRange(), content.getItems(), content.getSuperDimension());
		return true;
	}

	/**
	 * What is wrong with the entries, or null: the name must be a free Java identifier in the
	 * model, an enumeration needs items (those of a subdimension taken from its superdimension),
	 * a range its text.
	 */
	static String check(Model model, String name, boolean range, String items, Dimension superDimension) {
		IStatus status = ElementNameValidation.elementNameValidation(Dimension.class, name, model);
		if (!status.isOK()) {
			return status.getMessage();
		}
		List<String> names = itemNames(items);
		if (names.isEmpty()) {
			return range ? UiStrings.dimensionRangeLabel : UiStrings.dimensionItemsMissing;
		}
		if (!range) {
			for (String item : names) {
				IStatus itemStatus = ElementNameValidation.elementNameValidation(DimensionItem.class, item, null);
				if (!itemStatus.isOK()) {
					return itemStatus.getMessage();
				}
				if (superDimension != null && findItem(superDimension, item) == null) {
					return String.format(UiStrings.dimensionItemNotInSuper, item);
				}
			}
		}
		return null;
	}

	/** The dimension the entries describe; its items are its children. */
	static Dimension createDimension(String name, boolean range, String items, Dimension superDimension) {
		Dimension dimension = new Dimension();
		dimension.setName(name);
		if (range) {
			dimension.setType(DimensionTypeEnum.range);
			dimension.setRange(items.trim());
			return dimension;
		}
		for (String itemName : itemNames(items)) {
			DimensionItem item = new DimensionItem();
			item.setName(itemName);
			dimension.addModelElement(item);
			if (superDimension != null) {
				dimension.getSuperDimensionItemReferences().add(new DimensionItemReference(findItem(superDimension, itemName)));
			}
		}
		if (superDimension != null) {
			dimension.setSuperDimensionReference(new DimensionReference(superDimension));
		}
		return dimension;
	}

	private static List<String> itemNames(String items) {
		return Arrays.stream(items.split("[,\\s]+")).filter(s -> !s.isEmpty()).distinct().collect(Collectors.toList()); //$NON-NLS-1$
	}

	private static DimensionItem findItem(Dimension dimension, String name) {
		return dimension.getItems().stream().filter(i -> name.equals(i.getName())).findFirst().orElse(null);
	}
}
