package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.util.ModelUtilities;

/**
 * The agent creation wizard's space page (ModelWizardPage2): each field of a discrete space has the label of what it
 * takes just before it, on its row.
 */
class EnvironmentSettingsPanelTest {

	@Test
	void theDiscreteSpaceFieldsAreLabelledByWhatTheyTake() throws Exception {
		TestDisplay.get();
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		Model model = ModelFactory.createModel("Shop", "/models/shop", null);
		AgentCreationModel data = new AgentCreationModel(model, ModelUtilities.getRootAOCCandidate(model), "Customer");
		List<IWizardPage> pages = new WizardPageFactory(null, data).getPages();
		Wizard wizard = new Wizard() {
			@Override
			public boolean performFinish() {
				return true;
			}

			@Override
			public void addPages() {
				pages.forEach(this::addPage);
			}
		};
		WizardDialog dialog = new WizardDialog(null, wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			IWizardPage space = pages.stream().filter(p -> p instanceof ModelWizardPage2).findFirst().get();
			dialog.showPage(space);
			Button discrete = TestDisplay.controls((Composite) space.getControl(), Button.class).stream()
					.filter(b -> ButtonStrings.discreteText.equals(b.getText())).findFirst().get();
			discrete.setSelection(true);
			discrete.notifyListeners(SWT.Selection, null);
			// the discrete space's page is the one shown: width, height, columns and rows, its layout and neighbourhood
			List<Text> texts = TestDisplay.controls((Composite) space.getControl(), Text.class).stream().filter(Control::isVisible).toList();
			List<Combo> combos = TestDisplay.controls((Composite) space.getControl(), Combo.class).stream().filter(Control::isVisible).toList();

			assertEquals(List.of("Width:", "Height:", "Columns:", "Rows:", "Layout:", "Neighbourhood:"),
					List.of(labelBefore(texts.get(0)), labelBefore(texts.get(1)), labelBefore(texts.get(2)),
							labelBefore(texts.get(3)), labelBefore(combos.get(0)), labelBefore(combos.get(1))));
		} finally {
			dialog.close();
		}
	}

	/** The text of the label nearest to the left of the field, on its row */
	private static String labelBefore(Control field) {
		Rectangle f = field.getBounds();
		Label nearest = null;
		for (Label label : TestDisplay.controls(field.getParent(), Label.class)) {
			Rectangle l = label.getBounds();
			if (Math.abs(l.y + l.height / 2 - (f.y + f.height / 2)) <= 1 && l.x + l.width <= f.x
					&& (nearest == null || l.x > nearest.getBounds().x)) {
				nearest = label;
			}
		}
		return nearest == null ? null : nearest.getText();
	}
}
