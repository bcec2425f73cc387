package com.miremex.objectmodel.support;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/**
 * Class path of the models built by the editor.
 */
public class ClassPathManager {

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
