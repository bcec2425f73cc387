package com.miremex.graphics3d.browser;

import java.io.File;

import org.cef.CefApp;
import org.cef.CefSettings;
import org.cef.SystemBootstrap;
import org.cef.browser.CefBrowser;

/**
 * Makes a Chromium browser (JCEF) from the native part installed in a folder: its libraries are loaded from there, the
 * render process and resources are taken from there. One browser application serves all browsers of the editor.
 */
public final class CefBrowserUI {

	private CefBrowserUI() {
	}

	/**
	 * @return a windowed browser showing the address, its component to be put in an AWT frame
	 * @throws IllegalStateException when the native part can't be loaded from the folder
	 */
	public static synchronized CefBrowser createBrowserComponent(String url, File installFolder) {
		if (CefApp.getState() == CefApp.CefAppState.NONE) {
			SystemBootstrap.setLoader(name -> System.load(new File(installFolder, System.mapLibraryName(name)).getAbsolutePath()));
		}
		CefApp app;
		try {
			if (CefApp.getState() == CefApp.CefAppState.NONE && !CefApp.startup(new String[0])) {
				throw new IllegalStateException("Chromium can't start from " + installFolder); //$NON-NLS-1$
			}
			CefSettings settings = new CefSettings();
			settings.windowless_rendering_enabled = false;
			settings.resources_dir_path = installFolder.getAbsolutePath();
			settings.locales_dir_path = new File(installFolder, "locales").getAbsolutePath(); //$NON-NLS-1$
			settings.browser_subprocess_path = new File(installFolder, "jcef_helper").getAbsolutePath(); //$NON-NLS-1$
			app = CefApp.getInstance(settings);
		} catch (UnsatisfiedLinkError e) {
			throw new IllegalStateException("No Chromium in " + installFolder, e); //$NON-NLS-1$
		}
		return app.createClient().createBrowser(url, false, false);
	}
}
