package com.miremex.python.dto.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The structure of a model as the AI service describes it: its JSON members, kept as read (in
 * their order) and written back the same.
 */
public class ModelStructure {

	private final Map<String, Object> members = new LinkedHashMap<>();

	@JsonAnyGetter
	public Map<String, Object> getMembers() {
		return members;
	}

	@JsonAnySetter
	public void setMember(String name, Object value) {
		members.put(name, value);
	}
}
