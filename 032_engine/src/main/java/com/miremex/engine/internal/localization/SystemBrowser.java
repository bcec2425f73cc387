/*
 * Opens an address in the default browser, through the desktop API when it supports browsing, else
 * by starting xdg-open.
 */
package com.miremex.engine.internal.localization;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens an address in the system's default browser.
 */
public final class SystemBrowser {

	private SystemBrowser() {
	}

	public static void open(String url) throws IOException {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(URI.create(url));
		} else {
			// Returns once the command starts, without waiting for it.
			new ProcessBuilder("xdg-open", url).start();
		}
	}
}
