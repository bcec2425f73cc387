package com.miremex.internal.wizards.newmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.eclipse.jface.resource.DeviceResourceManager;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;

/**
 * The new model wizard on its name page: the model is made with the name and time unit entered. The page's fields stand in for what its composite reads from its widgets.
 */
class NewModelWizardTest {

	@Test
	void finishingOnTheNamePageMakesTheModel() throws ReflectiveOperationException {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin(); // as the platform activates the editor's plug-in
		}
		Field registry = JFaceResources.class.getDeclaredField("imageRegistry");
		registry.setAccessible(true);
		if (registry.get(null) == null) {
			registry.set(null, new ImageRegistry(new DeviceResourceManager(null))); // no display: no images
		}
		NewModelWizard wizard = new NewModelWizard(new WorkspaceContext(), "/models", false, null) {
			@Override
			protected NewModelWizardPage createModelPage(WorkspaceContext workspace, String location, String pageTitle,
					String description, String modelName, String packageName, boolean showTitleAndCheck, boolean showTimeUnit,
					boolean advEnabled) {
				return new NewModelWizardPage(workspace, modelName, pageTitle, description, location, packageName, false,
						showTitleAndCheck, showTimeUnit, advEnabled) {
					@Override public String getFolder() { return "Bank Queue"; }
					@Override public String getDisplayTitle() { return "bank_queue"; }
					@Override public String getCanonicalPath() { return "/models/Bank Queue/Bank Queue.alp"; }
					@Override public String getLocation() { return "/models/Bank Queue/"; }
					@Override public ModelTimeUnitEnum getTimeUnit() { return ModelTimeUnitEnum.Minute; }
					@Override public boolean isComplete() { return false; }
				};
			}
		};
		wizard.addPages();
		// what performFinish does before it closes the start page of the workbench
		wizard.loadFromPage();
		Model model = (Model) wizard.createModel();
		assertEquals("Bank Queue", model.getName());
		assertEquals(ModelTimeUnitEnum.Minute, model.getModelTimeUnit());
		assertEquals("Main", model.getActiveObjectClasses().get(0).getName());
		assertEquals("/models/Bank Queue/Bank Queue.alp", wizard.getModelPath());
		assertTrue(wizard.isRegularModel());
	}
}
