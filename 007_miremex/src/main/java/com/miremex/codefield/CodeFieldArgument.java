package com.miremex.codefield;

import com.miremex.util.Logger;

import java.util.Objects;

/**
 * Named argument of a code field; its type may vary with the model element.
 */
public class CodeFieldArgument {

	private final String argName;
	private final Type	argType;

	/**
	 * Type must not be null; name is not checked.
	 */
	public CodeFieldArgument(Type type, String name) {
		this.argName = name;
		this.argType = Objects.requireNonNull(type);
	}

	public String getName() {
		return this.argName;
	}

	/** Returns null in case of internal error; caller can use this to hide invalid argument from code suggestions. */
	public String getType(Object element) {
		try {
			return this.argType.getForElement(element);
		} catch (Exception e) {
			Logger.log(e,
					"Error getting type of code field argument '%s' for %s. Will suggest this argument as not applicable for the code field.",
					this.argName,
					element);
			return null;
		}
	}

	@Override
	public String toString() {
		return "CodeFieldArgument [name=" + this.argName + ", type=" + this.argType + "]";
	}

}
