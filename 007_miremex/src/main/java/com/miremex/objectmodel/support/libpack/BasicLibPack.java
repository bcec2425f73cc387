package com.miremex.objectmodel.support.libpack;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.ExportType;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.function.BiPredicate;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * A jar that a plug-in of the editor holds and that models take along when they run or are
 * exported, if the pack applies to them.
 */
public class BasicLibPack {

	private final String bundleId;
	private final String jarPath;
	private final BiPredicate<OMModel, ExportType> appliesTo;

	/**
	 * @param jarPath the jar's path inside the bundle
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
	 * @return the jar in the file system; none when the bundle or the jar isn't there
	 */
	public List<IPath> getJarPaths() throws IOException {
		Bundle bundle = Platform.isRunning() ? Platform.getBundle(bundleId) : null;
		URL url = bundle != null ? FileLocator.find(bundle, new Path(jarPath), null) : null;
		if (url == null) {
			return Collections.emptyList();
		}
		return Collections.singletonList(new Path(FileLocator.toFileURL(url).getPath()));
	}
}
