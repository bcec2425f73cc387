package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.references.DimensionItemReference;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.Wizard;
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
 * Creates a dimension of a model: an enumeration of named items, or a range; an enumeration may
 * be a subdimension of another enumeration dimension, its items then being some of the items of
 * that one. The dimension selected when the wizard opens is offered as the superdimension.
 */
public class DimensionWizard extends Wizard {

	private final Model model;
	private final List<Dimension> dimensions = new ArrayList<>();
	private String dimensionName = ""; //$NON-NLS-1$
	private boolean range;
	private String items = ""; //$NON-NLS-1$
	private Dimension superDimension;
	private Dimension createdDimension;

	public DimensionWizard(Model model, Dimension selectedDimension) {
		this.model = model;
		for (OMDimension d : model.getDimensions()) {
			if (d instanceof Dimension && d.getType() == DimensionTypeEnum.enumeration) {
				dimensions.add((Dimension) d);
			}
		}
		superDimension = dimensions.contains(selectedDimension) ? selectedDimension : null;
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
		addPage(new DimensionWizardPage());
	}

	@Override
	public boolean performFinish() {
		if (check(model, dimensionName, range, items, superDimension) != null) {
			return false;
		}
		createdDimension = createDimension(dimensionName, range, items, superDimension);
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

	private class DimensionWizardPage extends WizardPage {

		DimensionWizardPage() {
			super("page"); //$NON-NLS-1$
			setTitle(UiStrings.dimensionPageTitle);
			setDescription(UiStrings.dimensionPageDescription);
		}

		@Override
		public void createControl(Composite parent) {
			Composite container = new Composite(parent, SWT.NONE);
			container.setLayout(new GridLayout(2, false));
			new Label(container, SWT.NONE).setText(UiStrings.dimensionNameLabel);
			Text name = new Text(container, SWT.SINGLE | SWT.BORDER);
			name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			name.setText(dimensionName);
			Button rangeButton = new Button(container, SWT.CHECK);
			rangeButton.setText(UiStrings.dimensionRangeLabel);
			rangeButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
			new Label(container, SWT.NONE).setText(UiStrings.dimensionSuperLabel);
			Combo superCombo = new Combo(container, SWT.READ_ONLY);
			superCombo.add(""); //$NON-NLS-1$
			dimensions.forEach(d -> superCombo.add(d.getName()));
			superCombo.select(dimensions.indexOf(superDimension) + 1);
			new Label(container, SWT.NONE).setText(UiStrings.dimensionItemsLabel);
			Text itemsText = new Text(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
			GridData itemsData = new GridData(SWT.FILL, SWT.FILL, true, true);
			itemsData.heightHint = 120;
			itemsText.setLayoutData(itemsData);
			Runnable update = () -> {
				dimensionName = name.getText().trim();
				range = rangeButton.getSelection();
				superCombo.setEnabled(!range);
				superDimension = range || superCombo.getSelectionIndex() < 1 ? null : dimensions.get(superCombo.getSelectionIndex() - 1);
				items = itemsText.getText();
				String error = check(model, dimensionName, range, items, superDimension);
				setErrorMessage(error);
				setPageComplete(error == null);
			};
			name.addModifyListener(e -> update.run());
			itemsText.addModifyListener(e -> update.run());
			rangeButton.addListener(SWT.Selection, e -> update.run());
			superCombo.addListener(SWT.Selection, e -> update.run());
			setPageComplete(false);
			setControl(container);
		}
	}
}
