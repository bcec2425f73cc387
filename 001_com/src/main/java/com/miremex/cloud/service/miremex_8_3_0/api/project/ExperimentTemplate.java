package com.miremex.cloud.service.miremex_8_3_0.api.project;

import com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard.Dashboard;
import com.miremex.cloud.service.miremex_8_3_0.api.project.data.ModelData;

/**
 * The inputs, outputs and dashboard of a cloud model's experiment.
 */
public class ExperimentTemplate {
	public ModelData[] inputs;
	public ModelData[] outputs;
	public Dashboard dashboard;
}
