package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.util.ModelUtilities;

/**
 * The agent creation wizard's pages (WizardPageFactory): a population of an agent type the model has goes from the
 * kind of element, through the type and the population's name, to the table it may go without, then its size; on
 * the space page (ModelWizardPage2) each field of a discrete space has the label of what it takes just before it.
 */
class AgentCreationPagesTest {

	@BeforeAll
	static void displayAndPlugin() throws Exception {
		TestDisplay.get();
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
	}

	@Test
	void aPopulationOfAnExistingTypeMayGoWithoutATable() throws Exception {
		Model model = ModelFactory.createModel("Shop", "/models/shop", null);
		ActiveObjectClass truck = new ActiveObjectClass();
		truck.setName("Truck");
		model.addModelElement(truck);
		DatabaseTable customers = new DatabaseTable();
		customers.setName("customers");
		model.getDatabase().addModelElement(customers);
		AgentCreationModel data = new AgentCreationModel(model, ModelUtilities.getRootAOCCandidate(model), "Customer");
		List<IWizardPage> pages = new WizardPageFactory(null, data).getPages();
		WizardDialog dialog = open(pages);
		try {
			click(pages.get(0), 1); // a population
			assertEquals(ModelType.POPULATION, data.creationMode.getValue());

			IWizardPage target = pages.get(0).getNextPage();
			dialog.showPage(target);
			click(target, 1); // of a type the model has
			assertTrue(data.useClassParameters.getValue());
			IWizardPage kind = target.getNextPage();
			assertSame(ModelKindWizardPage.class, kind.getClass());

			dialog.showPage(kind);
			assertSame(truck, data.sourceClass.getValue());
			Text name = TestDisplay.controls((Composite) kind.getControl(), Text.class).get(0);
			assertEquals("trucks", name.getText());
			assertTrue(kind.isPageComplete());
			name.setText("fleet");
			assertEquals("fleet", data.className.getValue());

			IWizardPage table = kind.getNextPage();
			assertSame(DatabaseTableWizardPage.class, table.getClass());
			dialog.showPage(table);
			assertEquals(DatabaseChoice.DO_NOT_USE_DATABASE_TABLE, data.databaseChoice.getValue());
			assertTrue(table.isPageComplete());
			IWizardPage population = table.getNextPage();
			assertSame(PopulationWizardPage.class, population.getClass());
			assertSame(SettingsWizardPage.class, population.getNextPage().getClass());
		} finally {
			dialog.close();
		}
	}

	/** Chooses the page's radio button of the given index. */
	private static void click(IWizardPage page, int index) {
		Button button = TestDisplay.controls((Composite) page.getControl(), Button.class).stream()
				.filter(b -> (b.getStyle() & SWT.RADIO) != 0).toList().get(index);
		button.setSelection(true);
		button.notifyListeners(SWT.Selection, null);
	}

	@Test
	void theDiscreteSpaceFieldsAreLabelledByWhatTheyTake() throws Exception {
		Model model = ModelFactory.createModel("Shop", "/models/shop", null);
		AgentCreationModel data = new AgentCreationModel(model, ModelUtilities.getRootAOCCandidate(model), "Customer");
		List<IWizardPage> pages = new WizardPageFactory(null, data).getPages();
		WizardDialog dialog = open(pages);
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

	/** Opens the wizard of the pages in a dialog that does not block. */
	private static WizardDialog open(List<IWizardPage> pages) {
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
		return dialog;
	}
}
