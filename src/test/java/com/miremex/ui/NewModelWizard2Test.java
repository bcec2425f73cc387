package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;

/**
 * The File > New model as its action starts the wizard (a name free in the workspace) and hands
 * the model the wizard makes its file and folder (ModelProviderAction.perform).
 */
class NewModelWizard2Test {

	@Test
	void aNewModelGetsAFreeNameAndItsOwnFolder() throws ReflectiveOperationException {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin(); // as the platform activates the editor's plug-in
		}
		HeadlessWizards.prepare();
		MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
		Model open = ModelFactory.createModel("Model", "/models/Model", null);
		workspace.addModelElement(open);
		try {
			NewModelWizard2 wizard = new NewModelWizard2(workspace, workspace.getFreeElementName("Model"));
			wizard.addPages();
			// what performFinish does before it closes the start page of the workbench
			wizard.loadFromPage();
			Model model = wizard.createModel();
			model.setFileName(wizard.getModelName());
			model.setModelFolder(wizard.getProjectDir());

			File folder = new File(LayoutUtils.getDefaultDirectory(), "Model1");
			assertEquals("Model1", model.getName());
			assertEquals(new File(folder, "Model1.alp").getPath(), model.getFileName());
			assertEquals(folder.getPath(), model.getModelFolder());
		} finally {
			workspace.removeModelElement(open);
		}
	}
}
