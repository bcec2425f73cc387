package com.miremex.cloud.service.miremex_8_3_0.api.project;

/**
 * A model stored in the cloud.
 */
public class Model {
	public String uuid;
}
