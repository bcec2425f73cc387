package com.miremex.cloud.service.miremex_8_3_0.api.project;

/**
 * A model stored in the cloud: its name, whether it is published, and the end of its maintenance
 * (an ISO date-time, null when it has none).
 */
public class Model {
	public String uuid;
	public String name;
	public boolean published;
	public String maintenanceExpirationDate;
}
