package com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard;

/**
 * The input controls and output charts a cloud model shows.
 */
public class Dashboard {
	public Widget[] inputs;
	public Widget[] outputs;
}
