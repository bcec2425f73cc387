package com.miremex.cloud.service.miremex_8_3_0.api.project;

import com.miremex.cloud.service.miremex_8_3_0.api.project.data.ModelTag;

import java.util.List;

/**
 * The request that uploads a model version with its run configuration and tags.
 */
public class UploadModelVersionRequest {
	public ModelVersion modelVersion;
	public RunConfiguration runConfiguration;
	public List<ModelTag> modelTags;
	public String maintenanceExpirationDate;
	public Boolean publish;
	public String orderId;
	public String imageHash;
}
