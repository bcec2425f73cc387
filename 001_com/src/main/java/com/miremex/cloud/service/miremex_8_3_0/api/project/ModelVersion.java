package com.miremex.cloud.service.miremex_8_3_0.api.project;

/**
 * A version of a cloud model: sent on upload, answered with the model's id.
 */
public class ModelVersion {
	public String modelId;
	public String name;
	public String description;
	public String modelTimeUnit;
	public String sourcesHash;
	public ExperimentTemplate experimentTemplate;
}
