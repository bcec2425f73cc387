package com.miremex.python.dto.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Encodes information about the 'param' property of a block type.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Param implements IBlockProperty {

	// An optional condition under which the property is considered.
	private String when;

	// Whether this property must always be exported.
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	private boolean required;

	// If present, indicates the kind of the param.
	private String kind;

	// The type of the param.
	private String type;

	// Options of selection for the param.
	@JsonProperty("type_options")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private List<String> typeOptions;

	// The arguments of the param.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private List<String> args;

	// The default value of the property.
	@JsonProperty("default")
	private String defaultValue;

	@Override
	public String getWhen() {
		return when;
	}

	@Override
	public void setWhen(String when) {
		this.when = when;
	}

	/**
	 * required is written only when true. A missing key reads back as false.
	 */
	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * A null or empty option list is omitted from the JSON rather than written as an empty array.
	 */
	public List<String> getTypeOptions() {
		return typeOptions;
	}

	public void setTypeOptions(List<String> typeOptions) {
		this.typeOptions = typeOptions;
	}

	@Override
	public List<String> getArgs() {
		return args;
	}

	@Override
	public void setArgs(List<String> args) {
		this.args = args;
	}

	/**
	 * Stored under the JSON key "default". That word is a Java keyword, so it cannot be the field
	 * name.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Creates the list on first use. A null or empty list is omitted from the JSON, and repeated
	 * arguments are kept in call order.
	 */
	public Param addArg(String arg) {
		if (args == null) {
			args = new ArrayList<>();
		}

		args.add(arg);
		return this;
	}

}
