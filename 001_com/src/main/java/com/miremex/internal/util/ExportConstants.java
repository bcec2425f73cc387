package com.miremex.internal.util;

import com.miremex.ui.LicenseManager;

import java.io.File;
import java.util.Optional;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Settings of the model export: the platforms an exported application is made for, and the
 * folders the export takes files from.
 */
public final class ExportConstants {

	/**
	 * The platform (and runtime) an exported model is made for; the INSTALLED kinds run on the Java
	 * installed on the user's computer, which the run script looks up.
	 */
	public enum ExportModeItem {
		DEFAULT, WINDOWS, WINDOWS_X64, WINDOWS_X86, LINUX, MAC, RL_EXPERIMENT, INSTALLED, INSTALLED_JRE, INSTALLED_JDK
	}

	private ExportConstants() {
	}

	/**
	 * The Java runtime folder ({@code jre}) of the editor's installation, which an exported
	 * application takes along; empty when the installation has none.
	 */
	public static Optional<String> getLibraryFolder() {
		Location install = Platform.isRunning() ? Platform.getInstallLocation() : null;
		if (install == null || install.getURL() == null) {
			return Optional.empty();
		}
		File jre = new File(install.getURL().getFile(), "jre"); //$NON-NLS-1$
		return jre.isDirectory() ? Optional.of(jre.getAbsolutePath()) : Optional.empty();
	}

	/** The folder of the data the editor downloads and shares between its users. */
	public static File getDataDirectory() {
		return new File(LicenseManager.getProgramDataFolder());
	}
}
