package com.miremex.graphics3d.browser;

import com.miremex.internal.util.ExportConstants;

import java.io.File;

/**
 * Where the Chromium browser (JCEF's native libraries, resources and its render process) is installed: the jcef
 * folder of the installation's data folder.
 */
public final class MireMexCefRenderProcessBuilder {

	private MireMexCefRenderProcessBuilder() {
	}

	public static File getCefInstallFolder() {
		return new File(ExportConstants.getDataDirectory(), "jcef"); //$NON-NLS-1$
	}
}
