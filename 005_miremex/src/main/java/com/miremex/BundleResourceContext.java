package com.miremex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Resolves a plug-in's resource folder inside the installed plug-in (a folder or an unpacked jar);
 * without a running platform, the folder of that name under the working directory.
 */
public class BundleResourceContext implements IApplicationResourceContext {

	@Override
	public Path getApplicationResourcesFolder(String bundleId, String path) {
		String relative = path.startsWith("/") ? path.substring(1) : path;
		Optional<Bundle> bundle = findBundle(bundleId);
		if (bundle.isPresent()) {
			try {
				Optional<File> location = FileLocator.getBundleFileLocation(bundle.get());
				if (location.isPresent() && location.get().isDirectory()) {
					return location.get().toPath().resolve(relative);
				}
			} catch (RuntimeException e) {
				// falls back to the working directory
			}
			try {
				java.net.URL entry = bundle.get().getEntry(path);
				if (entry != null) {
					return new File(FileLocator.toFileURL(entry).getPath()).toPath();
				}
			} catch (IOException e) {
				// falls back to the working directory
			}
		}
		return Path.of(System.getProperty("user.dir")).resolve(relative);
	}

	private static Optional<Bundle> findBundle(String bundleId) {
		Bundle own = FrameworkUtil.getBundle(BundleResourceContext.class);
		BundleContext context = own != null ? own.getBundleContext() : null;
		if (context == null) {
			return Optional.empty();
		}
		for (Bundle bundle : context.getBundles()) {
			if (bundleId.equals(bundle.getSymbolicName())) {
				return Optional.of(bundle);
			}
		}
		return Optional.empty();
	}
}
