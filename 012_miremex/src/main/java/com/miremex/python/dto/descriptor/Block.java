/*
 * Holds the parameters and actions of one block type as two maps keyed by name, read and written
 * by Jackson, which skips unknown JSON fields and leaves out maps that are still null. Each map
 * stays null until the first add or getOrCreate call creates it as a LinkedHashMap, so entries
 * keep insertion order when serialized; the getters can therefore return null.
 */
package com.miremex.python.dto.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class encodes information about a block type.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Block {

	// Parameters of the block, where the keys are their unique names.
	private Map<String, Param> params;

	// Actions of the block, where the keys are their unique names.
	private Map<String, Action> actions;

	public Map<String, Param> getParams() {
		return params;
	}

	public void setParams(Map<String, Param> params) {
		this.params = params;
	}

	public Map<String, Action> getActions() {
		return actions;
	}

	public void setActions(Map<String, Action> actions) {
		this.actions = actions;
	}

	/**
	 * A param already stored under the same name is replaced; returns this so calls can be
	 * chained.
	 */
	public Block addParam(String name, Param param) {
		if (params == null) {
			params = new LinkedHashMap<>();
		}

		params.put(name, param);
		return this;
	}

	/**
	 * Returns the stored param, or inserts and returns a new empty one, so callers can fill it in
	 * place; repeated calls with one name return the same instance.
	 */
	public Param getOrCreateParam(String name) {
		if (params == null) {
			params = new LinkedHashMap<>();
		}

		Param result = params.get(name);
		if (result == null) {
			result = new Param();
			params.put(name, result);
		}
		return result;
	}

	public Block addAction(String name, Action action) {
		if (actions == null) {
			actions = new LinkedHashMap<>();
		}

		actions.put(name, action);
		return this;
	}

	/**
	 * Works like getOrCreateParam, for actions.
	 */
	public Action getOrCreateAction(String name) {
		if (actions == null) {
			actions = new LinkedHashMap<>();
		}

		Action result = actions.get(name);
		if (result == null) {
			result = new Action();
			actions.put(name, result);
		}
		return result;
	}

}
