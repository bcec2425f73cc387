package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.options.OptionsList;

/** The new-options-list wizard's checks and the list it makes on finish, in its dialog as the action opens it. */
class ModelSelectorTest {

	@Test
	void anOptionsListIsMadeFromItsNameAndOptions() {
		Model model = new Model();
		model.addModelElement(ModelSelector.createOptionsList("Shift", "day night"));

		assertNotNull(ModelSelector.check(model, "Shift", "early late")); // name taken
		assertNotNull(ModelSelector.check(model, "Priority", "")); // no options
		assertNotNull(ModelSelector.check(model, "Priority", "low 2high")); // not an identifier
		assertNull(ModelSelector.check(model, "Priority", "low,\nmedium high"));

		OptionsList list = ModelSelector.createOptionsList("Priority", "low,\nmedium high low");
		assertEquals("Priority", list.getName());
		assertEquals(List.of("low", "medium", "high"), list.getItems());
	}

	@Test
	void theNewOptionsListActionsWizardAddsTheListTypedInItsDialog() throws Exception {
		Display display = TestDisplay.get();
		Model model = new Model();
		ModelSelector wizard = new ModelSelector(model, null);
		// as NewOptionsListAction starts it, behind its window's shell
		wizard.setElementName(model.getFreeElementName(DatabaseStrings.defaultOptionsListName));
		display.asyncExec(() -> {
			TestDisplay.wizardControls(display).stream().filter(c -> c instanceof Text t && (t.getStyle() & SWT.MULTI) != 0)
					.map(Text.class::cast).findFirst().get().setText("low, medium\nhigh");
			TestDisplay.pressFinish(display);
		});
		assertEquals(Window.OK, new WizardDialog(new Shell(display), wizard).open());
		MiremexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(model, wizard.getOptionsList()));
		assertEquals(List.of("OptionsList"), model.getOptionsLists().stream().map(l -> l.getName()).toList());
		assertEquals(List.of("low", "medium", "high"), ((OptionsList) model.getOptionsLists().iterator().next()).getItems());
		MiremexWorkspace.getCommandStack().undo();
		assertTrue(model.getOptionsLists().isEmpty());
	}
}
