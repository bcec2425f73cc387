package com.miremex.codegen;

import com.miremex.objectmodel.elements.Model;

/**
 * Regenerates the Java sources of a whole model through the model's own source manager.
 */
public class ModelGenerationManager {

	private ModelGenerationManager() {
	}

	/**
	 * Generates the sources of every agent type, experiment, options list and Java class of the
	 * model.
	 */
	public static void generateAllModelSources(Model model) {
		model.getSourceManager().generateAllSources(null);
	}

	/**
	 * After the model was moved, renamed or opened: its sources are written anew into its
	 * (possibly new) project.
	 */
	public static void recreateJavaResources(Model model) {
		model.getSourceManager().generateAllSources(null);
	}
}
