/*
 * Builds the controls of the wizard page for a new dimension and keeps the entered values in
 * fields that the wizard reads on finish. The constructor collects the model's enumeration
 * dimensions as possible superdimensions and takes the initial name; initialize() must then be
 * called to create the widgets. Every edit to the name, the range box, the superdimension combo or
 * the items text reruns one update. The update copies the widgets into the fields, validates them
 * with DimensionWizard.check, and sets the page's error message and completeness.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.dimension.OMDimension;

import java.util.ArrayList;
import java.util.List;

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
 * The entries of a new dimension: its name, whether it is a range, its superdimension (one of the
 * model's enumerations, offered first the given one) and its items, or its range. The page shows
 * what is wrong with them ({@link DimensionWizard#check}) and completes when nothing is.
 */
class DimensionPageContent extends Composite {

	private final Model model;
	private final WizardPage page;
	private final String title;
	/**
	 * Candidate superdimensions in model order. Combo entry i+1 is dimensions.get(i), and entry 0
	 * is the empty choice.
	 */
	private final List<Dimension> dimensions = new ArrayList<>();
	private String dimensionName;
	private boolean range;
	private String items = ""; //$NON-NLS-1$
	private Dimension superDimension;

	DimensionPageContent(Composite parent, int style, Model model, ElementInfo elementInfo, WizardPage page, Dimension dimension,
			String title) {
		super(parent, style);
		this.model = model;
		this.page = page;
		this.title = title;
		for (OMDimension d : model.getDimensions()) {
			if (d instanceof Dimension && d.getType() == DimensionTypeEnum.enumeration) {
				dimensions.add((Dimension) d);
			}
		}
		// A given dimension that is not one of this model's enumerations, or null, leaves no
		// superdimension preselected.
		superDimension = dimensions.contains(dimension) ? dimension : null;
		dimensionName = elementInfo.getName();
	}

	void initialize() {
		setLayout(new GridLayout(2, false));
		new Label(this, SWT.NONE).setText(title);
		Text name = new Text(this, SWT.SINGLE | SWT.BORDER);
		name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		name.setText(dimensionName);
		Button rangeButton = new Button(this, SWT.CHECK);
		rangeButton.setText(UiStrings.dimensionRangeLabel);
		rangeButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		new Label(this, SWT.NONE).setText(UiStrings.dimensionSuperLabel);
		Combo superCombo = new Combo(this, SWT.READ_ONLY);
		superCombo.add(""); //$NON-NLS-1$
		dimensions.forEach(d -> superCombo.add(d.getName()));
		// indexOf gives -1 when there is no superdimension, so the +1 selects the empty entry 0; a
		// dimension at list index 2 selects entry 3.
		superCombo.select(dimensions.indexOf(superDimension) + 1);
		new Label(this, SWT.NONE).setText(UiStrings.dimensionItemsLabel);
		Text itemsText = new Text(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		GridData itemsData = new GridData(SWT.FILL, SWT.FILL, true, true);
		itemsData.heightHint = 120;
		itemsText.setLayoutData(itemsData);
		Runnable update = () -> {
			dimensionName = name.getText().trim();
			range = rangeButton.getSelection();
			superCombo.setEnabled(!range);
			// A range never has a superdimension. The empty entry (index 0) and no selection (-1)
			// both mean none; otherwise the combo index is shifted back by one into the list.
			superDimension = range || superCombo.getSelectionIndex() < 1 ? null : dimensions.get(superCombo.getSelectionIndex() - 1);
			items = itemsText.getText();
			String error = DimensionWizard.check(model, dimensionName, range, items, superDimension);
			page.setErrorMessage(error);
			page.setPageComplete(error == null);
		};
		name.addModifyListener(e -> update.run());
		itemsText.addModifyListener(e -> update.run());
		rangeButton.addListener(SWT.Selection, e -> update.run());
		superCombo.addListener(SWT.Selection, e -> update.run());
		// The page starts incomplete even when the preset name is valid, because the update runs
		// only after the first edit.
		page.setPageComplete(false);
	}

	/** The name of the dimension. */
	String getResult() {
		return dimensionName;
	}

	boolean isRange() {
		return range;
	}

	/** The items, or the range. */
	String getItems() {
		return items;
	}

	Dimension getSuperDimension() {
		return superDimension;
	}
}
