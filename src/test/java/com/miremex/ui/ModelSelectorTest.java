/*
 * Drives the options list wizard with no user: the name comes from getFreeElementName, the options
 * are typed into the page's second text field, and performFinish builds the list. The test then
 * runs the create command itself to add the list to the model. The items are split at commas,
 * spaces and line breaks, so "STORE WEB,\nPHONE WEB" gives STORE, WEB and PHONE, with the second
 * WEB dropped.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.options.OptionsList;

/** The new options list wizard (New Options List action) makes a list of the options typed, each once. */
class ModelSelectorTest {

	@Test
	void theTypedOptionsBecomeTheListAddedToTheModel() throws Exception {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		HeadlessWizards.prepare();
		Model model = ModelFactory.createModel("Shop", "/models/shop", null);
		ModelSelector wizard = new ModelSelector(model, null);
		wizard.setElementName(model.getFreeElementName("Channel"));
		wizard.addPages();
		ModelWizardPage page = (ModelWizardPage) wizard.getPages()[0];
		Shell shell = new Shell(TestDisplay.get());
		try {
			page.createControl(shell);
			List<Text> texts = List.of(page.getPanel().getChildren()).stream()
					.filter(Text.class::isInstance).map(Text.class::cast).toList();
			texts.get(1).setText("STORE WEB, 2ND");
			// The entry 2ND makes this text invalid, so the page stays incomplete.
			assertFalse(page.isPageComplete());
			texts.get(1).setText("STORE WEB,\nPHONE WEB");
			assertTrue(page.isPageComplete());
			assertTrue(wizard.performFinish());
		} finally {
			shell.dispose();
		}
		OptionsList channel = wizard.getOptionsList();
		// The create command runs through the workspace command stack, and only after it runs does
		// the test expect the list among the model's options lists.
		MiremexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(model, channel));
		assertEquals("Channel", channel.getName());
		assertEquals(List.of("STORE", "WEB", "PHONE"), channel.getItems());
		assertTrue(model.getOptionsLists().contains(channel));
	}
}
