package com.miremex.python.dto.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

/**
 * Encodes information about the 'action' property of a block type.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Action implements IBlockProperty {

	// An optional condition under which the property is considered.
	private String when;

	// The arguments of the action.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private List<String> args;

	@Override
	public String getWhen() {
		return when;
	}

	@Override
	public void setWhen(String when) {
		this.when = when;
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
	 * Creates the list on first use. An unused list stays null and, like an empty one, is left out
	 * of the JSON. Repeated arguments are kept in call order.
	 */
	public Action addArg(String arg) {
		if (args == null) {
			args = new ArrayList<>();
		}

		args.add(arg);
		return this;
	}

}
