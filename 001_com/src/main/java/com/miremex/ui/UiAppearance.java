package com.miremex.ui;

/**
 * The newer headless applications' name of {@link StartupOptions}: the edition they run as, by
 * default the one the older ones apply (5).
 */
public final class UiAppearance {

	public static final int DEFAULT = 5;

	private UiAppearance() {
	}

	public static void apply(int edition) {
		StartupOptions.apply(edition);
	}
}
