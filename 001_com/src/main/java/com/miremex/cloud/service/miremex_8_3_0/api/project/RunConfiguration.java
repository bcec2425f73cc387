package com.miremex.cloud.service.miremex_8_3_0.api.project;

import com.miremex.cloud.service.miremex_8_3_0.api.resources.FileResource;

/**
 * How the cloud runs an uploaded model: main class, class path, resources, animation size.
 */
public class RunConfiguration {
	public String mainClass;
	public int memory;
	public int animationWidth;
	public int animationHeight;
	public boolean animationStopNever;
	public FileResource[] jars;
	public FileResource[] resources;
	public String alVersion;
	public boolean usesMultiProcessors;
}
