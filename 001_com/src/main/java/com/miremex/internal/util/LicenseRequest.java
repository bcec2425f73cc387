package com.miremex.internal.util;

import com.google.gson.JsonObject;

/**
 * The parameters of a request to the team licence server, sent as a JSON object (the server
 * answers in JSON as well).
 */
public class LicenseRequest {

	private final JsonObject parameters = new JsonObject();

	public LicenseRequest(String name, Object value) {
		add(name, value);
	}

	public LicenseRequest add(String name, Object value) {
		if (value instanceof Number) {
			parameters.addProperty(name, (Number) value);
		} else {
			parameters.addProperty(name, value == null ? null : value.toString());
		}
		return this;
	}

	@Override
	public String toString() {
		return parameters.toString();
	}
}
