package com.miremex.actions.rl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.ui.UiStrings;

/**
 * The export for reinforcement learning is offered for one selected model with an RL experiment
 * that is not excluded from the build; the menu text tells why not when that model has none.
 */
class ExportRLActionTest {

	@Test
	void enabledForOneModelWithAnRLExperimentInTheBuild() {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin(); // as the platform activates the editor's plug-in
		}
		Model model = new Model();
		model.setName("Traffic");
		RLExperiment rl = new RLExperiment();
		rl.setName("RLExperiment");
		rl.setExcludeFromBuild(true);
		model.addModelElement(rl);
		Model other = new Model();
		other.setName("Roads");

		ExportRLAction action = new ExportRLAction(null);
		action.selectionChanged(null, new StructuredSelection(rl));
		assertFalse(action.isEnabled());
		assertEquals(UiStrings.EXPORT_RL_ACTION_TEXT + " (" + UiStrings.NO_RL_EXPERIMENTS_REASON + ")", action.getText());

		rl.setExcludeFromBuild(false);
		action.selectionChanged(null, new StructuredSelection(rl));
		assertTrue(action.isEnabled());
		assertEquals(UiStrings.EXPORT_RL_ACTION_TEXT, action.getText());

		action.selectionChanged(null, new StructuredSelection(new Object[] {model, other}));
		assertFalse(action.isEnabled());
		assertEquals(UiStrings.EXPORT_RL_ACTION_TEXT, action.getText());
	}
}
