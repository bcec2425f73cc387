package com.miremex.ui;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A version of the editor, such as 8.0.4.1232 (major, minor, service and build numbers).
 */
public final class VersionInfo {
	private final String[] parts;

	private VersionInfo(String[] parts) {
		this.parts = parts;
	}

	public static VersionInfo parse(String version) {
		return new VersionInfo(version.trim().split("\\."));
	}

	/**
	 * @return the whole version, e.g. "8.0.4.1232"
	 */
	public String getVersion() {
		return String.join(".", parts);
	}

	/**
	 * @return the version without its build number: "8.0.4" of 8.0.4.1232
	 */
	public String getShortVersion() {
		return Arrays.stream(parts).limit(3).collect(Collectors.joining("."));
	}
}
