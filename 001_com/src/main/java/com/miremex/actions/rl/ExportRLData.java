package com.miremex.actions.rl;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.support.ExportSpecificData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an export for reinforcement learning adds to the model's properties: the platform the
 * model runs with and the platform's arguments.
 */
public class ExportRLData extends ExportSpecificData {

	public final RLExportTarget target;
	public final RLExperiment experiment;
	/** Written as JSON when not empty. */
	public final Map<String, String> platformArgs = new LinkedHashMap<>();

	public ExportRLData(RLExportTarget target, RLExperiment experiment) {
		this.target = target;
		this.experiment = experiment;
	}

	/** Only the model of the RL experiment; its dependent models are exported without the data. */
	@Override
	public boolean appliesTo(Model model) {
		return model == experiment.getModel();
	}
}
