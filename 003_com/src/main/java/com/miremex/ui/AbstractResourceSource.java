package com.miremex.ui;

/**
 * A resource that is found next to a class (by {@link Class#getResource}) and is shown to the user
 * by its name, label and description.
 */
public abstract class AbstractResourceSource {

	protected final Class<?> caller;

	protected final String resName;

	protected AbstractResourceSource(Class<?> caller, String resName) {
		this.caller = caller;
		this.resName = resName;
	}

	public abstract String getName();

	public abstract String getLabel();

	public abstract String getDescription();
}
