package com.miremex.objectmodel.support.libpack;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.ExportType;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Jars that a plug-in of the editor holds (one jar, or the jars of a folder) and that models take
 * along when they run or are exported, if the pack applies to them.
 */
public class BasicLibPack {

	private final String bundleId;
	private final String jarPath;
	private final BiPredicate<OMModel, ExportType> appliesTo;

	/**
	 * @param jarPath the path of the jar, or of the folder of the jars, inside the bundle
	 * @param appliesTo whether a model exported as the given type needs the jar
	 */
	public BasicLibPack(String bundleId, String jarPath, BiPredicate<OMModel, ExportType> appliesTo) {
		this.bundleId = bundleId;
		this.jarPath = jarPath;
		this.appliesTo = appliesTo;
	}

	public boolean appliesTo(OMModel model, ExportType exportType) {
		return appliesTo.test(model, exportType);
	}

	/**
	 * @return the jars in the file system, a folder's by name; none when the bundle or the path
	 *         isn't there
	 */
	public List<IPath> getJarPaths() throws IOException {
		Bundle bundle = Platform.isRunning() ? Platform.getBundle(bundleId) : null;
		URL url = bundle != null ? FileLocator.find(bundle, new Path(jarPath), null) : null;
		if (url == null) {
			return Collections.emptyList();
		}
		File file = new File(FileLocator.toFileURL(url).getPath());
		File[] jars = file.isDirectory() ? file.listFiles((folder, name) -> name.endsWith(".jar")) : new File[] { file }; //$NON-NLS-1$
		Arrays.sort(jars);
		return Arrays.stream(jars).map(jar -> (IPath) new Path(jar.getPath())).collect(Collectors.toList());
	}
}
