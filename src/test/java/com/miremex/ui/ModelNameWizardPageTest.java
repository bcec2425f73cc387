/*
 * Adds two models to the shared workspace, opens the name page for one of them and types into its
 * text control, checking that the page is complete only for names that no other open model uses.
 * Both models are removed in finally, because the workspace outlives this test and would otherwise
 * keep them.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;

/** The model name page takes a name no other open model has, the model's own name included. */
class ModelNameWizardPageTest {

	@Test
	void anotherOpenModelsNameIsRefused() throws Exception {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		Model shop = ModelFactory.createModel("Shop", "/models/shop", null);
		Model port = ModelFactory.createModel("Port", "/models/port", null);
		MiremexWorkspace.getWorkspace().addModelElement(shop);
		MiremexWorkspace.getWorkspace().addModelElement(port);
		ModelNameWizardPage page = new ModelNameWizardPage(shop, "Shop");
		Shell shell = new Shell(TestDisplay.get());
		try {
			page.createControl(shell);
			Text name = ((ModelNameComposite) page.getControl()).getTextControl();
			name.setText("Port");
			assertFalse(page.isPageComplete());
			// The page's own model is left out of the clash check, so keeping "Shop" is allowed.
			name.setText("Shop");
			assertTrue(page.isPageComplete());
			name.setText("Shop 2");
			assertTrue(page.isPageComplete());
			// getEnteredName returns the text as typed, not the model's current name.
			assertEquals("Shop 2", page.getEnteredName());
		} finally {
			shell.dispose();
			MiremexWorkspace.getWorkspace().removeModelElement(shop);
			MiremexWorkspace.getWorkspace().removeModelElement(port);
		}
	}
}
