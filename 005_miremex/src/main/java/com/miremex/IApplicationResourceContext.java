package com.miremex;

import java.nio.file.Path;

/**
 * Where the application's bundled resources lie on disk. The implementation is found through
 * DependencyInjector.
 */
public interface IApplicationResourceContext {
	/**
	 * The folder of the given plug-in's resources, e.g. ("com.miremex.ui", "/resources/3d").
	 */
	Path getApplicationResourcesFolder(String bundleId, String path);
}
