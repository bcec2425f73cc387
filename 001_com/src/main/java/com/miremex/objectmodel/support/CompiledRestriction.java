package com.miremex.objectmodel.support;

import java.util.regex.Pattern;

/**
 * A limit a library puts on the models of an edition: at most {@code maxCount} embedded objects
 * of the library's agent types whose names match the pattern (a regular expression).
 */
public final class CompiledRestriction {

	private final String libraryName;

	private final String packageName;

	private final String pattern;

	private final Pattern regex;

	private final int maxCount;

	public CompiledRestriction(String libraryName, String packageName, String pattern, int maxCount) {
		this.libraryName = libraryName;
		this.packageName = packageName;
		this.pattern = pattern;
		this.regex = Pattern.compile(pattern);
		this.maxCount = maxCount;
	}

	public boolean matches(String className) {
		return regex.matcher(className).matches();
	}

	public String getLibraryName() {
		return libraryName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPattern() {
		return pattern;
	}

	public Pattern getRegex() {
		return regex;
	}

	public int getMaxCount() {
		return maxCount;
	}
}
