package com.miremex.ui;

/**
 * Opens a web address outside the page that shows it: in the user's browser, or in the editor's browser.
 */
public final class ExternalBrowser {

	private ExternalBrowser() {
	}

	public static void openUrl(String url, boolean external) {
		LayoutUtils.openLink(url, !external);
	}
}
