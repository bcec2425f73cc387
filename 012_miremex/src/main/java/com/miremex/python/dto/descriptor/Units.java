/*
 * Describes one kind of units as a type string plus its selectable options, for Jackson to read
 * and write. Null fields and an empty options list are left out of the output, and unknown JSON
 * fields are ignored.
 */
package com.miremex.python.dto.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Encodes information about units.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Units {

	// The type of the units
	private String type;

	// The options available for this type
	@JsonProperty("type_options")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private List<String> typeOptions;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the stored list itself, which is null if it was never set.
	 */
	public List<String> getTypeOptions() {
		return typeOptions;
	}

	public void setTypeOptions(List<String> typeOptions) {
		this.typeOptions = typeOptions;
	}

}
