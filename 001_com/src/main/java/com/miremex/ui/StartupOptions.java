package com.miremex.ui;

/**
 * Start settings a headless application applies before it works: the edition it runs as.
 */
public final class StartupOptions {

	private StartupOptions() {
	}

	public static void apply(int edition) {
		ProductEdition.setEdition(edition);
	}
}
