package com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard;

import com.fasterxml.jackson.annotation.JsonAnyGetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A control or chart of a cloud model's dashboard: its kind, its name, and the settings of its
 * kind (written as fields of the same JSON object).
 */
public class Widget {
	public String type;
	public String name;
	private final Map<String, Object> settings = new LinkedHashMap<>();

	@JsonAnyGetter
	public Map<String, Object> getSettings() {
		return settings;
	}
}
