package com.miremex.objectmodel.support;

import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.ISourceManager;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMClassPathEntry;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/**
 * Class path of the models built by the editor.
 */
public class ClassPathManager {

	private final Model model;

	private final List<File> resolvedClassPath = new ArrayList<>();

	public ClassPathManager(Model model) {
		this.model = model;
	}

	/**
	 * Resolves the model's class path for a generation mode (GenerationMode.encode): the output
	 * folder of the mode's project, then the model's class path entries (relative ones under the
	 * model folder).
	 */
	public void refreshClassPath(int mode) {
		resolvedClassPath.clear();
		ISourceManager sourceManager = mode == GenerationMode.MODE_BUILD.encode() ? model.getSourceManagerForBuild() : model.getSourceManager();
		if (sourceManager != null && sourceManager.getOutputFolder() != null && sourceManager.getOutputFolder().getLocation() != null) {
			resolvedClassPath.add(sourceManager.getOutputFolder().getLocation().toFile());
		}
		for (OMClassPathEntry entry : model.getClassPathEntries()) {
			resolvedClassPath.add(entry.isRelative() ? new File(model.getClassPathEntriesFolder(), entry.getFileName()) : new File(entry.getFileName()));
		}
	}

	public void printResolvedClassPath() {
		System.out.println("Class path of " + model.getName() + ":");
		for (File file : resolvedClassPath) {
			System.out.println("  " + file.getPath() + (file.exists() ? "" : " (missing)"));
		}
	}

	/**
	 * @return the class path with the bundle's class path entries (its Bundle-ClassPath, the
	 *         bundle itself for ".") added at its end, each once
	 */
	public static String updateClassPath(Bundle bundle, String classPath) {
		Set<String> entries = new LinkedHashSet<>();
		if (classPath != null && !classPath.isEmpty()) {
			entries.addAll(Arrays.asList(classPath.split(File.pathSeparator)));
		}
		String bundleClassPath = bundle.getHeaders().get(Constants.BUNDLE_CLASSPATH);
		String[] bundleEntries = bundleClassPath == null ? new String[] { "." } : bundleClassPath.split(",");
		for (String entry : bundleEntries) {
			entry = entry.trim();
			try {
				if (".".equals(entry) || entry.isEmpty()) {
					entries.add(FileLocator.getBundleFileLocation(bundle).get().getAbsolutePath());
				} else {
					URL url = bundle.getEntry(entry);
					if (url != null) {
						entries.add(new File(FileLocator.toFileURL(url).getPath()).getAbsolutePath());
					}
				}
			} catch (IOException | RuntimeException e) {
				// an entry that can't be reached as a file stays out of the class path
			}
		}
		return String.join(File.pathSeparator, entries);
	}
}
