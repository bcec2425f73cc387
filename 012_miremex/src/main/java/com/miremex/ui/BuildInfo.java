package com.miremex.ui;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The build of the editor that runs.
 */
public class BuildInfo {

	private BuildInfo() {
	}

	/**
	 * @return the build number: the qualifier of the editor plug-in's version (8.0.4.1232 gives
	 *         1232), 0 if it has none or runs outside the platform
	 */
	public static int getVersionCode() {
		Bundle bundle = FrameworkUtil.getBundle(BuildInfo.class);
		if (bundle == null) {
			return 0;
		}
		try {
			return Integer.parseInt(bundle.getVersion().getQualifier());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
