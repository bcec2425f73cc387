/*
 * Builds the new agent page on a headless shell against the AgentCreationModel of a new agent
 * wizard, works its widgets as a user would, and reads back what the page wrote into that model.
 * Text fields, the check box and the combo are reached by their place among the page's direct
 * children, so the tests depend on the page's layout order. The template test goes on to run the
 * wizard's commands and check the class and options list they make. One test needs no widgets and
 * reads the Person template's age distribution straight from SampleModelTemplates.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;

/**
 * The new agent page keeps the typed name when a population is asked for, and names the population after it; a
 * template chosen first keeps its parameters, and the Person template's age is distributed by its table.
 */
class NewAgentPageTest {

	/** A new agent wizard on a new model; the plug-in and the wizards' display prepared. */
	private static NewModelWizard newAgentWizard() throws Exception {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		HeadlessWizards.prepare();
		// Each call gives a fresh model named Shop, so the tests share no model.
		return new NewModelWizard(ModelFactory.createModel("Shop", "/models/shop", null), null);
	}

	private static void tick(Button check) {
		check.setSelection(true);
		// setSelection alone fires no event in SWT, so the page's listener is reached through
		// notifyListeners.
		check.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void aPopulationIsNamedAfterTheTypedName() throws Exception {
		AgentCreationModel data = newAgentWizard().getModelData();
		Shell shell = new Shell(TestDisplay.get());
		try {
			NewAgentPage page = new NewAgentPage(data);
			page.createControl(shell);
			Composite control = (Composite) page.getControl();
			List<Text> texts = new ArrayList<>();
			Button population = null;
			// Of the direct children, Text fields go into texts in order, and the last Button met
			// is taken as the population check box.
			for (Control child : control.getChildren()) {
				if (child instanceof Text text) {
					texts.add(text);
				} else if (child instanceof Button button) {
					population = button;
				}
			}
			// Page completeness follows the name field at once, with no further event; Main leaves
			// the page incomplete.
			texts.get(0).setText("Main");
			assertFalse(page.isPageComplete());
			texts.get(0).setText("Customer");
			assertTrue(page.isPageComplete());
			// Ticking after the name is typed keeps the name Customer and fills the second field
			// with the population name, customers.
			tick(population);
			// The third field is the population size, read as an integer; a text that is not a
			// number, as many below, makes the page incomplete.
			texts.get(2).setText("40");

			assertEquals("Customer", data.agentName.getValue());
			assertEquals(ModelType.POPULATION, data.creationMode.getValue());
			assertEquals("customers", texts.get(1).getText());
			assertEquals("customers", data.className.getValue());
			assertEquals(40, data.populationSize.getValue());
			texts.get(2).setText("many");
			assertFalse(page.isPageComplete());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void thePersonTemplatesAgeIsDistributedByItsTable() {
		// The first sample data type is taken as the Person template and its first parameter as
		// age.
		ParameterDescriptor age = SampleModelTemplates.createSampleDataTypes().get(0).getParameters().get(0);
		CustomDistribution distribution = age.getDistribution();
		assertEquals(CustomDistributionTypeEnum.CONTINUOUS, distribution.getType());
		// The table's points as argument and value pairs, in order: (0, 37), (20, 20), (35, 24),
		// (55, 9), (65, 10), (151, 0).
		assertEquals(List.of(0.0, 20.0, 35.0, 55.0, 65.0, 151.0), distribution.getValues().stream().map(TableFunctionValue::getArgument).toList());
		assertEquals(List.of(37.0, 20.0, 24.0, 9.0, 10.0, 0.0), distribution.getValues().stream().map(TableFunctionValue::getValue).toList());
	}

	@Test
	void aTemplateKeepsItsParametersWhenAPopulationIsTicked() throws Exception {
		NewModelWizard wizard = newAgentWizard();
		AgentCreationModel data = wizard.getModelData();
		Shell shell = new Shell(TestDisplay.get());
		try {
			NewAgentPage page = new NewAgentPage(data);
			page.createControl(shell);
			Composite control = (Composite) page.getControl();
			// The combo is the page's second direct child; selecting Person and firing its event
			// applies the template before the population box is ticked.
			Combo template = (Combo) control.getChildren()[1];
			template.select(template.indexOf("Person"));
			template.notifyListeners(SWT.Selection, new Event());
			// The first Button child is ticked as the population box.
			tick((Button) List.of(control.getChildren()).stream().filter(Button.class::isInstance).findFirst().get());

			assertEquals(ModelType.POPULATION, data.creationMode.getValue());
			assertEquals("Person", data.agentName.getValue());
			// Ticking population after the template keeps the template's name and its two
			// parameters, age and sex.
			assertEquals(List.of("age", "sex"), data.parameters.getValue().stream().map(ParameterDescriptor::getName).toList());
			assertEquals("Sex", data.parameters.getValue().get(1).getOptionsList().getName());
			// Each command the wizard builds runs on the workspace command stack; only after that
			// do getCreatedClass and the model's options lists hold what is checked next.
			wizard.buildCommands().forEach(com.miremex.objectmodel.elements.MiremexWorkspace.getCommandStack()::execute);
			assertEquals(List.of("age", "sex"), wizard.getCreatedClass().getParameters().stream().map(p -> p.getName()).toList());
			// The model's first options list is Sex, the list the sex parameter's options came
			// from.
			assertEquals("Sex", data.getModel().getOptionsLists().iterator().next().getName());
		} finally {
			shell.dispose();
		}
	}
}
