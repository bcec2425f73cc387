package com.miremex.actions.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.miremex.actions.rl.ExportRLData;
import com.miremex.actions.rl.RLExportTarget;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.RLExperiment;

/**
 * The export for reinforcement learning hands the model export chain an {@link ExportRLData} (as
 * {@code ExportRLAction.exportToTempFolder} does); the exported model's properties then name the
 * platform class of the target (a hidden name, opaque here) and its arguments, for the RL
 * experiment's model only.
 */
class RLExportPropertiesTest {

	@Test
	void rlTargetGoesIntoTheExportedPropertiesOfTheExperimentsModelOnly() {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin(); // as the platform activates the editor's plug-in
		}
		Model model = new Model();
		model.setName("Traffic");
		RLExperiment rl = new RLExperiment();
		rl.setName("RLExperiment");
		model.addModelElement(rl);

		ExportRLData data = new ExportRLData(RLExportTarget.PATHMIND, rl);
		Properties props = ExportLibraryAction.createModelProperties(model, Locale.ENGLISH, "traffic.RLExperiment", data);
		assertEquals(RLExportTarget.PATHMIND.getPlatformClass(), props.getProperty("ReinforcementLearningPlatform"));
		assertNull(props.getProperty("ReinforcementLearningPlatformArgs"), "no arguments, no property");
		assertEquals("traffic.RLExperiment", props.getProperty(MireMexRuntimePreferences.STANDALONE_EXPERIMENT));

		data.platformArgs.put("episodes", "100");
		props = ExportLibraryAction.createModelProperties(model, Locale.ENGLISH, "traffic.RLExperiment", data);
		assertEquals("{\"episodes\":\"100\"}", props.getProperty("ReinforcementLearningPlatformArgs"));

		Model dependent = new Model();
		dependent.setName("Roads");
		props = ExportLibraryAction.createModelProperties(dependent, Locale.ENGLISH, null, data);
		assertFalse(props.containsKey("ReinforcementLearningPlatform"));
	}
}
