/*
 * Wraps a code string and runs it through the given Utilities, casting the result to whatever type
 * the caller expects.
 */
package com.miremex.engine.database;

import com.miremex.engine.Utilities;

import java.io.Serializable;

public class CodeValue implements Serializable {

	private static final long serialVersionUID = -2522950561325422291L;
	private final Utilities utilities;
	private final String code;
	
	public CodeValue(Utilities utilities, String code) {
		this.utilities = utilities;
		this.code = code;
	}
	
	
	/**
	 * The cast is unchecked, so a wrong T fails only where the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	public <T> T execute(Object... args) {
		return (T) utilities.executeExpression(code, args);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T execute(Class<T> type, Object... args) {
		return (T) utilities.executeExpression(type, code, args);
	}
	
	public String getCode() {
		return code;
	}

}
