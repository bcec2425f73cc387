/*
 * Lazily builds one shared map from tool names to executable paths, in which only the Javadoc
 * entry is ever filled.
 */
package com.miremex.actions.model;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

/**
 * Resolves path of some external programs.
 */
public class PathResolver {
	
	public static final String JAVADOC = "javadoc";
	private static PathResolver instance;
	private Map<String, String> paths = new HashMap<>();

	private PathResolver() {
		File javadoc = null;
		// Under the carbon windowing system a fixed framework path is tried; otherwise, or if that
		// file is missing, the bare command name is stored so it is looked up on the system search
		// path.
		if(Platform.getWS().equals("carbon")) {
			javadoc = new File("/System/Library/Frameworks/JavaVM.framework/Versions/CurrentJDK/Home/bin/javadoc");
		}
	
		if(javadoc !=null && javadoc.exists()) {
			paths.put(JAVADOC, javadoc.getAbsolutePath());
		} else {
			paths.put(JAVADOC, "javadoc");
		}
	}
	
	public static PathResolver getDefault() {
		if(instance == null) {
			instance = new PathResolver();
		}
		return instance;
	}
	
	/**
	 * Returns null for any key other than JAVADOC.
	 */
	public String getPath(String property) {
		return paths.get(property);
	}

	
}
